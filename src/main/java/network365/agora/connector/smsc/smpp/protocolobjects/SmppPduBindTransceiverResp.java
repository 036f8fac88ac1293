/*
 * Response to bind_transceiver, command_id 0x80000009, which is 0x09 with RESPONSE_BIT set. A
 * nonzero status makes encode and decode skip the body.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP bind_transceiver_resp PDU.
 */
public class SmppPduBindTransceiverResp extends SmppPduBindResponse {

    public SmppPduBindTransceiverResp(ConnectionContext connectionContext) {
        super(connectionContext, 0x00000009 | RESPONSE_BIT);
    }
}
