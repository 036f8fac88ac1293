/*
 * Is the header-only unbind_resp, command_id 0x80000006, which SmppPduUnbind's createResponse
 * builds.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP unbind_resp PDU (header only).
 */
public class SmppPduUnbindResp extends SmppPdu {

    public SmppPduUnbindResp(ConnectionContext connectionContext) {
        super(connectionContext, 0x80000006);
    }
}
