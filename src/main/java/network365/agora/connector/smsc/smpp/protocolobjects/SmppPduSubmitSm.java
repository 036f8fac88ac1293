/*
 * Is submit_sm: the single-destination short-message body under command_id 0x00000004, answered by
 * a SmppPduSubmitSmResp for the same connection context.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP submit_sm PDU.
 */
public class SmppPduSubmitSm extends SmppPduSingleShortMessage {

    public SmppPduSubmitSm(ConnectionContext connectionContext) {
        super(connectionContext, 0x00000004);
    }

    protected SmppPdu createResponse() {
        return new SmppPduSubmitSmResp(connectionContext);
    }
}
