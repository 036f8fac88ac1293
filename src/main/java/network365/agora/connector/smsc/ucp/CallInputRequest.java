package network365.agora.connector.smsc.ucp;

/**
 * Call input operation (OT 01): AdC / OAdC / AC / MT / Msg.
 */
public class CallInputRequest extends UcpObject {

    public CallInputRequest() {
        super(1, 5);
    }

    public boolean isResult() {
        return false;
    }

    public void setRecipientAddress(String adc) {
        setField(0, adc);
    }

    public void setOriginatorAddress(String oadc) {
        setField(1, oadc);
    }

    /** MT: 2 for a numeric body, 3 for a text body. */
    public void setMessageType(int mt) {
        setIntField(3, mt);
    }

    /** Sets a text body (AMsg, MT 3). */
    public void setMessageBody(String text) {
        setField(4, toIraHex(text));
    }
}
