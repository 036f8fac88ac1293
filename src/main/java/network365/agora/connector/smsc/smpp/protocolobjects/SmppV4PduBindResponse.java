/*
 * Holds and codes the SMSC's reply to a bind. encodeBody writes system_id as a C-string, giving
 * appendCString a 15-character limit and ESME_RINVSYSID as its status, then writes the facilities
 * mask as a 4-byte int. decodeBody reads the two fields back in the same order. The receiver and
 * transmitter responses differ only in the id they pass up.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The body shared by the SMPP V4 bind responses: the SMSC's system_id (at most 15 characters)
 * and a 4-byte facilities mask.
 */
public abstract class SmppV4PduBindResponse extends SmppV4Pdu {

    private String systemId = "";
    private int facilitiesMask;

    protected SmppV4PduBindResponse(ConnectionContext connectionContext, int id) {
        super(connectionContext, id);
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public int getFacilitiesMask() {
        return facilitiesMask;
    }

    public void setFacilitiesMask(int facilitiesMask) {
        this.facilitiesMask = facilitiesMask;
    }

    protected void encodeBody(SmppByteBuffer body) throws SmppProtocolException {
        appendCString(body, systemId, 15, ESME_RINVSYSID, "system_id");
        body.appendInt(facilitiesMask);
    }

    protected void decodeBody(SmppByteBuffer body) throws SmppProtocolException {
        systemId = extractCString(body, 15, ESME_RINVSYSID, "system_id");
        // This is read after system_id because fields are found only by position, so the order
        // must match encodeBody.
        facilitiesMask = body.extractInt();
    }
}
