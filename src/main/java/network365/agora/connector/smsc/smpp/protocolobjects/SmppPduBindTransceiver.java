/*
 * Binds with command_id 0x00000009, and createResponse yields SmppPduBindTransceiverResp.
 * Construction fails with ESME_RINVCMDID on a connection that is neither SMPP 3.3 nor 3.4.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP bind_transceiver PDU.
 */
public class SmppPduBindTransceiver extends SmppPduBindRequest {

    public SmppPduBindTransceiver(ConnectionContext connectionContext) throws SmppProtocolException {
        super(connectionContext, 0x00000009);
    }

    protected SmppPdu createResponse() {
        return new SmppPduBindTransceiverResp(connectionContext);
    }
}
