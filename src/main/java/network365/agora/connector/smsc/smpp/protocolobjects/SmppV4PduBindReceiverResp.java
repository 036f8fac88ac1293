/*
 * The bind_receiver response, whose system_id and facilities mask coding comes from
 * SmppV4PduBindResponse.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP V4 bind_receiver_resp PDU.
 */
public class SmppV4PduBindReceiverResp extends SmppV4PduBindResponse {

    public SmppV4PduBindReceiverResp(ConnectionContext connectionContext) {
        super(connectionContext, 0x80010001);
    }
}
