package network365.agora.connector.smsc.ucp;

/**
 * A UCP protocol error.  The error code is the UCP error code (EC) that a
 * negative result for the failed operation carries.
 */
public class ProtocolException extends Exception {

    /** EC 01: checksum error. */
    public static final int CHECKSUM_ERROR = 1;
    /** EC 02: syntax error. */
    public static final int SYNTAX_ERROR = 2;
    /** EC 03: operation not supported by system. */
    public static final int OPERATION_NOT_SUPPORTED = 3;

    private final int errorCode;

    public ProtocolException(String msg, int errorCode) {
        super(msg);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
