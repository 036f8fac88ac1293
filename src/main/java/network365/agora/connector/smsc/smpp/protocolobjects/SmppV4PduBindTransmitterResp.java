/*
 * The bind_transmitter response, whose system_id and facilities mask coding comes from
 * SmppV4PduBindResponse; only the id differs.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP V4 bind_transmitter_resp PDU.
 */
public class SmppV4PduBindTransmitterResp extends SmppV4PduBindResponse {

    public SmppV4PduBindTransmitterResp(ConnectionContext connectionContext) {
        super(connectionContext, 0x80010002);
    }
}
