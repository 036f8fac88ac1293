/*
 * Carries a message the SMSC delivers and codes it field by field in wire order. encodeBody and
 * decodeBody each start with the addresses shared through SmppV4PduDelivery, then handle this
 * PDU's own fields, and end with the shared data_coding and short message. Both methods must keep
 * the same order. Values pass through the base class check helpers both when written and when
 * read.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import java.util.Date;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP V4 deliver_sm PDU. Body: source and destination address, msg_reference (at most 9
 * characters, one more than submit_sm allows), msg_class (2 bytes), telematic_interworking,
 * priority_level, submit time stamp (absolute time), data_coding, sm_length (2 bytes) and the
 * short message.
 */
public class SmppV4PduDeliverSm extends SmppV4PduDelivery {

    /**
     * Used in place of the shared MAX_MSG_REFERENCE_LENGTH, both when encoding and when decoding
     * msg_reference.
     */
    private static final int MAX_DELIVER_MSG_REFERENCE_LENGTH = 9;

    private String messageReference = "";
    private int messageClass;
    private int telematicInternetworking;
    private int priorityLevel;
    /**
     * Null until set, and appendTime is handed null as is.
     */
    private Date submitTimeStamp;

    public SmppV4PduDeliverSm(ConnectionContext connectionContext) {
        super(connectionContext, 0x00010005);
    }

    public String getMessageReference() {
        return messageReference;
    }

    public void setMessageReference(String messageReference) {
        this.messageReference = messageReference;
    }

    public int getMessageClass() {
        return messageClass;
    }

    public void setMessageClass(int messageClass) {
        this.messageClass = messageClass;
    }

    public int getTelematicInternetworking() {
        return telematicInternetworking;
    }

    public void setTelematicInternetworking(int telematicInternetworking) {
        this.telematicInternetworking = telematicInternetworking;
    }

    public int getPriorityLevel() {
        return priorityLevel;
    }

    public void setPriorityLevel(int priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    /**
     * @return the submit time stamp, or null if there is none.
     */
    public Date getSubmitTimeStamp() {
        return submitTimeStamp;
    }

    public void setSubmitTimeStamp(Date submitTimeStamp) {
        this.submitTimeStamp = submitTimeStamp;
    }

    protected SmppPdu createResponse() {
        return new SmppV4PduDeliverSmResp(connectionContext);
    }

    protected void encodeBody(SmppByteBuffer body) throws SmppProtocolException {
        encodeAddresses(body);
        // V4_RINVMSGREF is the status given for a bad msg_reference.
        appendCString(body, messageReference, MAX_DELIVER_MSG_REFERENCE_LENGTH, V4_RINVMSGREF,
                "msg_reference");
        // msg_class takes two bytes on the wire, so after checkMessageClass it goes through
        // appendUnsignedShort.
        body.appendUnsignedShort(checkMessageClass(messageClass));
        body.appendUnsignedByte(checkTelematicInterworking(telematicInternetworking));
        body.appendUnsignedByte(checkPriorityLevel(priorityLevel));
        appendTime(body, submitTimeStamp, V4_RINVPARAM, "submit_time_stamp");
        encodeContent(body);
    }

    protected void decodeBody(SmppByteBuffer body) throws SmppProtocolException {
        decodeAddresses(body);
        messageReference = extractCString(body, MAX_DELIVER_MSG_REFERENCE_LENGTH, V4_RINVMSGREF,
                "msg_reference");
        // Each extracted value passes through the same check used on encode, so a received PDU is
        // held to the same ranges as a sent one.
        messageClass = checkMessageClass(body.extractUnsignedShort());
        telematicInternetworking = checkTelematicInterworking(body.extractUnsignedByte());
        priorityLevel = checkPriorityLevel(body.extractUnsignedByte());
        submitTimeStamp = extractTime(body, V4_RINVPARAM, "submit_time_stamp");
        // The content comes last: data_coding, then sm_length and the message bytes.
        decodeContent(body);
    }
}
