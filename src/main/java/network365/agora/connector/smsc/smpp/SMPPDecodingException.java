package network365.agora.connector.smsc.smpp;

/**
 * Thrown when bytes from the wire cannot be decoded.
 */
public class SMPPDecodingException extends SMPPException {

    public SMPPDecodingException() {
        super();
    }

    public SMPPDecodingException(String msg) {
        super(msg);
    }
}
