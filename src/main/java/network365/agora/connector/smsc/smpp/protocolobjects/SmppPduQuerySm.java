/*
 * Builds and parses query_sm, which names a submitted message by message_id together with the
 * source address it came from. encodeBody and decodeBody walk the same field order: message_id,
 * TON, NPI, then source_addr. Any new field must be added at the same position in both.
 * createResponse pairs the request with SmppPduQuerySmResp.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP query_sm PDU: message_id and the source address.
 */
public class SmppPduQuerySm extends SmppPdu {

    private String messageId = "";
    /**
     * TON and NPI are stored as raw bytes that default to 0, and their setters accept any value.
     */
    private byte sourceAddrTon;
    private byte sourceAddrNpi;
    private String sourceAddr = "";

    public SmppPduQuerySm(ConnectionContext connectionContext) {
        super(connectionContext, 0x00000003);
    }

    protected SmppPdu createResponse() {
        return new SmppPduQuerySmResp(connectionContext);
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) throws SmppProtocolException {
        this.messageId = checkMessageId(messageId);
    }

    public byte getSourceAddrTon() {
        return sourceAddrTon;
    }

    public void setSourceAddrTon(byte sourceAddrTon) throws SmppProtocolException {
        this.sourceAddrTon = sourceAddrTon;
    }

    public byte getSourceAddrNpi() {
        return sourceAddrNpi;
    }

    public void setSourceAddrNpi(byte sourceAddrNpi) throws SmppProtocolException {
        this.sourceAddrNpi = sourceAddrNpi;
    }

    public String getSourceAddr() {
        return sourceAddr;
    }

    public void setSourceAddr(String sourceAddr) throws SmppProtocolException {
        // Passes a length limit of 20 with ESME_RINVSRCADR as the error code.
        this.sourceAddr = checkString(sourceAddr, 20, ESME_RINVSRCADR, "source_addr");
    }

    protected void encodeBody(SmppByteBuffer body) {
        body.appendCString(messageId);
        body.appendByte(sourceAddrTon);
        body.appendByte(sourceAddrNpi);
        body.appendCString(sourceAddr);
    }

    protected void decodeBody(SmppByteBuffer body) throws SmppProtocolException {
        // Decoding assigns every field directly, so none of the setter checks run on received
        // values.
        messageId = body.extractCString();
        sourceAddrTon = body.extractByte();
        sourceAddrNpi = body.extractByte();
        sourceAddr = body.extractCString();
    }
}
