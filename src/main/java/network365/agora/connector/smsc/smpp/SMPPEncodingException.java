package network365.agora.connector.smsc.smpp;

/**
 * Thrown when a message or value cannot be encoded for the wire.
 */
public class SMPPEncodingException extends SMPPException {

    public SMPPEncodingException() {
        super();
    }

    public SMPPEncodingException(String msg) {
        super(msg);
    }
}
