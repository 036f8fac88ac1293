/*
 * Holds the parts that deliver_sm and delivery_receipt share, together with the helpers that code
 * them. Each subclass builds its body as encodeAddresses, then its own fields, then encodeContent,
 * and decodes in the same order. The addresses live in two SmppV4SmeAddress objects that the
 * address getters and setters reach into. Decoding replaces those objects rather than updating
 * them.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The fields shared by the SMPP V4 PDUs the SMSC delivers, deliver_sm and delivery_receipt: the
 * source and destination addresses, which open the body, and data_coding and the short message
 * (with its 2-byte sm_length), which close it.
 */
public abstract class SmppV4PduDelivery extends SmppV4Pdu {

    private SmppV4SmeAddress source = new SmppV4SmeAddress();
    private SmppV4SmeAddress destination = new SmppV4SmeAddress();
    private int dataCoding;
    /**
     * This is never null: it starts empty and setShortMessage keeps it non-null.
     */
    private byte[] shortMessage = new byte[0];

    protected SmppV4PduDelivery(ConnectionContext connectionContext, int id) {
        super(connectionContext, id);
    }

    public int getSourceAddrTon() {
        return source.getTon();
    }

    public void setSourceAddrTon(int ton) {
        source.setTon(ton);
    }

    public int getSourceAddrNpi() {
        return source.getNpi();
    }

    public void setSourceAddrNpi(int npi) {
        source.setNpi(npi);
    }

    public String getSourceAddr() {
        return source.getAddress();
    }

    public void setSourceAddr(String address) {
        source.setAddress(address);
    }

    public int getDestAddrTon() {
        return destination.getTon();
    }

    public void setDestAddrTon(int ton) {
        destination.setTon(ton);
    }

    public int getDestAddrNpi() {
        return destination.getNpi();
    }

    public void setDestAddrNpi(int npi) {
        destination.setNpi(npi);
    }

    public String getDestinationAddr() {
        return destination.getAddress();
    }

    public void setDestinationAddr(String address) {
        destination.setAddress(address);
    }

    public int getDataCoding() {
        return dataCoding;
    }

    public void setDataCoding(int dataCoding) {
        this.dataCoding = dataCoding;
    }

    /**
     * @return the short message, never null.
     */
    public byte[] getShortMessage() {
        return shortMessage;
    }

    public void setShortMessage(byte[] shortMessage) {
        this.shortMessage = shortMessage == null ? new byte[0] : shortMessage;
    }

    /**
     * Derived from the array rather than stored, so it cannot disagree with the message; a
     * 160-byte message gives 160.
     */
    public int getSmLength() {
        return shortMessage.length;
    }

    protected void encodeAddresses(SmppByteBuffer body) throws SmppProtocolException {
        // Source is written first, then destination. Each gets its own TON, NPI and address error
        // statuses.
        appendAddress(body, source, V4_RINVSRCTON, V4_RINVSRCNPI, V4_RINVSRCADR);
        appendAddress(body, destination, V4_RINVDSTTON, V4_RINVDSTNPI, V4_RINVDSTADR);
    }

    protected void decodeAddresses(SmppByteBuffer body) throws SmppProtocolException {
        // Assigns new address objects, so a reference held to the old ones is not updated.
        source = extractAddress(body, V4_RINVSRCTON, V4_RINVSRCNPI);
        destination = extractAddress(body, V4_RINVDSTTON, V4_RINVDSTNPI);
    }

    protected void encodeContent(SmppByteBuffer body) throws SmppProtocolException {
        // data_coding is checked and written as one byte, and encodeShortMessage then writes the
        // 2-byte length and the bytes.
        body.appendUnsignedByte(checkDataCoding(dataCoding));
        encodeShortMessage(body, shortMessage);
    }

    protected void decodeContent(SmppByteBuffer body) throws SmppProtocolException {
        dataCoding = checkDataCoding(body.extractUnsignedByte());
        // decodeShortMessage reads what encodeShortMessage wrote, so the subclasses call this as
        // the last decoding step.
        shortMessage = decodeShortMessage(body);
    }
}
