package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP V4 enquire_link_resp PDU (header only).
 */
public class SmppV4PduEnquireLinkResp extends SmppV4Pdu {

    public SmppV4PduEnquireLinkResp(ConnectionContext connectionContext) {
        super(connectionContext, 0x8001000A);
    }
}
