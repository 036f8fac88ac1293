package network365.agora.connector.smsc.ucp;

/**
 * A positive result (ACK): "A" / [MVP] / SM.  Results of the 30, 31 and
 * 5x operations carry the modified validity period (MVP); the others do not.
 */
public class PositiveResult extends UcpObject {

    public PositiveResult(int operationType) {
        super(operationType, hasValidityPeriod(operationType) ? 3 : 2);
        setField(0, "A");
    }

    public boolean isResult() {
        return true;
    }

    /** The system message (SM), such as "AdC:SCTS" for a submit. */
    public String getSystemMessage() {
        return getField(getFields().length - 1);
    }

    public void setSystemMessage(String sm) {
        setField(getFields().length - 1, sm);
    }

    static boolean hasValidityPeriod(int operationType) {
        return operationType == 30 || operationType == 31
            || (operationType >= 51 && operationType <= 58);
    }
}
