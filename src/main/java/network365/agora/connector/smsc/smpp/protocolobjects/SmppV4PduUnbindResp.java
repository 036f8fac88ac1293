package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP V4 unbind_resp PDU (header only).
 */
public class SmppV4PduUnbindResp extends SmppV4Pdu {

    public SmppV4PduUnbindResp(ConnectionContext connectionContext) {
        super(connectionContext, 0x80010006);
    }
}
