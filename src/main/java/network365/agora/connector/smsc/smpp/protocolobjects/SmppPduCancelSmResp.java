/*
 * Response to cancel_sm, command_id 0x80000008. It has no body of its own, so it encodes as the
 * header alone.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP cancel_sm_resp PDU (header only).
 */
public class SmppPduCancelSmResp extends SmppPdu {

    public SmppPduCancelSmResp(ConnectionContext connectionContext) {
        super(connectionContext, 0x80000008);
    }
}
