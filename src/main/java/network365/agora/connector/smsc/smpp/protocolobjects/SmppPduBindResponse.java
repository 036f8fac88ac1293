package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The body shared by the bind responses: the SMSC's system_id and, under SMPP 3.4, the
 * sc_interface_version optional parameter.
 */
public abstract class SmppPduBindResponse extends SmppPdu {

    private static final int TAG_SC_INTERFACE_VERSION = 0x0210;

    private String systemId = "";

    protected SmppPduBindResponse(ConnectionContext connectionContext, int id) {
        super(connectionContext, id);
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) throws SmppProtocolException {
        this.systemId = checkString(systemId, 15, ESME_RINVSYSID, "system_id");
    }

    /**
     * @return the SMSC's interface version, or -1 if it did not say.
     */
    public int getScInterfaceVersion() {
        return getOptionalInt(TAG_SC_INTERFACE_VERSION);
    }

    public void setScInterfaceVersion(byte version) throws SmppProtocolException {
        setOptionalInt(TAG_SC_INTERFACE_VERSION, 1, version & 0xFF, "sc_interface_version");
    }

    protected void encodeBody(SmppByteBuffer body) {
        body.appendCString(systemId);
    }

    protected void decodeBody(SmppByteBuffer body) throws SmppProtocolException {
        systemId = body.extractCString();
    }
}
