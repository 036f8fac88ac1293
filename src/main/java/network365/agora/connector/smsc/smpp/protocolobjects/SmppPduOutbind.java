/*
 * Holds the outbind request's two C-string fields, system_id and password, which encodeBody and
 * decodeBody write and read in that order. The setters length-check each field, while decoding
 * assigns the received strings directly.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP outbind PDU: the SMSC's system_id and password. It has no response.
 */
public class SmppPduOutbind extends SmppPdu {

    /**
     * Both fields default to empty, so an outbind encoded before any setter runs writes two empty
     * C-strings.
     */
    private String systemId = "";
    private String password = "";

    public SmppPduOutbind(ConnectionContext connectionContext) {
        super(connectionContext, 0x0000000B);
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) throws SmppProtocolException {
        // Passes a length limit of 15 with ESME_RINVSYSID as the error code; the password setter
        // below passes 8 and ESME_RINVPASWD.
        this.systemId = checkString(systemId, 15, ESME_RINVSYSID, "system_id");
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) throws SmppProtocolException {
        this.password = checkString(password, 8, ESME_RINVPASWD, "password");
    }

    protected void encodeBody(SmppByteBuffer body) {
        body.appendCString(systemId);
        body.appendCString(password);
    }

    protected void decodeBody(SmppByteBuffer body) throws SmppProtocolException {
        systemId = body.extractCString();
        password = body.extractCString();
    }
}
