/*
 * Builds and parses submit_multi, the parent's short-message body with a destination list in the
 * middle. addDestAddr appends entries in order, and the indexed getters read them back.
 * encodeDestination and decodeDestination turn the list into number_of_dests followed by a
 * dest_flag, TON, NPI and address for each entry. Only dest_flag 1 is written or accepted.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import java.util.ArrayList;
import java.util.List;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP submit_multi PDU: the submit_sm fields with a list of up to 254 SME destination
 * addresses (dest_flag 1) in place of the single destination.
 */
public class SmppPduSubmitMulti extends SmppPduShortMessage {

    private static final int MAX_DESTINATIONS = 254;
    private static final int DEST_FLAG_SME_ADDRESS = 1;

    /** One SME destination address. */
    private static class Destination {
        final byte ton;
        final byte npi;
        final String addr;

        Destination(byte ton, byte npi, String addr) {
            this.ton = ton;
            this.npi = npi;
            this.addr = addr;
        }
    }

    /** The Destinations, in order. */
    private List destinations = new ArrayList();

    public SmppPduSubmitMulti(ConnectionContext connectionContext) {
        super(connectionContext, 0x00000021);
    }

    protected SmppPdu createResponse() {
        return new SmppPduSubmitMultiResp(connectionContext);
    }

    /**
     * Adds an SME destination address.
     */
    public void addDestAddr(byte ton, byte npi, String addr) throws SmppProtocolException {
        // The address is checked before the count, so a bad address reports ESME_RINVDSTADR even
        // when the list is already full.
        checkString(addr, 20, ESME_RINVDSTADR, "destination_addr");
        // With 254 entries already held, the next call throws ESME_RINVNUMDESTS; encodeDestination
        // writes the count as one unsigned byte.
        if (destinations.size() >= MAX_DESTINATIONS) {
            throw new SmppProtocolException(ESME_RINVNUMDESTS, "Too many destinations");
        }
        destinations.add(new Destination(ton, npi, addr));
    }

    public int getNumberOfDests() {
        return destinations.size();
    }

    public byte getDestAddrTon(int index) {
        return destination(index).ton;
    }

    public byte getDestAddrNpi(int index) {
        return destination(index).npi;
    }

    public String getDestinationAddr(int index) {
        return destination(index).addr;
    }

    private Destination destination(int index) {
        // ArrayList.get throws IndexOutOfBoundsException for an index outside 0 to
        // getNumberOfDests() - 1.
        return (Destination) destinations.get(index);
    }

    protected void encodeDestination(SmppByteBuffer body) {
        body.appendUnsignedByte(destinations.size());
        for (int i = 0; i < destinations.size(); i++) {
            body.appendUnsignedByte(DEST_FLAG_SME_ADDRESS);
            body.appendByte(getDestAddrTon(i));
            body.appendByte(getDestAddrNpi(i));
            body.appendCString(getDestinationAddr(i));
        }
    }

    protected void decodeDestination(SmppByteBuffer body) throws SmppProtocolException {
        // A new list is made first, so decoding into a reused object replaces the earlier
        // destinations instead of adding to them.
        destinations = new ArrayList();
        int count = body.extractUnsignedByte();
        for (int i = 0; i < count; i++) {
            int flag = body.extractUnsignedByte();
            // Any flag other than 1 stops decoding with ESME_RINVDESTFLAG.
            if (flag != DEST_FLAG_SME_ADDRESS) {
                throw new SmppProtocolException(ESME_RINVDESTFLAG, "Unsupported dest_flag " + flag);
            }
            byte ton = body.extractByte();
            byte npi = body.extractByte();
            destinations.add(new Destination(ton, npi, body.extractCString()));
        }
    }
}
