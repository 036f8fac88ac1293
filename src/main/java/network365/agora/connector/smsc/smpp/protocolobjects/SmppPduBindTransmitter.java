/*
 * Binds with command_id 0x00000002 and pairs with SmppPduBindTransmitterResp. getResponseInstance
 * returns that response with this PDU's sequence number and status 0.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP bind_transmitter PDU.
 */
public class SmppPduBindTransmitter extends SmppPduBindRequest {

    public SmppPduBindTransmitter(ConnectionContext connectionContext) throws SmppProtocolException {
        super(connectionContext, 0x00000002);
    }

    protected SmppPdu createResponse() {
        return new SmppPduBindTransmitterResp(connectionContext);
    }
}
