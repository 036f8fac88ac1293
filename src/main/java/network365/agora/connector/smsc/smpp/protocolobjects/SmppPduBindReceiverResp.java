/*
 * Response to bind_receiver, command_id 0x80000001. When its status is not 0, it carries only the
 * header.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP bind_receiver_resp PDU.
 */
public class SmppPduBindReceiverResp extends SmppPduBindResponse {

    public SmppPduBindReceiverResp(ConnectionContext connectionContext) {
        super(connectionContext, 0x00000001 | RESPONSE_BIT);
    }
}
