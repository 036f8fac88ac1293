package network365.agora.connector.smsc.ucp;

/**
 * A negative result (NACK): "N" / EC / SM.
 */
public class NegativeResult extends UcpObject {

    public NegativeResult(int operationType) {
        super(operationType, 3);
        setField(0, "N");
    }

    public boolean isResult() {
        return true;
    }

    /** The UCP error code (EC); -1 when absent. */
    public int getErrorCode() {
        return getIntField(1);
    }

    /** Sets the error code, written with two digits. */
    public void setErrorCode(int errorCode) {
        setField(1, (errorCode < 10 ? "0" : "") + errorCode);
    }

    public String getSystemMessage() {
        return getField(2);
    }

    public void setSystemMessage(String sm) {
        setField(2, sm);
    }
}
