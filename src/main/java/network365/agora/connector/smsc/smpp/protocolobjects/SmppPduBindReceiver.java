/*
 * Binds with command_id 0x00000001 and answers with SmppPduBindReceiverResp, which
 * getResponseInstance returns with this PDU's sequence number. The constructor throws unless the
 * connection speaks SMPP 3.3 or 3.4.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP bind_receiver PDU.
 */
public class SmppPduBindReceiver extends SmppPduBindRequest {

    public SmppPduBindReceiver(ConnectionContext connectionContext) throws SmppProtocolException {
        super(connectionContext, 0x00000001);
    }

    protected SmppPdu createResponse() {
        return new SmppPduBindReceiverResp(connectionContext);
    }
}
