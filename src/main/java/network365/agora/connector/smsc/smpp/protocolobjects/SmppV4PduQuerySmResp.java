/*
 * Carries the SMSC's answer to a status query and codes its four fields in fixed order:
 * sc_msg_reference, final date, message state and error code. encodeBody range-checks
 * message_state before writing it as one byte. decodeBody reads the same four fields back without
 * that check.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import java.util.Date;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP V4 query_sm_resp PDU: the SMSC's message reference, the final date (absolute time),
 * a 1-byte message state and a 4-byte error code.
 */
public class SmppV4PduQuerySmResp extends SmppV4Pdu {

    private String scMessageReference = "";
    /**
     * May be null, and appendTime receives it unchanged when no final date was set.
     */
    private Date finalDate;
    private int messageState;
    private int errorCode;

    public SmppV4PduQuerySmResp(ConnectionContext connectionContext) {
        super(connectionContext, 0x80010003);
    }

    public String getScMessageReference() {
        return scMessageReference;
    }

    public void setScMessageReference(String scMessageReference) {
        this.scMessageReference = scMessageReference;
    }

    /**
     * @return the final date, or null if there is none.
     */
    public Date getFinalDate() {
        return finalDate;
    }

    public void setFinalDate(Date finalDate) {
        this.finalDate = finalDate;
    }

    public int getMessageState() {
        return messageState;
    }

    public void setMessageState(int messageState) {
        this.messageState = messageState;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    protected void encodeBody(SmppByteBuffer body) throws SmppProtocolException {
        appendCString(body, scMessageReference, MAX_MSG_REFERENCE_LENGTH, V4_RINVMSGREF,
                "sc_msg_reference");
        appendTime(body, finalDate, V4_RINVPARAM, "final_date");
        // The state is kept as an int but sent in one byte, so it is checked against 0..0xFF; a
        // state of 300 lies outside.
        body.appendUnsignedByte(checkRange(messageState, 0, 0xFF, V4_RINVPARAM, "message_state"));
        // error_code is sent as a full 4-byte int without a range check.
        body.appendInt(errorCode);
    }

    protected void decodeBody(SmppByteBuffer body) throws SmppProtocolException {
        scMessageReference = extractCString(body, MAX_MSG_REFERENCE_LENGTH, V4_RINVMSGREF,
                "sc_msg_reference");
        finalDate = extractTime(body, V4_RINVPARAM, "final_date");
        // Read back as an unsigned byte, without the check that encodeBody applies.
        messageState = body.extractUnsignedByte();
        errorCode = body.extractInt();
    }
}
