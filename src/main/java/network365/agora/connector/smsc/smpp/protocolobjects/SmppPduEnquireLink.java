/*
 * Represents the header-only enquire_link request; its only addition to the base is that
 * createResponse produces the matching enquire_link_resp.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP enquire_link PDU (header only).
 */
public class SmppPduEnquireLink extends SmppPdu {

    public SmppPduEnquireLink(ConnectionContext connectionContext) {
        super(connectionContext, 0x00000015);
    }

    protected SmppPdu createResponse() {
        return new SmppPduEnquireLinkResp(connectionContext);
    }
}
