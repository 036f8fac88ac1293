/*
 * Header-only replace_sm_resp; its command id 0x80000007 is replace_sm's 0x00000007 with the SMPP
 * response bit set.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP replace_sm_resp PDU (header only).
 */
public class SmppPduReplaceSmResp extends SmppPdu {

    public SmppPduReplaceSmResp(ConnectionContext connectionContext) {
        super(connectionContext, 0x80000007);
    }
}
