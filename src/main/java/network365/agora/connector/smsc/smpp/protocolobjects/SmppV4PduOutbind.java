package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP V4 outbind PDU: the password as a C-string of at most 8 characters. It has no
 * response.
 */
public class SmppV4PduOutbind extends SmppV4Pdu {

    private String outbindPassword = "";

    public SmppV4PduOutbind(ConnectionContext connectionContext) {
        super(connectionContext, 0x0001000B);
    }

    public String getOutbindPassword() {
        return outbindPassword;
    }

    public void setOutbindPassword(String outbindPassword) {
        this.outbindPassword = outbindPassword;
    }

    protected void encodeBody(SmppByteBuffer body) throws SmppProtocolException {
        appendCString(body, outbindPassword, 8, V4_RINVPARAM, "password");
    }

    protected void decodeBody(SmppByteBuffer body) throws SmppProtocolException {
        outbindPassword = extractCString(body, 8, V4_RINVPARAM, "password");
    }
}
