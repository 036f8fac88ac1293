package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.SMPPDecodingException;
import network365.agora.connector.smsc.smpp.SMPPEncodingException;

/**
 * An SMPP V4 octet string: raw bytes with no terminator; its length comes from elsewhere in the
 * PDU.
 */
public class SmppV4OctetString {

    private byte[] value;

    public SmppV4OctetString() {
        this(new byte[0]);
    }

    public SmppV4OctetString(byte[] value) {
        this.value = value;
    }

    public byte[] getValue() {
        return value;
    }

    public void encode(SmppByteBuffer buffer) throws SMPPEncodingException {
        buffer.appendBytes(value);
    }

    /**
     * Reads length bytes.
     */
    public void decode(SmppByteBuffer buffer, int length) throws SMPPDecodingException {
        try {
            value = buffer.extractBytes(length);
        } catch (SmppNotEnoughDataException e) {
            throw new SMPPDecodingException("Octet string of " + length + " bytes is cut short");
        }
    }
}
