/*
 * The SMPP V4 unbind request, which only has a header.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP V4 unbind PDU (header only).
 */
public class SmppV4PduUnbind extends SmppV4Pdu {

    public SmppV4PduUnbind(ConnectionContext connectionContext) {
        super(connectionContext, 0x00010006);
    }

    /**
     * Pairs this request with its unbind_resp.
     */
    protected SmppPdu createResponse() {
        return new SmppV4PduUnbindResp(connectionContext);
    }
}
