/*
 * Models the data_sm_resp reply. Only message_id travels in the body this class writes. The four
 * optional parameters have no fields here: each getter and setter reaches the base class's
 * tag-keyed helpers through the tag constants. The message_id setter, encodeBody and decodeBody
 * each call requireSmpp34 with ESME_RINVCMDID before touching message_id.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP 3.4 data_sm_resp PDU: the message_id and the optional parameters
 * delivery_failure_reason, network_error_code, additional_status_info_text and dpf_result.
 * Every setter throws under SMPP 3.3; getters return -1 or null for absent parameters.
 */
public class SmppPduDataSmResp extends SmppPdu {

    /**
     * SMPP 3.4 tag values for the optional parameters. Each getter and its setter pass the same
     * constant, so both address the same stored parameter.
     */
    private static final int TAG_ADDITIONAL_STATUS_INFO_TEXT = 0x001D;
    private static final int TAG_DPF_RESULT = 0x0420;
    private static final int TAG_NETWORK_ERROR_CODE = 0x0423;
    private static final int TAG_DELIVERY_FAILURE_REASON = 0x0425;

    /**
     * Defaults to empty, so encodeBody can still write a C-string when setMessageId was never
     * called.
     */
    private String messageId = "";

    public SmppPduDataSmResp(ConnectionContext connectionContext) {
        // 0x80000103 is the data_sm command id 0x00000103 with the SMPP response bit 0x80000000
        // set.
        super(connectionContext, 0x80000103);
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) throws SmppProtocolException {
        requireSmpp34(ESME_RINVCMDID, "data_sm_resp");
        this.messageId = checkMessageId(messageId);
    }

    public int getDeliveryFailureReason() {
        return getOptionalInt(TAG_DELIVERY_FAILURE_REASON);
    }

    public void setDeliveryFailureReason(int reason) throws SmppProtocolException {
        // The width 1 matches the one-octet size SMPP 3.4 gives delivery_failure_reason;
        // dpf_result below passes the same width.
        setOptionalInt(TAG_DELIVERY_FAILURE_REASON, 1, reason, "delivery_failure_reason");
    }

    public byte[] getNetworkErrorCode() {
        return getOptionalBytes(TAG_NETWORK_ERROR_CODE);
    }

    public void setNetworkErrorCode(byte[] code) throws SmppProtocolException {
        // Minimum and maximum are both 3, so only an array of exactly three bytes fits.
        setOptionalBytes(TAG_NETWORK_ERROR_CODE, code, 3, 3, "network_error_code");
    }

    public String getAdditionalStatusInfoText() {
        return getOptionalString(TAG_ADDITIONAL_STATUS_INFO_TEXT);
    }

    public void setAdditionalStatusInfoText(String text) throws SmppProtocolException {
        setOptionalString(TAG_ADDITIONAL_STATUS_INFO_TEXT, text, 255,
                "additional_status_info_text");
    }

    public int getDpfResult() {
        return getOptionalInt(TAG_DPF_RESULT);
    }

    public void setDpfResult(int result) throws SmppProtocolException {
        setOptionalInt(TAG_DPF_RESULT, 1, result, "dpf_result");
    }

    protected void encodeBody(SmppByteBuffer body) throws SmppProtocolException {
        // The check is repeated at encode time because a PDU can be encoded with its default empty
        // message_id without any setter having run.
        requireSmpp34(ESME_RINVCMDID, "data_sm_resp");
        body.appendCString(messageId);
    }

    protected void decodeBody(SmppByteBuffer body) throws SmppProtocolException {
        requireSmpp34(ESME_RINVCMDID, "data_sm_resp");
        // Assigned directly rather than through setMessageId, so checkMessageId is not applied to
        // ids received from the peer.
        messageId = body.extractCString();
    }
}
