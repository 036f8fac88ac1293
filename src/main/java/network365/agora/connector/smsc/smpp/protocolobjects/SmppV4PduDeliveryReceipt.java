/*
 * Represents the SMSC's report on a submitted message and codes it in wire order. Both directions
 * wrap their own fields between the address and content helpers from SmppV4PduDelivery:
 * msg_reference, the two dates, the message state and the network error code. The two bodies must
 * read and write in matching order, since fields are located by position alone.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import java.util.Date;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP V4 delivery_receipt PDU. Body: source and destination address, msg_reference (at most
 * 8 characters), submit date and done date (absolute times), message_state (1 byte),
 * network_error_code (4 bytes), data_coding, sm_length (2 bytes) and the short message.
 */
public class SmppV4PduDeliveryReceipt extends SmppV4PduDelivery {

    /**
     * Unlike deliver_sm, this uses the shared MAX_MSG_REFERENCE_LENGTH limit.
     */
    private String msgReference = "";
    /**
     * Both dates may be null, and they are passed to appendTime as such.
     */
    private Date submitDate;
    private Date doneDate;
    private int messageState;
    private int networkErrorCode;

    public SmppV4PduDeliveryReceipt(ConnectionContext connectionContext) {
        super(connectionContext, 0x00010009);
    }

    public String getMsgReference() {
        return msgReference;
    }

    public void setMsgReference(String msgReference) {
        this.msgReference = msgReference;
    }

    /**
     * @return the submit date, or null if there is none.
     */
    public Date getSubmitDate() {
        return submitDate;
    }

    public void setSubmitDate(Date submitDate) {
        this.submitDate = submitDate;
    }

    /**
     * @return the done date, or null if there is none.
     */
    public Date getDoneDate() {
        return doneDate;
    }

    public void setDoneDate(Date doneDate) {
        this.doneDate = doneDate;
    }

    public int getMessageState() {
        return messageState;
    }

    public void setMessageState(int messageState) {
        this.messageState = messageState;
    }

    public int getNetworkErrorCode() {
        return networkErrorCode;
    }

    public void setNetworkErrorCode(int networkErrorCode) {
        this.networkErrorCode = networkErrorCode;
    }

    protected SmppPdu createResponse() {
        return new SmppV4PduDeliveryReceiptResp(connectionContext);
    }

    protected void encodeBody(SmppByteBuffer body) throws SmppProtocolException {
        encodeAddresses(body);
        appendCString(body, msgReference, MAX_MSG_REFERENCE_LENGTH, V4_RINVMSGREF,
                "msg_reference");
        appendTime(body, submitDate, V4_RINVPARAM, "submit_date");
        appendTime(body, doneDate, V4_RINVPARAM, "done_date");
        // The state is held as an int but sent as one byte, so checkRange is given 0..0xFF with
        // V4_RINVPARAM; a state of 256 lies outside that range.
        body.appendUnsignedByte(checkRange(messageState, 0, 0xFF, V4_RINVPARAM, "message_state"));
        // network_error_code goes out as a full 4-byte int with no range check.
        body.appendInt(networkErrorCode);
        encodeContent(body);
    }

    protected void decodeBody(SmppByteBuffer body) throws SmppProtocolException {
        decodeAddresses(body);
        msgReference = extractCString(body, MAX_MSG_REFERENCE_LENGTH, V4_RINVMSGREF,
                "msg_reference");
        submitDate = extractTime(body, V4_RINVPARAM, "submit_date");
        doneDate = extractTime(body, V4_RINVPARAM, "done_date");
        // Decoding skips the range check that encoding applies.
        messageState = body.extractUnsignedByte();
        networkErrorCode = body.extractInt();
        decodeContent(body);
    }
}
