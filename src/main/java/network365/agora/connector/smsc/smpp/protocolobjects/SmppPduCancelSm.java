/*
 * Models cancel_sm, which identifies a message by message_id and its source and destination
 * addresses, and answers with the header-only SmppPduCancelSmResp. No setter requires SMPP 3.4, so
 * the PDU works under both versions. Only the message_id limit depends on the version. encodeBody
 * and decodeBody walk the same eight fields in the same order.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP cancel_sm PDU: service_type, message_id, and the source and destination addresses.
 */
public class SmppPduCancelSm extends SmppPdu {

    private String serviceType = "";
    private String messageId = "";
    private byte sourceAddrTon;
    private byte sourceAddrNpi;
    private String sourceAddr = "";
    private byte destAddrTon;
    private byte destAddrNpi;
    private String destinationAddr = "";

    public SmppPduCancelSm(ConnectionContext connectionContext) {
        super(connectionContext, 0x00000008);
    }

    protected SmppPdu createResponse() {
        return new SmppPduCancelSmResp(connectionContext);
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) throws SmppProtocolException {
        this.serviceType = checkString(serviceType, 5, ESME_RINVSERTYP, "service_type");
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) throws SmppProtocolException {
        // The limit depends on the connection: 8 characters under SMPP 3.3 and 64 under 3.4. For
        // example, a 10-character id on a 3.3 connection throws ESME_RINVMSGID.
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
        // Addresses here are capped at 20 characters, while data_sm and alert_notification allow
        // 64. Null or longer input throws ESME_RINVSRCADR and leaves the field unchanged.
        this.sourceAddr = checkString(sourceAddr, 20, ESME_RINVSRCADR, "source_addr");
    }

    public byte getDestAddrTon() {
        return destAddrTon;
    }

    public void setDestAddrTon(byte destAddrTon) throws SmppProtocolException {
        this.destAddrTon = destAddrTon;
    }

    public byte getDestAddrNpi() {
        return destAddrNpi;
    }

    public void setDestAddrNpi(byte destAddrNpi) throws SmppProtocolException {
        this.destAddrNpi = destAddrNpi;
    }

    public String getDestinationAddr() {
        return destinationAddr;
    }

    public void setDestinationAddr(String destinationAddr) throws SmppProtocolException {
        // The same 20-character cap applies, reported as ESME_RINVDSTADR.
        this.destinationAddr = checkString(destinationAddr, 20, ESME_RINVDSTADR, "destination_addr");
    }

    protected void encodeBody(SmppByteBuffer body) {
        // This order must match decodeBody. The strings are NUL-terminated, and TON and NPI take
        // one byte each.
        body.appendCString(serviceType);
        body.appendCString(messageId);
        body.appendByte(sourceAddrTon);
        body.appendByte(sourceAddrNpi);
        body.appendCString(sourceAddr);
        body.appendByte(destAddrTon);
        body.appendByte(destAddrNpi);
        body.appendCString(destinationAddr);
    }

    protected void decodeBody(SmppByteBuffer body) throws SmppProtocolException {
        // Values are read without the setters' limits. On a 3.3 connection, SmppPdu.decode logs
        // and drops any bytes left after destination_addr.
        serviceType = body.extractCString();
        messageId = body.extractCString();
        sourceAddrTon = body.extractByte();
        sourceAddrNpi = body.extractByte();
        sourceAddr = body.extractCString();
        destAddrTon = body.extractByte();
        destAddrNpi = body.extractByte();
        destinationAddr = body.extractCString();
    }
}
