/*
 * A bind_receiver request: its body coding comes from SmppV4PduBindRequest, and createResponse
 * pairs it with SmppV4PduBindReceiverResp.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP V4 bind_receiver PDU.
 */
public class SmppV4PduBindReceiver extends SmppV4PduBindRequest {

    public SmppV4PduBindReceiver(ConnectionContext connectionContext) {
        // The response id 0x80010001 is this id with the top bit set.
        super(connectionContext, 0x00010001);
    }

    protected SmppPdu createResponse() {
        return new SmppV4PduBindReceiverResp(connectionContext);
    }
}
