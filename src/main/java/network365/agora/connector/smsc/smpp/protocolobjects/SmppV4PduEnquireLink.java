/*
 * A header-only enquire_link request whose createResponse supplies an SmppV4PduEnquireLinkResp on
 * the same connection context.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP V4 enquire_link PDU (header only).
 */
public class SmppV4PduEnquireLink extends SmppV4Pdu {

    public SmppV4PduEnquireLink(ConnectionContext connectionContext) {
        // The response id 0x8001000A is this id with the top bit set.
        super(connectionContext, 0x0001000A);
    }

    protected SmppPdu createResponse() {
        return new SmppV4PduEnquireLinkResp(connectionContext);
    }
}
