/*
 * Models data_sm, whose mandatory body ends at data_coding with no short-message field, so the
 * base decode reads every later byte as a TLV. The mandatory setters and both body methods guard
 * with require34 and fail with ESME_RINVCMDID under SMPP 3.3. The TLV setters fail earlier, in the
 * base class, with ESME_ROPTPARNOTALLWD. TLVs sit in SmppPdu's insertion-ordered map, so they are
 * written in the order each tag was first set.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP 3.4 data_sm PDU: service_type, source and destination addresses (up to 64
 * characters), esm_class, registered_delivery and data_coding, with the optional parameters of
 * SmppPduMessage and those only data_sm carries. Every setter throws under SMPP 3.3; getters
 * return -1 or null for absent parameters.
 */
public class SmppPduDataSm extends SmppPduMessage {

    /**
     * Each setter below fixes the width used on the wire. The getters decode a value of whatever
     * length actually arrived.
     */
    private static final int TAG_DEST_NETWORK_TYPE = 0x0006;
    private static final int TAG_DEST_BEARER_TYPE = 0x0007;
    private static final int TAG_DEST_TELEMATICS_ID = 0x0008;
    private static final int TAG_SOURCE_NETWORK_TYPE = 0x000E;
    private static final int TAG_SOURCE_BEARER_TYPE = 0x000F;
    private static final int TAG_SOURCE_TELEMATICS_ID = 0x0010;
    private static final int TAG_QOS_TIME_TO_LIVE = 0x0017;
    private static final int TAG_RECEIPTED_MESSAGE_ID = 0x001E;
    private static final int TAG_SET_DPF = 0x0421;
    private static final int TAG_NETWORK_ERROR_CODE = 0x0423;
    private static final int TAG_MESSAGE_STATE = 0x0427;

    private String serviceType = "";
    private byte sourceAddrTon;
    private byte sourceAddrNpi;
    private String sourceAddr = "";
    private byte destAddrTon;
    private byte destAddrNpi;
    private String destinationAddr = "";
    private byte esmClass;
    private byte registeredDelivery;
    private byte dataCoding;

    public SmppPduDataSm(ConnectionContext connectionContext) {
        super(connectionContext, 0x00000103);
    }

    protected SmppPdu createResponse() {
        return new SmppPduDataSmResp(connectionContext);
    }

    private void require34() throws SmppProtocolException {
        // Each setter calls this guard before validating its value, so on a 3.3 connection even an
        // invalid value reports 0x03 rather than a field error.
        requireSmpp34(ESME_RINVCMDID, "data_sm");
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) throws SmppProtocolException {
        require34();
        this.serviceType = checkString(serviceType, 5, ESME_RINVSERTYP, "service_type");
    }

    public byte getSourceAddrTon() {
        return sourceAddrTon;
    }

    public void setSourceAddrTon(byte sourceAddrTon) throws SmppProtocolException {
        require34();
        this.sourceAddrTon = sourceAddrTon;
    }

    public byte getSourceAddrNpi() {
        return sourceAddrNpi;
    }

    public void setSourceAddrNpi(byte sourceAddrNpi) throws SmppProtocolException {
        require34();
        this.sourceAddrNpi = sourceAddrNpi;
    }

    public String getSourceAddr() {
        return sourceAddr;
    }

    public void setSourceAddr(String sourceAddr) throws SmppProtocolException {
        require34();
        // Here an address may have up to 64 characters, so a 65-character address throws
        // ESME_RINVSRCADR.
        this.sourceAddr = checkString(sourceAddr, 64, ESME_RINVSRCADR, "source_addr");
    }

    public byte getDestAddrTon() {
        return destAddrTon;
    }

    public void setDestAddrTon(byte destAddrTon) throws SmppProtocolException {
        require34();
        this.destAddrTon = destAddrTon;
    }

    public byte getDestAddrNpi() {
        return destAddrNpi;
    }

    public void setDestAddrNpi(byte destAddrNpi) throws SmppProtocolException {
        require34();
        this.destAddrNpi = destAddrNpi;
    }

    public String getDestinationAddr() {
        return destinationAddr;
    }

    public void setDestinationAddr(String destinationAddr) throws SmppProtocolException {
        require34();
        this.destinationAddr = checkString(destinationAddr, 64, ESME_RINVDSTADR, "destination_addr");
    }

    public byte getEsmClass() {
        return esmClass;
    }

    public void setEsmClass(byte esmClass) throws SmppProtocolException {
        require34();
        this.esmClass = esmClass;
    }

    public byte getRegisteredDelivery() {
        return registeredDelivery;
    }

    public void setRegisteredDelivery(byte registeredDelivery) throws SmppProtocolException {
        require34();
        this.registeredDelivery = registeredDelivery;
    }

    public byte getDataCoding() {
        return dataCoding;
    }

    public void setDataCoding(byte dataCoding) throws SmppProtocolException {
        require34();
        this.dataCoding = dataCoding;
    }

    public int getSourceNetworkType() {
        return getOptionalInt(TAG_SOURCE_NETWORK_TYPE);
    }

    public void setSourceNetworkType(int type) throws SmppProtocolException {
        // The value is one byte wide, so 0..255 is accepted. Because the getters use -1 to mean
        // absent, -1 itself cannot be set and throws ESME_RINVOPTPARAMVAL.
        setOptionalInt(TAG_SOURCE_NETWORK_TYPE, 1, type, "source_network_type");
    }

    public int getSourceBearerType() {
        return getOptionalInt(TAG_SOURCE_BEARER_TYPE);
    }

    public void setSourceBearerType(int type) throws SmppProtocolException {
        setOptionalInt(TAG_SOURCE_BEARER_TYPE, 1, type, "source_bearer_type");
    }

    public int getSourceTelematicsId() {
        return getOptionalInt(TAG_SOURCE_TELEMATICS_ID);
    }

    public void setSourceTelematicsId(int id) throws SmppProtocolException {
        // The value is two bytes wide, so 0..65535 is accepted. 65536 exceeds (1L << 16) - 1 and
        // throws ESME_RINVOPTPARAMVAL.
        setOptionalInt(TAG_SOURCE_TELEMATICS_ID, 2, id, "source_telematics_id");
    }

    public int getDestNetworkType() {
        return getOptionalInt(TAG_DEST_NETWORK_TYPE);
    }

    public void setDestNetworkType(int type) throws SmppProtocolException {
        setOptionalInt(TAG_DEST_NETWORK_TYPE, 1, type, "dest_network_type");
    }

    public int getDestBearerType() {
        return getOptionalInt(TAG_DEST_BEARER_TYPE);
    }

    public void setDestBearerType(int type) throws SmppProtocolException {
        setOptionalInt(TAG_DEST_BEARER_TYPE, 1, type, "dest_bearer_type");
    }

    public int getDestTelematicsId() {
        return getOptionalInt(TAG_DEST_TELEMATICS_ID);
    }

    public void setDestTelematicsId(int id) throws SmppProtocolException {
        setOptionalInt(TAG_DEST_TELEMATICS_ID, 2, id, "dest_telematics_id");
    }

    public long getQosTimeToLive() {
        // This returns a long because a four-byte value can exceed Integer.MAX_VALUE. -1 still
        // means the TLV is absent.
        return getOptionalLong(TAG_QOS_TIME_TO_LIVE);
    }

    public void setQosTimeToLive(long seconds) throws SmppProtocolException {
        // The value is four bytes, big-endian. For example, 3600 is stored as 00 00 0E 10 and read
        // back as 3600. The largest accepted value is 4294967295.
        setOptionalInt(TAG_QOS_TIME_TO_LIVE, 4, seconds, "qos_time_to_live");
    }

    public int getSetDpf() {
        return getOptionalInt(TAG_SET_DPF);
    }

    public void setSetDpf(int setDpf) throws SmppProtocolException {
        // set_dpf is sent as one byte, so 0..255 is accepted.
        setOptionalInt(TAG_SET_DPF, 1, setDpf, "set_dpf");
    }

    public String getReceiptedMessageId() {
        // One trailing NUL is stripped if present. The result is null when the TLV is absent or
        // its string cannot be read.
        return getOptionalString(TAG_RECEIPTED_MESSAGE_ID);
    }

    public void setReceiptedMessageId(String id) throws SmppProtocolException {
        // The limit is 64 characters. Because appendCString adds the NUL, the stored value is one
        // byte longer than the encoded string.
        setOptionalString(TAG_RECEIPTED_MESSAGE_ID, id, 64, "receipted_message_id");
    }

    public int getMessageState() {
        return getOptionalInt(TAG_MESSAGE_STATE);
    }

    public void setMessageState(int state) throws SmppProtocolException {
        setOptionalInt(TAG_MESSAGE_STATE, 1, state, "message_state");
    }

    public byte[] getNetworkErrorCode() {
        // The result is a copy, so changing the array leaves the stored parameter as it was.
        return getOptionalBytes(TAG_NETWORK_ERROR_CODE);
    }

    public void setNetworkErrorCode(byte[] code) throws SmppProtocolException {
        // The array must be exactly 3 bytes, since min and max are both 3. It is cloned before
        // storage, so the caller's later changes do not reach the PDU.
        setOptionalBytes(TAG_NETWORK_ERROR_CODE, code, 3, 3, "network_error_code");
    }

    protected void encodeBody(SmppByteBuffer body) throws SmppProtocolException {
        // This order must stay in step with decodeBody. No sm_length or short_message follows
        // data_coding.
        require34();
        body.appendCString(serviceType);
        body.appendByte(sourceAddrTon);
        body.appendByte(sourceAddrNpi);
        body.appendCString(sourceAddr);
        body.appendByte(destAddrTon);
        body.appendByte(destAddrNpi);
        body.appendCString(destinationAddr);
        body.appendByte(esmClass);
        body.appendByte(registeredDelivery);
        body.appendByte(dataCoding);
    }

    protected void decodeBody(SmppByteBuffer body) throws SmppProtocolException {
        // The fields are assigned directly, skipping the setters' length checks. The base decode
        // then parses all remaining bytes as TLVs and throws ESME_RINVOPTPARSTREAM on a truncated
        // one.
        require34();
        serviceType = body.extractCString();
        sourceAddrTon = body.extractByte();
        sourceAddrNpi = body.extractByte();
        sourceAddr = body.extractCString();
        destAddrTon = body.extractByte();
        destAddrNpi = body.extractByte();
        destinationAddr = body.extractCString();
        esmClass = body.extractByte();
        registeredDelivery = body.extractByte();
        dataCoding = body.extractByte();
    }
}
