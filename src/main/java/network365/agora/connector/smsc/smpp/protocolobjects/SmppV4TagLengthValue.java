/*
 * Reads and writes one TLV field. Both the tag and the length are unsigned shorts, so encode
 * rejects anything that will not fit in 16 bits. On decode, the tag and value change only after
 * the whole field has been read.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.SMPPDecodingException;
import network365.agora.connector.smsc.smpp.SMPPEncodingException;

/**
 * An SMPP V4 tag-length-value field: a 2-byte tag, a 2-byte length and that many value bytes.
 */
public class SmppV4TagLengthValue {

    private int tag;
    /**
     * An empty array by default, so encode writes a zero length instead of failing on null.
     */
    private byte[] value = new byte[0];

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    public void encode(SmppByteBuffer buffer) throws SMPPEncodingException {
        if (tag < 0 || tag > 0xFFFF) {
            throw new SMPPEncodingException("Invalid tag " + tag);
        }
        // The length is sent as an unsigned short, so a value can be at most 65535 bytes.
        if (value.length > 0xFFFF) {
            throw new SMPPEncodingException("Value of " + value.length + " bytes is too long");
        }
        buffer.appendUnsignedShort(tag);
        buffer.appendUnsignedShort(value.length);
        buffer.appendBytes(value);
    }

    public void decode(SmppByteBuffer buffer) throws SMPPDecodingException {
        try {
            int newTag = buffer.extractUnsignedShort();
            // The length is read first and then that many bytes. For example, 00 05 00 02 AB CD
            // gives tag 5 and value {AB, CD}. Because tag is set last, a cut-short value leaves
            // both the tag and the value unchanged.
            value = buffer.extractBytes(buffer.extractUnsignedShort());
            tag = newTag;
        } catch (SmppNotEnoughDataException e) {
            throw new SMPPDecodingException("Tag-length-value field is cut short");
        }
    }
}
