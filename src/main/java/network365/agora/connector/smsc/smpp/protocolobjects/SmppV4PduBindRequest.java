package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The body shared by the SMPP V4 bind requests: system_id (at most 15 characters), password (at
 * most 8), system_type (at most 12), then interface version 0, address TON and NPI 0xFF (none),
 * an empty address range and facilities mask 0. Decoding reads the first three and skips the
 * rest.
 */
public abstract class SmppV4PduBindRequest extends SmppV4Pdu {

    /** interface version, TON, NPI, empty address range and facilities mask, as sent. */
    private static final byte[] BIND_OPTIONS = { 0, (byte) NOT_GIVEN, (byte) NOT_GIVEN, 0, 0, 0,
            0, 0 };

    private String systemId = "";
    private String password = "";
    private String systemType = "";

    protected SmppV4PduBindRequest(ConnectionContext connectionContext, int id) {
        super(connectionContext, id);
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSystemType() {
        return systemType;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    protected void encodeBody(SmppByteBuffer body) throws SmppProtocolException {
        appendCString(body, systemId, 15, ESME_RINVSYSID, "system_id");
        appendCString(body, password, 8, V4_RINVPARAM, "password");
        appendCString(body, systemType, 12, V4_RINVPARAM, "system_type");
        body.appendBytes(BIND_OPTIONS);
    }

    protected void decodeBody(SmppByteBuffer body) throws SmppProtocolException {
        systemId = extractCString(body, 15, ESME_RINVSYSID, "system_id");
        password = extractCString(body, 8, V4_RINVPARAM, "password");
        systemType = extractCString(body, 12, V4_RINVPARAM, "system_type");
    }
}
