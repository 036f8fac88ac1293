/*
 * Writes and reads a big-endian integer held in an int, 1, 2 or 4 bytes long, with the size fixed
 * by the subclass.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.SMPPDecodingException;
import network365.agora.connector.smsc.smpp.SMPPEncodingException;

/**
 * The base of the SMPP V4 integers: 1, 2 or 4 bytes, big-endian. The 1- and 2-byte forms are
 * unsigned; the 4-byte form keeps the 32-bit pattern of the int.
 */
abstract class SmppV4Integer {

    private final int size;
    private int value;

    SmppV4Integer(int size, int value) {
        this.size = size;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void encode(SmppByteBuffer buffer) throws SMPPEncodingException {
        // Only sizes below 4 are range-checked; size 1 accepts 0 to 255, because 1 << 8 is 256.
        if (size < 4 && (value < 0 || value >= 1 << (8 * size))) {
            throw new SMPPEncodingException("Value " + value + " does not fit in " + size
                    + " bytes");
        }
        // The most significant byte goes first: size 2 with 0x1234 writes 0x12, then 0x34, and
        // each cast keeps the low 8 bits.
        for (int i = size - 1; i >= 0; i--) {
            buffer.appendByte((byte) (value >> (8 * i)));
        }
    }

    public void decode(SmppByteBuffer buffer) throws SMPPDecodingException {
        byte[] bytes;
        try {
            bytes = buffer.extractBytes(size);
        } catch (SmppNotEnoughDataException e) {
            throw new SMPPDecodingException("Integer of " + size + " bytes is cut short");
        }
        value = 0;
        for (int i = 0; i < size; i++) {
            // Masking with 0xFF stops sign extension, so at size 2 the bytes 0xFF 0xFE give 65534,
            // while four 0xFF bytes give -1.
            value = (value << 8) | (bytes[i] & 0xFF);
        }
    }
}
