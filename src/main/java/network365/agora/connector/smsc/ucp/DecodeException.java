package network365.agora.connector.smsc.ucp;

/**
 * A UCP frame or one of its fields could not be decoded.
 */
public class DecodeException extends ProtocolException {

    public DecodeException(String msg, int errorCode) {
        super(msg, errorCode);
    }
}
