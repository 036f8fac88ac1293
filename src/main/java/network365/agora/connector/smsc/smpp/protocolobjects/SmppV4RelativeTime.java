/*
 * Reads and writes a two-byte SMPP V4 relative time. The values are checked before any byte is
 * written. On decode, the fields change only once both bytes have been read and passed the checks.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.SMPPDecodingException;
import network365.agora.connector.smsc.smpp.SMPPEncodingException;

/**
 * An SMPP V4 relative time: one byte of units (0 minutes, 1 hours, 2 days, 3 weeks, 4 months,
 * 5 years) and one unsigned byte of offset in those units.
 */
public class SmppV4RelativeTime {

    /**
     * The highest unit code, years.
     */
    private static final int MAX_UNITS = 5;

    private int units;
    private int offset;

    public int getUnits() {
        return units;
    }

    public void setUnits(int units) {
        this.units = units;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void encode(SmppByteBuffer buffer) throws SMPPEncodingException {
        // For example, units 6 or offset 256 is rejected before anything is appended, so the
        // buffer never holds half a field.
        if (units < 0 || units > MAX_UNITS || offset < 0 || offset > 0xFF) {
            throw new SMPPEncodingException("Invalid relative time: units " + units + ", offset "
                    + offset);
        }
        buffer.appendUnsignedByte(units);
        buffer.appendUnsignedByte(offset);
    }

    public void decode(SmppByteBuffer buffer) throws SMPPDecodingException {
        try {
            int newUnits = buffer.extractUnsignedByte();
            // The unit code is checked before the offset is read. On the negative side,
            // extractUnsignedByte already returns 0 to 255.
            if (newUnits > MAX_UNITS) {
                throw new SMPPDecodingException("Invalid relative time units " + newUnits);
            }
            // Both fields are assigned only after both extractions succeed, so a short or invalid
            // input leaves the previous units and offset in place.
            offset = buffer.extractUnsignedByte();
            units = newUnits;
        } catch (SmppNotEnoughDataException e) {
            throw new SMPPDecodingException("Relative time is cut short");
        }
    }
}
