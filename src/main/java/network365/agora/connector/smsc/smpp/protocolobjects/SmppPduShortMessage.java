/*
 * Holds the mandatory fields common to the short-message PDUs and writes and reads them in one
 * fixed wire order. Setters check string, time and unsigned-byte fields through inherited helpers,
 * each with its own command status, and store byte fields as given. encodeBody and decodeBody walk
 * the same sequence and leave the destination slot to the subclass through encodeDestination and
 * decodeDestination, so a subclass supplies only that middle part and its command id.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The mandatory body shared by submit_sm, deliver_sm and submit_multi: service_type, the source
 * address, the destination part (written by the subclass), esm_class, protocol_id,
 * priority_flag, schedule_delivery_time, validity_period, registered_delivery,
 * replace_if_present_flag, data_coding, sm_default_msg_id and the short message.
 */
public abstract class SmppPduShortMessage extends SmppPduMessage {

    /**
     * Strings start as "" and the message as an empty array, so a PDU encoded without calling the
     * setters writes empty C-strings and a zero sm_length.
     */
    private String serviceType = "";
    private byte sourceAddrTon;
    private byte sourceAddrNpi;
    private String sourceAddr = "";
    private byte esmClass;
    private byte protocolId;
    /**
     * Kept as an int and written with appendUnsignedByte; replaceIfPresentFlag and
     * smDefaultMessageId are handled the same way, and decodeBody reads all three back with
     * extractUnsignedByte.
     */
    private int priorityFlag;
    private String scheduleDeliveryTime = "";
    private String validityPeriod = "";
    private byte registeredDelivery;
    private int replaceIfPresentFlag;
    private byte dataCoding;
    private int smDefaultMessageId;
    /**
     * The setter stores a copy and the getter returns a copy, so a caller that changes its array
     * afterwards does not change what encodeBody writes.
     */
    private byte[] shortMessage = new byte[0];

    protected SmppPduShortMessage(ConnectionContext connectionContext, int id) {
        super(connectionContext, id);
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) throws SmppProtocolException {
        // checkString is given the limit 5 and ESME_RINVSERTYP, the status a caller sees in the
        // SmppProtocolException when the value is refused.
        this.serviceType = checkString(serviceType, 5, ESME_RINVSERTYP, "service_type");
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

    public byte getEsmClass() {
        return esmClass;
    }

    public void setEsmClass(byte esmClass) throws SmppProtocolException {
        this.esmClass = esmClass;
    }

    public byte getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(byte protocolId) throws SmppProtocolException {
        this.protocolId = protocolId;
    }

    public int getPriorityFlag() {
        return priorityFlag;
    }

    public void setPriorityFlag(int priorityFlag) throws SmppProtocolException {
        this.priorityFlag = checkUnsignedByte(priorityFlag, ESME_RINVPRTFLG, "priority_flag");
    }

    public String getScheduleDeliveryTime() {
        return scheduleDeliveryTime;
    }

    public void setScheduleDeliveryTime(String time) throws SmppProtocolException {
        // Both time fields go through checkTime but report different statuses, ESME_RINVSCHED here
        // and ESME_RINVEXPIRY for validity_period, so a caller can tell which one was refused.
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

    public int getReplaceIfPresentFlag() {
        return replaceIfPresentFlag;
    }

    public void setReplaceIfPresentFlag(int flag) throws SmppProtocolException {
        this.replaceIfPresentFlag = checkUnsignedByte(flag, ESME_RINVOPTPARAMVAL,
                "replace_if_present_flag");
    }

    public byte getDataCoding() {
        return dataCoding;
    }

    public void setDataCoding(byte dataCoding) throws SmppProtocolException {
        this.dataCoding = dataCoding;
    }

    public int getSmDefaultMessageId() {
        return smDefaultMessageId;
    }

    public void setSmDefaultMessageId(int id) throws SmppProtocolException {
        this.smDefaultMessageId = checkUnsignedByte(id, ESME_RINVOPTPARAMVAL, "sm_default_msg_id");
    }

    public byte[] getShortMessage() {
        return (byte[]) shortMessage.clone();
    }

    public void setShortMessage(byte[] shortMessage) throws SmppProtocolException {
        this.shortMessage = (byte[]) checkShortMessage(shortMessage).clone();
    }

    /**
     * Appends the destination part that lies between the source address and esm_class.
     */
    protected abstract void encodeDestination(SmppByteBuffer body) throws SmppProtocolException;

    protected abstract void decodeDestination(SmppByteBuffer body) throws SmppProtocolException;

    /**
     * The order here must match decodeBody exactly, because the receiver reads the fields by
     * position.
     */
    protected void encodeBody(SmppByteBuffer body) throws SmppProtocolException {
        body.appendCString(serviceType);
        body.appendByte(sourceAddrTon);
        body.appendByte(sourceAddrNpi);
        body.appendCString(sourceAddr);
        // The destination part sits between source_addr and esm_class: for one destination it is a
        // TON, an NPI and a C-string; for submit_multi it is a count and a list.
        encodeDestination(body);
        body.appendByte(esmClass);
        body.appendByte(protocolId);
        body.appendUnsignedByte(priorityFlag);
        body.appendCString(scheduleDeliveryTime);
        body.appendCString(validityPeriod);
        body.appendByte(registeredDelivery);
        body.appendUnsignedByte(replaceIfPresentFlag);
        body.appendByte(dataCoding);
        body.appendUnsignedByte(smDefaultMessageId);
        // sm_length is the array length written as one unsigned byte just before the bytes
        // themselves; a 5-byte message gives 0x05 and then those 5 bytes.
        body.appendUnsignedByte(shortMessage.length);
        body.appendBytes(shortMessage);
    }

    /**
     * Values are assigned straight to the fields without going through the setters, so decoded
     * values skip the setters' checks.
     */
    protected void decodeBody(SmppByteBuffer body) throws SmppProtocolException {
        serviceType = body.extractCString();
        sourceAddrTon = body.extractByte();
        sourceAddrNpi = body.extractByte();
        sourceAddr = body.extractCString();
        decodeDestination(body);
        esmClass = body.extractByte();
        protocolId = body.extractByte();
        priorityFlag = body.extractUnsignedByte();
        scheduleDeliveryTime = body.extractCString();
        validityPeriod = body.extractCString();
        registeredDelivery = body.extractByte();
        replaceIfPresentFlag = body.extractUnsignedByte();
        dataCoding = body.extractByte();
        smDefaultMessageId = body.extractUnsignedByte();
        // The array from extractShortMessage is stored as it is, without the copy that
        // setShortMessage makes.
        shortMessage = extractShortMessage(body);
    }
}
