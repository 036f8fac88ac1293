/*
 * Header-only enquire_link_resp; its command id 0x80000015 is enquire_link's 0x00000015 with the
 * response bit set.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP enquire_link_resp PDU (header only).
 */
public class SmppPduEnquireLinkResp extends SmppPdu {

    public SmppPduEnquireLinkResp(ConnectionContext connectionContext) {
        super(connectionContext, 0x80000015);
    }
}
