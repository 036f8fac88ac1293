package network365.agora.snmp;

/**
 * Object identifiers of the SNMP traps the Agora server sends.  All sit
 * under the enterprise branch 1.3.6.1.4.1.6190.1.2.1.
 */
public interface TrapOids {

    String INVALID_CONFIG = "1.3.6.1.4.1.6190.1.2.1.1";
    String INIT_FAILED = "1.3.6.1.4.1.6190.1.2.1.2";
    String START_FAILED = "1.3.6.1.4.1.6190.1.2.1.3";
    String JMS_CONNECT_FAILED = "1.3.6.1.4.1.6190.1.2.1.12";

    String CONFIG_LOAD_FAILED = "1.3.6.1.4.1.6190.1.2.1.1000";
    String CONFIG_SAVE_FAILED = "1.3.6.1.4.1.6190.1.2.1.1001";
    String RMI_REGISTRY_FAILED = "1.3.6.1.4.1.6190.1.2.1.1002";
    String APPAPI_RESPONDER_FAILED = "1.3.6.1.4.1.6190.1.2.1.1003";
    String ADMINAPI_RESPONDER_FAILED = "1.3.6.1.4.1.6190.1.2.1.1004";
    String JMX_RESPONDER_FAILED = "1.3.6.1.4.1.6190.1.2.1.1005";
    String SMSC_CONNECT_FAILED = "1.3.6.1.4.1.6190.1.2.1.1006";
}
