/*
 * Is the unbind request, command_id 0x00000006, with no body of its own; createResponse answers it
 * with a SmppPduUnbindResp.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP unbind PDU (header only).
 */
public class SmppPduUnbind extends SmppPdu {

    public SmppPduUnbind(ConnectionContext connectionContext) {
        super(connectionContext, 0x00000006);
    }

    protected SmppPdu createResponse() {
        return new SmppPduUnbindResp(connectionContext);
    }
}
