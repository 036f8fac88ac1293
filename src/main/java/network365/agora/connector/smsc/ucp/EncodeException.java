package network365.agora.connector.smsc.ucp;

/**
 * A UCP object could not be encoded into a frame.
 */
public class EncodeException extends ProtocolException {

    public EncodeException(String msg, int errorCode) {
        super(msg, errorCode);
    }
}
