/*
 * Holds and serializes the SMPP 3.4 alert_notification, made of two addresses in the mandatory
 * body and one optional TLV. Mandatory setters, encodeBody and decodeBody all call require34, so
 * under SMPP 3.3 they throw ESME_RINVCMDID (0x03). The TLV setter fails earlier, in the base
 * class, with ESME_ROPTPARNOTALLWD (0xC1). There is no createResponse override, so
 * getResponseInstance throws for this PDU.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP 3.4 alert_notification PDU: the source address, the ESME address and the
 * ms_availability_status optional parameter. Every setter throws under SMPP 3.3. It has no
 * response.
 */
public class SmppPduAlertNotification extends SmppPdu {

    /**
     * This value lives in the base class's optional-parameter map, not in a field of this class.
     */
    private static final int TAG_MS_AVAILABILITY_STATUS = 0x0422;

    private byte sourceAddrTon;
    private byte sourceAddrNpi;
    private String sourceAddr = "";
    private byte esmeAddrTon;
    private byte esmeAddrNpi;
    private String esmeAddr = "";

    public SmppPduAlertNotification(ConnectionContext connectionContext) {
        super(connectionContext, 0x00000102);
    }

    /**
     * Every mutator and both body methods call this guard, so one check covers the whole command.
     */
    private void require34() throws SmppProtocolException {
        requireSmpp34(ESME_RINVCMDID, "alert_notification");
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
        // The limit is 64 characters, and null is rejected too. A bad value throws ESME_RINVSRCADR
        // before the assignment, so the old address stays.
        this.sourceAddr = checkString(sourceAddr, 64, ESME_RINVSRCADR, "source_addr");
    }

    public byte getEsmeAddrTon() {
        return esmeAddrTon;
    }

    public void setEsmeAddrTon(byte esmeAddrTon) throws SmppProtocolException {
        require34();
        this.esmeAddrTon = esmeAddrTon;
    }

    public byte getEsmeAddrNpi() {
        return esmeAddrNpi;
    }

    public void setEsmeAddrNpi(byte esmeAddrNpi) throws SmppProtocolException {
        require34();
        this.esmeAddrNpi = esmeAddrNpi;
    }

    public String getEsmeAddr() {
        return esmeAddr;
    }

    public void setEsmeAddr(String esmeAddr) throws SmppProtocolException {
        require34();
        this.esmeAddr = checkString(esmeAddr, 64, ESME_RINVDSTADR, "esme_addr");
    }

    /**
     * @return the MS availability status, or -1 if absent.
     */
    public int getMsAvailabilityStatus() {
        return getOptionalInt(TAG_MS_AVAILABILITY_STATUS);
    }

    public void setMsAvailabilityStatus(int status) throws SmppProtocolException {
        // The value is stored as one byte. For example, 255 becomes 0xFF, while 256 or -1 throws
        // ESME_RINVOPTPARAMVAL.
        setOptionalInt(TAG_MS_AVAILABILITY_STATUS, 1, status, "ms_availability_status");
    }

    protected void encodeBody(SmppByteBuffer body) throws SmppProtocolException {
        // decodeBody reads these fields in this exact order: TON, NPI and address, first for the
        // source and then for the ESME.
        require34();
        body.appendByte(sourceAddrTon);
        body.appendByte(sourceAddrNpi);
        body.appendCString(sourceAddr);
        body.appendByte(esmeAddrTon);
        body.appendByte(esmeAddrNpi);
        body.appendCString(esmeAddr);
    }

    protected void decodeBody(SmppByteBuffer body) throws SmppProtocolException {
        // This runs only under SMPP 3.4, so the base decode then parses any bytes left over as
        // TLVs.
        require34();
        sourceAddrTon = body.extractByte();
        sourceAddrNpi = body.extractByte();
        sourceAddr = body.extractCString();
        esmeAddrTon = body.extractByte();
        esmeAddrNpi = body.extractByte();
        esmeAddr = body.extractCString();
    }
}
