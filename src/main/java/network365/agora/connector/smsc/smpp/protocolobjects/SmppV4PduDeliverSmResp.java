package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP V4 deliver_sm_resp PDU (header only).
 */
public class SmppV4PduDeliverSmResp extends SmppV4Pdu {

    public SmppV4PduDeliverSmResp(ConnectionContext connectionContext) {
        super(connectionContext, 0x80010005);
    }
}
