package network365.agora.connector.smsc.smpp;

/**
 * The root of the SMPP connector's checked exceptions.
 */
public class SMPPException extends Exception {

    public SMPPException() {
        super();
    }

    public SMPPException(String msg) {
        super(msg);
    }

    public SMPPException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
