/*
 * Supplies typed access to the SMPP 3.4 optional parameters shared by the message-carrying PDUs,
 * and keeps no fields of its own. Each getter and setter pair maps one tag constant onto the base
 * class's optional-parameter helpers. Integer parameters go through setOptionalInt with their
 * octet width. Octet-string parameters go through setOptionalBytes with a minimum and maximum
 * length. The one value-less parameter goes through setOptionalFlag. The class is abstract and its
 * constructor only forwards the command id, so each concrete PDU chooses its own id.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP 3.4 optional parameters shared by submit_sm, submit_multi, deliver_sm and data_sm.
 * Every setter throws under SMPP 3.3. Integer getters return -1 and array getters null when the
 * parameter is absent.
 */
public abstract class SmppPduMessage extends SmppPdu {

    /**
     * Tag values from the SMPP 3.4 optional parameter table. Each is passed by the accessors named
     * after it, so a wrong value here would send both the reading and the writing of that
     * parameter to a different tag.
     */
    private static final int TAG_DEST_ADDR_SUBUNIT = 0x0005;
    private static final int TAG_SOURCE_ADDR_SUBUNIT = 0x000D;
    private static final int TAG_PAYLOAD_TYPE = 0x0019;
    private static final int TAG_MS_MSG_WAIT_FACILITIES = 0x0030;
    private static final int TAG_PRIVACY_INDICATOR = 0x0201;
    private static final int TAG_SOURCE_SUBADDRESS = 0x0202;
    private static final int TAG_DEST_SUBADDRESS = 0x0203;
    private static final int TAG_USER_MESSAGE_REFERENCE = 0x0204;
    private static final int TAG_USER_RESPONSE_CODE = 0x0205;
    private static final int TAG_SOURCE_PORT = 0x020A;
    private static final int TAG_DESTINATION_PORT = 0x020B;
    private static final int TAG_SAR_MSG_REF_NUM = 0x020C;
    private static final int TAG_LANGUAGE_INDICATOR = 0x020D;
    private static final int TAG_SAR_TOTAL_SEGMENTS = 0x020E;
    private static final int TAG_SAR_SEGMENT_SEQNUM = 0x020F;
    private static final int TAG_CALLBACK_NUM_PRES_IND = 0x0302;
    private static final int TAG_CALLBACK_NUM_ATAG = 0x0303;
    private static final int TAG_NUMBER_OF_MESSAGES = 0x0304;
    private static final int TAG_CALLBACK_NUM = 0x0381;
    private static final int TAG_MESSAGE_PAYLOAD = 0x0424;
    private static final int TAG_MORE_MESSAGES_TO_SEND = 0x0426;
    private static final int TAG_USSD_SERVICE_OP = 0x0501;
    private static final int TAG_DISPLAY_TIME = 0x1201;
    private static final int TAG_SMS_SIGNAL = 0x1203;
    private static final int TAG_MS_VALIDITY = 0x1204;
    private static final int TAG_ALERT_ON_MESSAGE_DELIVERY = 0x130C;
    private static final int TAG_ITS_REPLY_TYPE = 0x1380;
    private static final int TAG_ITS_SESSION_INFO = 0x1383;

    /**
     * Protected, so only subclasses create instances; id is the command id handed unchanged to
     * SmppPdu.
     */
    protected SmppPduMessage(ConnectionContext connectionContext, int id) {
        super(connectionContext, id);
    }

    public int getUserMessageReference() {
        return getOptionalInt(TAG_USER_MESSAGE_REFERENCE);
    }

    public void setUserMessageReference(int value) throws SmppProtocolException {
        // Width 2, because user_message_reference is a two-octet integer in SMPP 3.4. source_port,
        // destination_port, sar_msg_ref_num and sms_signal also pass 2, and every other integer
        // setter in this class passes 1.
        setOptionalInt(TAG_USER_MESSAGE_REFERENCE, 2, value, "user_message_reference");
    }

    public int getSourcePort() {
        return getOptionalInt(TAG_SOURCE_PORT);
    }

    public void setSourcePort(int value) throws SmppProtocolException {
        setOptionalInt(TAG_SOURCE_PORT, 2, value, "source_port");
    }

    public int getSourceAddrSubunit() {
        return getOptionalInt(TAG_SOURCE_ADDR_SUBUNIT);
    }

    public void setSourceAddrSubunit(int value) throws SmppProtocolException {
        // Width 1, so source_addr_subunit is handled as a single octet, like dest_addr_subunit
        // below.
        setOptionalInt(TAG_SOURCE_ADDR_SUBUNIT, 1, value, "source_addr_subunit");
    }

    public int getDestinationPort() {
        return getOptionalInt(TAG_DESTINATION_PORT);
    }

    public void setDestinationPort(int value) throws SmppProtocolException {
        setOptionalInt(TAG_DESTINATION_PORT, 2, value, "destination_port");
    }

    public int getDestAddrSubunit() {
        return getOptionalInt(TAG_DEST_ADDR_SUBUNIT);
    }

    public void setDestAddrSubunit(int value) throws SmppProtocolException {
        setOptionalInt(TAG_DEST_ADDR_SUBUNIT, 1, value, "dest_addr_subunit");
    }

    public int getSarMsgRefNum() {
        return getOptionalInt(TAG_SAR_MSG_REF_NUM);
    }

    /**
     * sar_msg_ref_num, sar_total_segments and sar_segment_seqnum together label one segment of a
     * concatenated message. Of the three, only the reference passes width 2; the total and
     * sequence number pass width 1.
     */
    public void setSarMsgRefNum(int value) throws SmppProtocolException {
        setOptionalInt(TAG_SAR_MSG_REF_NUM, 2, value, "sar_msg_ref_num");
    }

    public int getSarTotalSegments() {
        return getOptionalInt(TAG_SAR_TOTAL_SEGMENTS);
    }

    public void setSarTotalSegments(int value) throws SmppProtocolException {
        setOptionalInt(TAG_SAR_TOTAL_SEGMENTS, 1, value, "sar_total_segments");
    }

    public int getSarSegmentSeqnum() {
        return getOptionalInt(TAG_SAR_SEGMENT_SEQNUM);
    }

    public void setSarSegmentSeqnum(int value) throws SmppProtocolException {
        setOptionalInt(TAG_SAR_SEGMENT_SEQNUM, 1, value, "sar_segment_seqnum");
    }

    public int getMoreMessagesToSend() {
        return getOptionalInt(TAG_MORE_MESSAGES_TO_SEND);
    }

    public void setMoreMessagesToSend(int value) throws SmppProtocolException {
        // more_messages_to_send is handled as a one-octet integer, the same width as payload_type
        // and privacy_indicator below.
        setOptionalInt(TAG_MORE_MESSAGES_TO_SEND, 1, value, "more_messages_to_send");
    }

    public int getPayloadType() {
        return getOptionalInt(TAG_PAYLOAD_TYPE);
    }

    public void setPayloadType(int value) throws SmppProtocolException {
        setOptionalInt(TAG_PAYLOAD_TYPE, 1, value, "payload_type");
    }

    public int getPrivacyIndicator() {
        return getOptionalInt(TAG_PRIVACY_INDICATOR);
    }

    public void setPrivacyIndicator(int value) throws SmppProtocolException {
        setOptionalInt(TAG_PRIVACY_INDICATOR, 1, value, "privacy_indicator");
    }

    public int getUserResponseCode() {
        return getOptionalInt(TAG_USER_RESPONSE_CODE);
    }

    public void setUserResponseCode(int value) throws SmppProtocolException {
        setOptionalInt(TAG_USER_RESPONSE_CODE, 1, value, "user_response_code");
    }

    public int getDisplayTime() {
        return getOptionalInt(TAG_DISPLAY_TIME);
    }

    public void setDisplayTime(int value) throws SmppProtocolException {
        // display_time passes width 1, while sms_signal below is the two-octet exception among
        // this group of parameters.
        setOptionalInt(TAG_DISPLAY_TIME, 1, value, "display_time");
    }

    public int getSmsSignal() {
        return getOptionalInt(TAG_SMS_SIGNAL);
    }

    public void setSmsSignal(int value) throws SmppProtocolException {
        setOptionalInt(TAG_SMS_SIGNAL, 2, value, "sms_signal");
    }

    public int getMsValidity() {
        return getOptionalInt(TAG_MS_VALIDITY);
    }

    public void setMsValidity(int value) throws SmppProtocolException {
        setOptionalInt(TAG_MS_VALIDITY, 1, value, "ms_validity");
    }

    public int getNumberOfMessages() {
        return getOptionalInt(TAG_NUMBER_OF_MESSAGES);
    }

    public void setNumberOfMessages(int value) throws SmppProtocolException {
        setOptionalInt(TAG_NUMBER_OF_MESSAGES, 1, value, "number_of_messages");
    }

    public int getLanguageIndicator() {
        return getOptionalInt(TAG_LANGUAGE_INDICATOR);
    }

    public void setLanguageIndicator(int value) throws SmppProtocolException {
        setOptionalInt(TAG_LANGUAGE_INDICATOR, 1, value, "language_indicator");
    }

    public int getItsReplyType() {
        return getOptionalInt(TAG_ITS_REPLY_TYPE);
    }

    public void setItsReplyType(int value) throws SmppProtocolException {
        setOptionalInt(TAG_ITS_REPLY_TYPE, 1, value, "its_reply_type");
    }

    public int getUssdServiceOp() {
        return getOptionalInt(TAG_USSD_SERVICE_OP);
    }

    public void setUssdServiceOp(int value) throws SmppProtocolException {
        setOptionalInt(TAG_USSD_SERVICE_OP, 1, value, "ussd_service_op");
    }

    public int getCallbackNumPresInd() {
        return getOptionalInt(TAG_CALLBACK_NUM_PRES_IND);
    }

    public void setCallbackNumPresInd(byte value) throws SmppProtocolException {
        // The parameter is a byte, and value & 0xFF turns the signed byte into 0..255 before it
        // reaches setOptionalInt. For example, (byte) 0x81, which Java holds as -127, is passed as
        // 129.
        setOptionalInt(TAG_CALLBACK_NUM_PRES_IND, 1, value & 0xFF, "callback_num_pres_ind");
    }

    public int getMsMsgWaitFacilities() {
        return getOptionalInt(TAG_MS_MSG_WAIT_FACILITIES);
    }

    public void setMsMsgWaitFacilities(byte value) throws SmppProtocolException {
        // Uses the same unsigned conversion as setCallbackNumPresInd, so a bitmask with its high
        // bit set is not handed on as a negative int.
        setOptionalInt(TAG_MS_MSG_WAIT_FACILITIES, 1, value & 0xFF, "ms_msg_wait_facilities");
    }

    public byte[] getMessagePayload() {
        return getOptionalBytes(TAG_MESSAGE_PAYLOAD);
    }

    public void setMessagePayload(byte[] value) throws SmppProtocolException {
        // Lengths 0 to 65535 are allowed. An empty payload is accepted, and 65535 is the largest
        // length a 16-bit TLV length field can express.
        setOptionalBytes(TAG_MESSAGE_PAYLOAD, value, 0, 65535, "message_payload");
    }

    public byte[] getCallbackNum() {
        return getOptionalBytes(TAG_CALLBACK_NUM);
    }

    public void setCallbackNum(byte[] value) throws SmppProtocolException {
        // Only arrays of 4 through 19 bytes fit these bounds; for example, a 3-byte array is below
        // the minimum passed.
        setOptionalBytes(TAG_CALLBACK_NUM, value, 4, 19, "callback_num");
    }

    public byte[] getCallbackNumAtag() {
        return getOptionalBytes(TAG_CALLBACK_NUM_ATAG);
    }

    public void setCallbackNumAtag(byte[] value) throws SmppProtocolException {
        // The bounds passed for callback_num_atag are 2 to 65 bytes.
        setOptionalBytes(TAG_CALLBACK_NUM_ATAG, value, 2, 65, "callback_num_atag");
    }

    public byte[] getSourceSubaddress() {
        return getOptionalBytes(TAG_SOURCE_SUBADDRESS);
    }

    public void setSourceSubaddress(byte[] value) throws SmppProtocolException {
        // source_subaddress and dest_subaddress pass the same 2 to 23 byte bounds.
        setOptionalBytes(TAG_SOURCE_SUBADDRESS, value, 2, 23, "source_subaddress");
    }

    public byte[] getDestSubaddress() {
        return getOptionalBytes(TAG_DEST_SUBADDRESS);
    }

    public void setDestSubaddress(byte[] value) throws SmppProtocolException {
        setOptionalBytes(TAG_DEST_SUBADDRESS, value, 2, 23, "dest_subaddress");
    }

    public byte[] getItsSessionInfo() {
        return getOptionalBytes(TAG_ITS_SESSION_INFO);
    }

    public void setItsSessionInfo(byte[] value) throws SmppProtocolException {
        // Both bounds are 2, so its_session_info must be exactly two bytes.
        setOptionalBytes(TAG_ITS_SESSION_INFO, value, 2, 2, "its_session_info");
    }

    public void setAlertOnMessageDelivery() throws SmppProtocolException {
        // Only the tag and the name are passed, because alert_on_message_delivery carries no value
        // part in SMPP 3.4; its presence is the whole signal.
        setOptionalFlag(TAG_ALERT_ON_MESSAGE_DELIVERY, "alert_on_message_delivery");
    }
}
