package network365.agora.connector.smsc.ucp;

/**
 * The layout the 5x operations share (33 fields): AdC, OAdC, AC, NRq, NAdC,
 * NT, NPID, LRq, LRAd, LPID, DD, DDT, VP, RPID, SCTS, Dst, Rsn, DSCTS, MT,
 * NB, Msg, MMS, PR, DCs, MCLs, RPI, CPg, RPLy, OTOA, HPLMN, XSer, RES4, RES5.
 */
public abstract class ShortMessageOperation extends UcpObject {

    static final int FIELD_COUNT = 33;

    private static final int ADC = 0;
    private static final int OADC = 1;
    private static final int AC = 2;
    private static final int NRQ = 3;
    private static final int NT = 5;
    private static final int DD = 10;
    private static final int DDT = 11;
    private static final int VP = 12;
    private static final int RPID = 13;
    private static final int SCTS = 14;
    private static final int DST = 15;
    private static final int RSN = 16;
    private static final int DSCTS = 17;
    private static final int MT = 18;
    private static final int NB = 19;
    private static final int MSG = 20;
    private static final int MMS = 21;
    private static final int PR = 22;
    private static final int DCS = 23;
    private static final int MCLS = 24;
    private static final int RPI = 25;

    protected ShortMessageOperation(int operationType) {
        super(operationType, FIELD_COUNT);
    }

    public boolean isResult() {
        return false;
    }

    public String getRecipientAddress() {
        return getField(ADC);
    }

    public void setRecipientAddress(String adc) {
        setField(ADC, adc);
    }

    public String getOriginatorAddress() {
        return getField(OADC);
    }

    public void setOriginatorAddress(String oadc) {
        setField(OADC, oadc);
    }

    public void setOriginatorAuthCode(String ac) {
        setField(AC, ac);
    }

    /** NRq: 1 asks for delivery notifications (OT 53). */
    public void setNotificationRequest(int nrq) {
        setIntField(NRQ, nrq);
    }

    public void setNotificationType(int nt) {
        setIntField(NT, nt);
    }

    public void setDeferredDeliveryRequested(int dd) {
        setIntField(DD, dd);
    }

    /** DDT, "DDMMYYhhmm". */
    public void setDeferredDeliveryTime(String ddt) {
        setField(DDT, ddt);
    }

    /** VP, "DDMMYYhhmm". */
    public void setValidityPeriod(String vp) {
        setField(VP, vp);
    }

    /** RPID, written with four digits. */
    public void setReplacePid(int rpid) {
        String digits = "000" + rpid;
        setField(RPID, digits.substring(digits.length() - 4));
    }

    /** SCTS, "DDMMYYhhmmss". */
    public String getServiceCenterTimestamp() {
        return getField(SCTS);
    }

    public void setServiceCenterTimestamp(String scts) {
        setField(SCTS, scts);
    }

    /** Dst: 0 delivered, 1 buffered, 2 not delivered; -1 when absent. */
    public int getDeliveryStatus() {
        return getIntField(DST);
    }

    public void setDeliveryStatus(int dst) {
        setIntField(DST, dst);
    }

    /** Rsn; -1 when absent. */
    public int getDeliveryStatusReasonCode() {
        return getIntField(RSN);
    }

    /** Sets Rsn, written with three digits. */
    public void setDeliveryStatusReasonCode(int rsn) {
        String digits = "00" + rsn;
        setField(RSN, digits.substring(digits.length() - 3));
    }

    /** DSCTS, "DDMMYYhhmmss". */
    public String getDeliveryTimestamp() {
        return getField(DSCTS);
    }

    public void setDeliveryTimestamp(String dscts) {
        setField(DSCTS, dscts);
    }

    /** MT: 2 numeric body (NMsg), 3 text body (AMsg), 4 transparent data (TMsg). */
    public int getMessageType() {
        return getIntField(MT);
    }

    public void setMessageType(int mt) {
        setIntField(MT, mt);
    }

    /** Sets a numeric body (NMsg, MT 2). */
    public void setNumericBody(String digits) {
        setField(MSG, digits);
    }

    /** The body as text: NMsg as it is (MT 2), AMsg decoded (MT 3); null otherwise. */
    public String getMessageBody() {
        switch (getMessageType()) {
            case 2:
                return getField(MSG);
            case 3:
                return fromIraHex(getField(MSG));
            default:
                return null;
        }
    }

    /** Sets a text body (AMsg, MT 3). */
    public void setMessageBody(String text) {
        setField(MSG, toIraHex(text));
    }

    /** The transparent data (TMsg, MT 4); null for other message types. */
    public byte[] getTransparentBody() {
        if (getMessageType() != 4) {
            return null;
        }
        return fromHex(getField(MSG));
    }

    /** Sets transparent data (TMsg, MT 4) and its number of bits (NB). */
    public void setTransparentBody(byte[] data) {
        setIntField(NB, data.length * 8);
        setField(MSG, toHex(data));
    }

    public void setMoreMessagesToSend(int mms) {
        setIntField(MMS, mms);
    }

    public void setPriorityRequested(int pr) {
        setIntField(PR, pr);
    }

    public void setDataCodingScheme(int dcs) {
        setIntField(DCS, dcs);
    }

    public void setMessageClass(int mcls) {
        setIntField(MCLS, mcls);
    }

    public void setReplyPath(int rpi) {
        setIntField(RPI, rpi);
    }
}
