/*
 * Reads and writes a TON/NPI/address triple. The address's length check is delegated to
 * SmppV4VariableLengthCString. Encoding builds the bytes in a scratch buffer and copies them to
 * the target only when every part has succeeded.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.SMPPDecodingException;
import network365.agora.connector.smsc.smpp.SMPPEncodingException;

/**
 * An SMPP V4 SME address: a TON byte, an NPI byte and the address as a C-string of at most 64
 * characters.
 */
public class SmppV4SmeAddress {

    /** The longest address, in characters. */
    static final int MAX_ADDRESS_LENGTH = 64;

    /**
     * TON and NPI are each sent as one unsigned byte, so encode accepts only 0 to 255.
     */
    private int ton;
    private int npi;
    private String address = "";

    public SmppV4SmeAddress() {
    }

    public SmppV4SmeAddress(int ton, int npi, String address) {
        this.ton = ton;
        this.npi = npi;
        this.address = address;
    }

    public int getTon() {
        return ton;
    }

    public void setTon(int ton) {
        this.ton = ton;
    }

    public int getNpi() {
        return npi;
    }

    public void setNpi(int npi) {
        this.npi = npi;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void encode(SmppByteBuffer buffer) throws SMPPEncodingException {
        if (ton < 0 || ton > 0xFF || npi < 0 || npi > 0xFF) {
            throw new SMPPEncodingException("Invalid TON " + ton + " or NPI " + npi);
        }
        // The scratch buffer means a rejected address (more than 64 characters) throws before
        // anything is appended to the caller's buffer.
        SmppByteBuffer bytes = new SmppByteBuffer();
        bytes.appendUnsignedByte(ton);
        bytes.appendUnsignedByte(npi);
        // The limit passed counts the NUL terminator: 64 characters plus NUL is 65 and passes,
        // while a 65-character address is rejected.
        new SmppV4VariableLengthCString(MAX_ADDRESS_LENGTH + 1, address).encode(bytes);
        buffer.appendByteBuffer(bytes);
    }

    public void decode(SmppByteBuffer buffer) throws SMPPDecodingException {
        try {
            // ton and npi are replaced before the address is read, so if the address then fails to
            // decode, the object holds the new TON/NPI with the old address.
            ton = buffer.extractUnsignedByte();
            npi = buffer.extractUnsignedByte();
        } catch (SmppNotEnoughDataException e) {
            throw new SMPPDecodingException("SME address is cut short");
        }
        SmppV4VariableLengthCString field = new SmppV4VariableLengthCString(MAX_ADDRESS_LENGTH + 1);
        field.decode(buffer);
        address = field.getValue();
    }
}
