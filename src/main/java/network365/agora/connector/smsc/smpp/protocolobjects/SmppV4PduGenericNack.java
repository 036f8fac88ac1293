package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP V4 generic_nack PDU (header only).
 */
public class SmppV4PduGenericNack extends SmppV4Pdu {

    public SmppV4PduGenericNack(ConnectionContext connectionContext) {
        super(connectionContext, 0x80010000);
    }
}
