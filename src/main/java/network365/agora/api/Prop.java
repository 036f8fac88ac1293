/*
 * Defines the standard property names that messages and addresses are read and written by. Each is
 * a string key for the PropertySet getters and setters, and all share the "agora." prefix so that
 * they stay apart from the extension names in the mm7, smpp, sms and smtp packages.
 */
package network365.agora.api;

/**
 * Names of the standard message and address properties.
 */
public interface Prop {

    /**
     * Holds the address itself: for SMS the MSISDN, which LastDigitMatchAcceptor checks by its
     * last digit, and for SMTP the e-mail address.
     */
    String ADDRESS = "agora.address";
    /**
     * Holds the type string, such as "SMS", "MMS" or "SMTP", that the fromAddress methods and the
     * acceptor compare before they read anything else.
     */
    String ADDRESS_TYPE = "agora.address-type";
    String BINARY_CONTENT = "agora.binary-content";
    String CHARACTER_SET = "agora.character-set";
    String CONTENT_TYPE = "agora.content-type";
    String CORRELATION_ID = "agora.correlation-id";
    String DELIVERY_CORRELATION_ID = "agora.delivery-correlation-id";
    String DELIVERY_DATE = "agora.delivery-date";
    String DELIVERY_STATUS = "agora.delivery-status";
    String DELIVERY_STATUS_MESSAGE = "agora.delivery-status-message";
    String DELIVERY_STATUS_REASON_CODE = "agora.delivery-status-reason-code";
    String DELIVERY_STATUS_RECIPIENTS = "agora.delivery-status-recipients";
    String DELIVERY_STATUS_REQUESTED = "agora.delivery-status-requested";
    String DELIVERY_STATUS_TIMESTAMP = "agora.delivery-status-timestamp";
    String EMBEDDED_MESSAGE = "agora.embedded-message";
    String EXPIRY_DATE = "agora.expiry-date";
    String FROM = "agora.from";
    String HANDOVER_STATUS_REQUESTED = "agora.handover-status-requested";
    String MESSAGE_ID = "agora.message-id";
    String MESSAGE_SENT_TIMESTAMP = "agora.message-sent-timestamp";
    String MULTIPART_CONTENT = "agora.multipart-content";
    String PRIORITY = "agora.priority";
    String QOS_LEVEL = "agora.qos-level";
    String READ_CONFIRMATION_REQUESTED = "agora.read-confirmation-requested";
    /**
     * MMSAddress.toAddress stores its To, Cc or Bcc code here as an int.
     */
    String RECIPIENT_TYPE = "agora.recipient-type";
    String REPLACE_EXISTING = "agora.replace-existing";
    String ROUTING_IDENTIFIER = "agora.routing-identifier";
    String SUBJECT = "agora.subject";
    String TEXT_CONTENT = "agora.text-content";
    String TO = "agora.to";
}
