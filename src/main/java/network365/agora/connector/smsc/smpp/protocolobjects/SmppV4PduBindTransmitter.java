/*
 * A bind_transmitter request: its body coding comes from SmppV4PduBindRequest, and createResponse
 * pairs it with SmppV4PduBindTransmitterResp.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP V4 bind_transmitter PDU.
 */
public class SmppV4PduBindTransmitter extends SmppV4PduBindRequest {

    public SmppV4PduBindTransmitter(ConnectionContext connectionContext) {
        // The response id 0x80010002 is this id with the top bit set.
        super(connectionContext, 0x00010002);
    }

    protected SmppPdu createResponse() {
        return new SmppV4PduBindTransmitterResp(connectionContext);
    }
}
