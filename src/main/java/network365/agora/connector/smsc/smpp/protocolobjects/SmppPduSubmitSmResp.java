/*
 * Carries the message_id that answers submit_sm, under command_id 0x80000004. The body is that one
 * C-string; setMessageId checks it with checkMessageId, and decodeBody stores whatever string it
 * reads.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP submit_sm_resp PDU: the message_id.
 */
public class SmppPduSubmitSmResp extends SmppPdu {

    private String messageId = "";

    public SmppPduSubmitSmResp(ConnectionContext connectionContext) {
        super(connectionContext, 0x80000004);
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) throws SmppProtocolException {
        this.messageId = checkMessageId(messageId);
    }

    protected void encodeBody(SmppByteBuffer body) {
        body.appendCString(messageId);
    }

    protected void decodeBody(SmppByteBuffer body) throws SmppProtocolException {
        messageId = body.extractCString();
    }
}
