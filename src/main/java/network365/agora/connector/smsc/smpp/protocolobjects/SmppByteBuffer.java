/*
 * Holds PDU bytes in one array with two cursors: appends write at end and grow the array as
 * needed, and extracts read from start and move it forward, so the unread content is always the
 * bytes from start up to end. Multi-byte integers are written and read high byte first, and the
 * unsigned appends check their range and then reuse the signed writers. Each extract first calls
 * need (or, for C strings, scans for the terminator) and throws SmppNotEnoughDataException before
 * moving start, so a short read consumes nothing. Strings use ISO-8859-1 unless a charset is
 * named.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * A growable big-endian byte buffer for encoding and decoding PDUs. Appends add at the end;
 * extracts consume from the front. length(), getBytes(), equals() and hashCode() see only the
 * bytes not yet extracted.
 */
public class SmppByteBuffer {

    /** Charset of strings appended or extracted without a named charset. */
    private static final String DEFAULT_CHARSET = "ISO-8859-1";

    private byte[] data;
    /**
     * start only ever grows; extracted bytes are never reclaimed, and appends keep writing after
     * end, so the invariant is 0 <= start <= end <= data.length.
     */
    private int start;
    private int end;

    public SmppByteBuffer() {
        // The starting capacity is 64 bytes, with start and end both at 0, so the buffer is empty.
        data = new byte[64];
    }

    public SmppByteBuffer(byte[] bytes) {
        // The clone keeps later appends and extracts from touching the caller's array; since end
        // equals the array length, the first append always copies into a larger array.
        data = (byte[]) bytes.clone();
        end = data.length;
    }

    /**
     * @return the number of bytes not yet extracted.
     */
    public int length() {
        return end - start;
    }

    /**
     * @return a copy of the bytes not yet extracted.
     */
    public byte[] getBytes() {
        // A copy is returned so a caller cannot change the buffer's contents through it.
        return Arrays.copyOfRange(data, start, end);
    }

    public boolean equals(Object o) {
        if (!(o instanceof SmppByteBuffer)) {
            return false;
        }
        // Only the unread bytes are compared, so buffers with the same remaining content are equal
        // whatever their capacity or how much each has consumed.
        return Arrays.equals(getBytes(), ((SmppByteBuffer) o).getBytes());
    }

    public int hashCode() {
        return Arrays.hashCode(getBytes());
    }

    // ---- appends ----

    private void ensureRoom(int count) {
        if (end + count > data.length) {
            // The array doubles, or grows to exactly what is needed if that is larger: a 64-byte
            // array with end 60 asked for 100 more grows to 160.
            data = Arrays.copyOf(data, Math.max(data.length * 2, end + count));
        }
    }

    public void appendByte(byte value) {
        ensureRoom(1);
        data[end++] = value;
    }

    public void appendUnsignedByte(int value) {
        // Without this check a value such as 256 would be cast silently to the byte 0.
        if (value < 0 || value > 0xFF) {
            throw new IllegalArgumentException("Not an unsigned byte: " + value);
        }
        appendByte((byte) value);
    }

    public void appendShort(short value) {
        ensureRoom(2);
        // High byte first: 0x1234 is written as 0x12 then 0x34.
        data[end++] = (byte) (value >> 8);
        data[end++] = (byte) value;
    }

    public void appendUnsignedShort(int value) {
        if (value < 0 || value > 0xFFFF) {
            throw new IllegalArgumentException("Not an unsigned short: " + value);
        }
        appendShort((short) value);
    }

    public void appendInt(int value) {
        ensureRoom(4);
        data[end++] = (byte) (value >> 24);
        data[end++] = (byte) (value >> 16);
        data[end++] = (byte) (value >> 8);
        data[end++] = (byte) value;
    }

    public void appendUnsignedInt(long value) {
        // A long parameter lets the full unsigned range reach this method; the int cast keeps the
        // low 32 bits, so 0xFFFFFFFF is written as FF FF FF FF.
        if (value < 0 || value > 0xFFFFFFFFL) {
            throw new IllegalArgumentException("Not an unsigned int: " + value);
        }
        appendInt((int) value);
    }

    public void appendBytes(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("Null byte array");
        }
        ensureRoom(bytes.length);
        System.arraycopy(bytes, 0, data, end, bytes.length);
        end += bytes.length;
    }

    public void appendByteBuffer(SmppByteBuffer buffer) {
        if (buffer == null) {
            throw new IllegalArgumentException("Null buffer");
        }
        appendBytes(buffer.getBytes());
    }

    /**
     * Appends the string and a NUL terminator.
     */
    public void appendCString(String value) {
        try {
            appendCString(value, DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            // ISO-8859-1 is a charset every Java platform must support, so this exception is not
            // expected to occur.
            throw new IllegalStateException(e.toString());
        }
    }

    public void appendCString(String value, String charset) throws UnsupportedEncodingException {
        if (value == null) {
            throw new IllegalArgumentException("Null string");
        }
        byte[] bytes = value.getBytes(charset);
        // Room for the terminator is reserved together with the text, so at most one copy of the
        // array happens.
        ensureRoom(bytes.length + 1);
        appendBytes(bytes);
        appendByte((byte) 0);
    }

    /**
     * Appends the string with no terminator.
     */
    public void appendString(String value) {
        try {
            appendString(value, DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public void appendString(String value, String charset) throws UnsupportedEncodingException {
        if (value == null) {
            throw new IllegalArgumentException("Null string");
        }
        appendBytes(value.getBytes(charset));
    }

    // ---- extracts ----

    private void need(int count) throws SmppNotEnoughDataException {
        // A negative count is rejected here, before Arrays.copyOfRange or the String constructor
        // could see it.
        if (count < 0 || end - start < count) {
            throw new SmppNotEnoughDataException("Need " + count + " bytes, have " + (end - start));
        }
    }

    public byte extractByte() throws SmppNotEnoughDataException {
        need(1);
        return data[start++];
    }

    public int extractUnsignedByte() throws SmppNotEnoughDataException {
        return extractByte() & 0xFF;
    }

    public short extractShort() throws SmppNotEnoughDataException {
        need(2);
        // Each byte is masked with 0xFF to stop sign extension: the bytes FF 01 give 0xFF01, which
        // is -255 as a short.
        short value = (short) (((data[start] & 0xFF) << 8) | (data[start + 1] & 0xFF));
        start += 2;
        return value;
    }

    public int extractUnsignedShort() throws SmppNotEnoughDataException {
        // The 0xFFFF mask gives the unsigned value, so the bytes FF 01 give 65281.
        return extractShort() & 0xFFFF;
    }

    public int extractInt() throws SmppNotEnoughDataException {
        need(4);
        int value = ((data[start] & 0xFF) << 24) | ((data[start + 1] & 0xFF) << 16)
                | ((data[start + 2] & 0xFF) << 8) | (data[start + 3] & 0xFF);
        start += 4;
        return value;
    }

    public long extractUnsignedInt() throws SmppNotEnoughDataException {
        // Masking into a long yields 0 to 4294967295 instead of a negative int.
        return extractInt() & 0xFFFFFFFFL;
    }

    public byte[] extractBytes(int count) throws SmppNotEnoughDataException {
        need(count);
        byte[] bytes = Arrays.copyOfRange(data, start, start + count);
        start += count;
        return bytes;
    }

    public SmppByteBuffer extractByteBuffer(int count) throws SmppNotEnoughDataException {
        return new SmppByteBuffer(extractBytes(count));
    }

    /**
     * Returns the next count bytes as a new buffer without consuming them.
     */
    public SmppByteBuffer readByteBuffer(int count) throws SmppNotEnoughDataException {
        // Unlike extractByteBuffer, this leaves start where it is, so the same bytes can still be
        // extracted afterwards.
        need(count);
        return new SmppByteBuffer(Arrays.copyOfRange(data, start, start + count));
    }

    /**
     * Extracts a NUL-terminated string; the terminator is consumed, not returned.
     */
    public String extractCString() throws SmppNotEnoughDataException {
        try {
            return extractCString(DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public String extractCString(String charset)
            throws SmppNotEnoughDataException, UnsupportedEncodingException {
        int nul = start;
        // The scan covers only the unread bytes, never the spare capacity beyond end.
        while (nul < end && data[nul] != 0) {
            nul++;
        }
        // With no NUL before end the call throws and start stays unchanged.
        if (nul == end) {
            throw new SmppNotEnoughDataException("No string terminator");
        }
        String value = new String(data, start, nul - start, charset);
        // start moves past the terminator, so the next extract begins at the following field.
        start = nul + 1;
        return value;
    }

    public String extractString(int count) throws SmppNotEnoughDataException {
        try {
            return extractString(count, DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public String extractString(int count, String charset)
            throws SmppNotEnoughDataException, UnsupportedEncodingException {
        need(count);
        String value = new String(data, start, count, charset);
        start += count;
        return value;
    }
}
