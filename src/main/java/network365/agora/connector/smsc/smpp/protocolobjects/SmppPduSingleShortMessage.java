/*
 * Supplies the single-destination slot of the short-message body: dest_addr_ton, dest_addr_npi and
 * destination_addr, in that order, between source_addr and esm_class. Only the address is checked,
 * with the limit 20 and ESME_RINVDSTADR; the TON and NPI setters store any byte.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The short-message body with one destination address, as submit_sm and deliver_sm carry it.
 */
public abstract class SmppPduSingleShortMessage extends SmppPduShortMessage {

    private byte destAddrTon;
    private byte destAddrNpi;
    private String destinationAddr = "";

    protected SmppPduSingleShortMessage(ConnectionContext connectionContext, int id) {
        super(connectionContext, id);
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
        this.destinationAddr = checkString(destinationAddr, 20, ESME_RINVDSTADR, "destination_addr");
    }

    /**
     * This must mirror decodeDestination field for field, since the parent calls the two at the
     * same point in encodeBody and decodeBody.
     */
    protected void encodeDestination(SmppByteBuffer body) {
        body.appendByte(destAddrTon);
        body.appendByte(destAddrNpi);
        body.appendCString(destinationAddr);
    }

    protected void decodeDestination(SmppByteBuffer body) throws SmppProtocolException {
        destAddrTon = body.extractByte();
        destAddrNpi = body.extractByte();
        destinationAddr = body.extractCString();
    }
}
