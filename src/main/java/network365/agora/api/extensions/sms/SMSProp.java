/*
 * Lists the names of the SMS-specific message and address properties, each prefixed "agora.sms.".
 */
package network365.agora.api.extensions.sms;

/**
 * Names of the SMS-specific message and address properties.
 */
public interface SMSProp {

    String MESSAGE_CLASS = "agora.sms.message-class";
    /**
     * SMSAddress.toAddress stores the NPI here as an int, and fromAddress uses 1 when the property
     * is absent.
     */
    String SMS_NPI = "agora.sms.sms-npi";
    /**
     * Holds the TON as an int; fromAddress reads 0 when the property is missing.
     */
    String SMS_TON = "agora.sms.sms-ton";
    String SMS_PROTOCOL_IDENTIFIER = "agora.sms.sms-protocol-identifier";
    String SMS_SERVICE_CENTER_ADDRESS = "agora.sms.sms-service-center-address";
    String SMS_SERVICE_CENTER_REPLY_PATH = "agora.sms.sms-service-center-reply-path";
    String SMS_UDH_ORIGINATOR_PORT_ADDRESS = "agora.sms.sms-udh-originator-port-address";
    String SMS_UDH_DESTINATION_PORT_ADDRESS = "agora.sms.sms-udh-destination-port-address";
    String SMS_UDH_CONCAT_MESSAGE_REFERENCE = "agora.sms.sms-udh-concat-message-reference";
    String SMS_UDH_CONCAT_MESSAGE_SEQUENCE = "agora.sms.sms-udh-concat-message-sequence";
    String SMS_UDH_CONCAT_MESSAGE_MAXIMUM = "agora.sms.sms-udh-concat-message-maximum";
    String SMS_UDH_PREENCODED = "agora.sms.sms-udh-preencoded";
}
