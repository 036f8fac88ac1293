/*
 * Represents query_sm_resp: message_id, final_date, message_state and error_code, encoded and
 * decoded in that order. message_state and error_code are held as int but travel as single
 * unsigned bytes. Their setters therefore pass them through checkUnsignedByte, and decoding reads
 * them back through extractUnsignedByte.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP query_sm_resp PDU: message_id, final_date, message_state and error_code.
 */
public class SmppPduQuerySmResp extends SmppPdu {

    private String messageId = "";
    private String finalDate = "";
    /**
     * Held as int rather than byte so that values 128 to 255 stay positive; for example, the wire
     * byte 0xFF becomes 255 rather than -1.
     */
    private int messageState;
    private int errorCode;

    public SmppPduQuerySmResp(ConnectionContext connectionContext) {
        super(connectionContext, 0x80000003);
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) throws SmppProtocolException {
        this.messageId = checkMessageId(messageId);
    }

    public String getFinalDate() {
        return finalDate;
    }

    public void setFinalDate(String finalDate) throws SmppProtocolException {
        // Passes final_date through checkTime with ESME_RINVOPTPARAMVAL; replace_sm uses the same
        // check for its schedule and validity times, but with different error codes.
        this.finalDate = checkTime(finalDate, ESME_RINVOPTPARAMVAL, "final_date");
    }

    public int getMessageState() {
        return messageState;
    }

    public void setMessageState(int messageState) throws SmppProtocolException {
        this.messageState = checkUnsignedByte(messageState, ESME_RINVOPTPARAMVAL, "message_state");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) throws SmppProtocolException {
        this.errorCode = checkUnsignedByte(errorCode, ESME_RINVOPTPARAMVAL, "error_code");
    }

    protected void encodeBody(SmppByteBuffer body) {
        body.appendCString(messageId);
        body.appendCString(finalDate);
        // appendUnsignedByte here is mirrored by extractUnsignedByte in decodeBody, which keeps
        // the round trip symmetrical for both one-byte fields.
        body.appendUnsignedByte(messageState);
        body.appendUnsignedByte(errorCode);
    }

    protected void decodeBody(SmppByteBuffer body) throws SmppProtocolException {
        messageId = body.extractCString();
        finalDate = body.extractCString();
        messageState = body.extractUnsignedByte();
        errorCode = body.extractUnsignedByte();
    }
}
