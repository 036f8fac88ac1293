package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP V4 delivery_receipt_resp PDU (header only).
 */
public class SmppV4PduDeliveryReceiptResp extends SmppV4Pdu {

    public SmppV4PduDeliveryReceiptResp(ConnectionContext connectionContext) {
        super(connectionContext, 0x80010009);
    }
}
