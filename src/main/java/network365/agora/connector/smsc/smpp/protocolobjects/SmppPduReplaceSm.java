/*
 * Encodes and decodes replace_sm, which identifies an existing message by message_id and source
 * address and carries new delivery settings and content. encodeBody writes, and decodeBody reads,
 * the fields in one fixed order that both methods must keep. The short message is held in a
 * private array that the setter and getter both clone, so callers never share the stored bytes.
 * Decoding stores the array that extractShortMessage returns. createResponse pairs the request
 * with SmppPduReplaceSmResp.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP replace_sm PDU: message_id, the source address, the new schedule and validity times,
 * registered_delivery, sm_default_msg_id and the new short message.
 */
public class SmppPduReplaceSm extends SmppPdu {

    private String messageId = "";
    private byte sourceAddrTon;
    private byte sourceAddrNpi;
    private String sourceAddr = "";
    private String scheduleDeliveryTime = "";
    private String validityPeriod = "";
    private byte registeredDelivery;
    private int smDefaultMessageId;
    /**
     * Starts empty, so an unset message encodes as a zero length byte followed by no data.
     */
    private byte[] shortMessage = new byte[0];

    public SmppPduReplaceSm(ConnectionContext connectionContext) {
        super(connectionContext, 0x00000007);
    }

    protected SmppPdu createResponse() {
        return new SmppPduReplaceSmResp(connectionContext);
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
        this.sourceAddr = checkString(sourceAddr, 20, ESME_RINVSRCADR, "source_addr");
    }

    public String getScheduleDeliveryTime() {
        return scheduleDeliveryTime;
    }

    public void setScheduleDeliveryTime(String time) throws SmppProtocolException {
        // checkTime is applied to both times, with ESME_RINVSCHED for the schedule time and
        // ESME_RINVEXPIRY for the validity period; both default to empty strings.
        this.scheduleDeliveryTime = checkTime(time, ESME_RINVSCHED, "schedule_delivery_time");
    }

    public String getValidityPeriod() {
        return validityPeriod;
    }

    public void setValidityPeriod(String period) throws SmppProtocolException {
        this.validityPeriod = checkTime(period, ESME_RINVEXPIRY, "validity_period");
    }

    public byte getRegisteredDelivery() {
        return registeredDelivery;
    }

    public void setRegisteredDelivery(byte registeredDelivery) throws SmppProtocolException {
        this.registeredDelivery = registeredDelivery;
    }

    public int getSmDefaultMessageId() {
        return smDefaultMessageId;
    }

    public void setSmDefaultMessageId(int id) throws SmppProtocolException {
        // Held as int and passed through checkUnsignedByte, so that it fits the single unsigned
        // byte that encodeBody writes.
        this.smDefaultMessageId = checkUnsignedByte(id, ESME_RINVOPTPARAMVAL, "sm_default_msg_id");
    }

    public byte[] getShortMessage() {
        // Returns a clone, so changing the returned array leaves the stored message unchanged.
        return (byte[]) shortMessage.clone();
    }

    public void setShortMessage(byte[] shortMessage) throws SmppProtocolException {
        // checkShortMessage runs before cloning. The clone detaches the stored array from the
        // caller's, so later edits to the argument do not change what gets encoded.
        this.shortMessage = (byte[]) checkShortMessage(shortMessage).clone();
    }

    protected void encodeBody(SmppByteBuffer body) {
        body.appendCString(messageId);
        body.appendByte(sourceAddrTon);
        body.appendByte(sourceAddrNpi);
        body.appendCString(sourceAddr);
        body.appendCString(scheduleDeliveryTime);
        body.appendCString(validityPeriod);
        body.appendByte(registeredDelivery);
        body.appendUnsignedByte(smDefaultMessageId);
        // sm_length is written as one unsigned byte taken from the array length, directly before
        // the bytes it counts. For example, a 160-byte message writes 160 and then the 160 bytes.
        body.appendUnsignedByte(shortMessage.length);
        body.appendBytes(shortMessage);
    }

    protected void decodeBody(SmppByteBuffer body) throws SmppProtocolException {
        messageId = body.extractCString();
        sourceAddrTon = body.extractByte();
        sourceAddrNpi = body.extractByte();
        sourceAddr = body.extractCString();
        scheduleDeliveryTime = body.extractCString();
        validityPeriod = body.extractCString();
        registeredDelivery = body.extractByte();
        smDefaultMessageId = body.extractUnsignedByte();
        // The short message is read last, matching its position after sm_default_msg_id in
        // encodeBody.
        shortMessage = extractShortMessage(body);
    }
}
