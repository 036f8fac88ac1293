package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP deliver_sm PDU. Besides the submit_sm fields it carries, under SMPP 3.4, the receipt
 * parameters receipted_message_id, message_state and network_error_code.
 */
public class SmppPduDeliverSm extends SmppPduSingleShortMessage {

    private static final int TAG_RECEIPTED_MESSAGE_ID = 0x001E;
    private static final int TAG_NETWORK_ERROR_CODE = 0x0423;
    private static final int TAG_MESSAGE_STATE = 0x0427;

    public SmppPduDeliverSm(ConnectionContext connectionContext) {
        super(connectionContext, 0x00000005);
    }

    protected SmppPdu createResponse() {
        return new SmppPduDeliverSmResp(connectionContext);
    }

    /**
     * @return the receipted message id, or null if absent.
     */
    public String getReceiptedMessageId() {
        return getOptionalString(TAG_RECEIPTED_MESSAGE_ID);
    }

    public void setReceiptedMessageId(String id) throws SmppProtocolException {
        setOptionalString(TAG_RECEIPTED_MESSAGE_ID, id, 64, "receipted_message_id");
    }

    /**
     * @return the message state, or -1 if absent.
     */
    public int getMessageState() {
        return getOptionalInt(TAG_MESSAGE_STATE);
    }

    public void setMessageState(int state) throws SmppProtocolException {
        setOptionalInt(TAG_MESSAGE_STATE, 1, state, "message_state");
    }

    /**
     * @return the 3-byte network error code, or null if absent.
     */
    public byte[] getNetworkErrorCode() {
        return getOptionalBytes(TAG_NETWORK_ERROR_CODE);
    }

    public void setNetworkErrorCode(byte[] code) throws SmppProtocolException {
        setOptionalBytes(TAG_NETWORK_ERROR_CODE, code, 3, 3, "network_error_code");
    }
}
