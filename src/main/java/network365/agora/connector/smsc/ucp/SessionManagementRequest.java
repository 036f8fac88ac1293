package network365.agora.connector.smsc.ucp;

/**
 * Session management operation (OT 60), used to log in: OAdC / OTON / ONPI /
 * STYP / PWD / NPWD / VERS / LAdC / LTON / LNPI / OPID / RES1.
 */
public class SessionManagementRequest extends UcpObject {

    /** STYP 1: open session. */
    public static final int OPEN_SESSION = 1;

    public SessionManagementRequest() {
        super(60, 12);
    }

    public boolean isResult() {
        return false;
    }

    public String getOriginatorAddress() {
        return getField(0);
    }

    public void setOriginatorAddress(String oadc) {
        setField(0, oadc);
    }

    public void setOriginatorTon(int oton) {
        setIntField(1, oton);
    }

    public void setOriginatorNpi(int onpi) {
        setIntField(2, onpi);
    }

    public int getSessionType() {
        return getIntField(3);
    }

    public void setSessionType(int styp) {
        setIntField(3, styp);
    }

    public String getPassword() {
        return fromIraHex(getField(4));
    }

    public void setPassword(String pwd) {
        setField(4, toIraHex(pwd));
    }

    /** VERS, such as "0100". */
    public void setVersion(String vers) {
        setField(6, vers);
    }
}
