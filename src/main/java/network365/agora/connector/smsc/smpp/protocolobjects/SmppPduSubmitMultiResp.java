package network365.agora.connector.smsc.smpp.protocolobjects;

import java.util.ArrayList;
import java.util.List;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP submit_multi_resp PDU: the message_id and the destinations the SMSC could not take
 * (up to 254, each with its error status).
 */
public class SmppPduSubmitMultiResp extends SmppPdu {

    private static final int MAX_DESTINATIONS = 254;

    private String messageId = "";

    /** One destination the SMSC refused, with its error status. */
    private static class UnsuccessfulDelivery {
        final byte ton;
        final byte npi;
        final String addr;
        final int errorStatus;

        UnsuccessfulDelivery(byte ton, byte npi, String addr, int errorStatus) {
            this.ton = ton;
            this.npi = npi;
            this.addr = addr;
            this.errorStatus = errorStatus;
        }
    }

    /** The UnsuccessfulDeliveries, in order. */
    private List unsuccessful = new ArrayList();

    public SmppPduSubmitMultiResp(ConnectionContext connectionContext) {
        super(connectionContext, 0x80000021);
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) throws SmppProtocolException {
        this.messageId = checkMessageId(messageId);
    }

    /**
     * Adds a destination the message could not be submitted to.
     */
    public void addUnsuccessfulDelivery(byte ton, byte npi, String addr, int errorStatus)
            throws SmppProtocolException {
        checkString(addr, 20, ESME_RINVDSTADR, "destination_addr");
        if (unsuccessful.size() >= MAX_DESTINATIONS) {
            throw new SmppProtocolException(ESME_RINVNUMDESTS, "Too many destinations");
        }
        unsuccessful.add(new UnsuccessfulDelivery(ton, npi, addr, errorStatus));
    }

    public int getNumberOfUnsuccessfulDeliveries() {
        return unsuccessful.size();
    }

    /**
     * @return the address of the index-th destination the message could not be submitted to.
     */
    public String getUnsuccessfulDeliveryAddr(int index) {
        return ((UnsuccessfulDelivery) unsuccessful.get(index)).addr;
    }

    protected void encodeBody(SmppByteBuffer body) {
        body.appendCString(messageId);
        body.appendUnsignedByte(unsuccessful.size());
        for (int i = 0; i < unsuccessful.size(); i++) {
            UnsuccessfulDelivery entry = (UnsuccessfulDelivery) unsuccessful.get(i);
            body.appendByte(entry.ton);
            body.appendByte(entry.npi);
            body.appendCString(entry.addr);
            body.appendInt(entry.errorStatus);
        }
    }

    protected void decodeBody(SmppByteBuffer body) throws SmppProtocolException {
        messageId = body.extractCString();
        unsuccessful = new ArrayList();
        int count = body.extractUnsignedByte();
        for (int i = 0; i < count; i++) {
            byte ton = body.extractByte();
            byte npi = body.extractByte();
            String addr = body.extractCString();
            unsuccessful.add(new UnsuccessfulDelivery(ton, npi, addr, body.extractInt()));
        }
    }
}
