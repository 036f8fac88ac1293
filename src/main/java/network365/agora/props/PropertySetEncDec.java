/*
 * Serialises property sets to a byte array and back, including nested sets. encode feeds a
 * DataOutputStream through writeSet, which writes the kind and calls writeValue for each property;
 * writeValue tags the value and recurses into writeSet for nested sets. decode mirrors this with
 * readSet and readValue, checking every length against the bytes left before allocating, and
 * rejects data with bytes left over. Malformed input surfaces as IllegalArgumentException.
 */
package network365.agora.props;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.PropertySet;
import network365.agora.message.AddressImpl;
import network365.agora.message.MessageImpl;

/**
 * Encodes a property set (a message, an address or a plain set) into bytes
 * and decodes it back, with nested sets and every value type.
 *
 * A set is its kind (a byte: 0 none, 1 plain set, 2 address, 3 message), the
 * number of properties (an int) and each property: its name, a type tag
 * (a byte) and its value.  Numbers are big-endian; a string is an int length
 * (-1 for null) and its UTF-8 bytes; a date is its time in milliseconds; an
 * array is an int count and its elements.
 */
public class PropertySetEncDec {

    /**
     * Kind codes say which class decode builds; KIND_NONE stands for a null entry.
     */
    private static final int KIND_NONE = 0;
    private static final int KIND_SET = 1;
    private static final int KIND_ADDRESS = 2;
    private static final int KIND_MESSAGE = 3;

    /**
     * One tag goes before each value; writer and reader must agree on every number.
     */
    private static final int TYPE_STRING = 1;
    private static final int TYPE_STRING_ARRAY = 2;
    private static final int TYPE_INT = 3;
    private static final int TYPE_SHORT = 4;
    private static final int TYPE_BYTE = 5;
    private static final int TYPE_BOOLEAN = 6;
    private static final int TYPE_DATE = 7;
    private static final int TYPE_BYTES = 8;
    private static final int TYPE_SET = 9;
    private static final int TYPE_SET_ARRAY = 10;

    public PropertySetEncDec() { }

    /**
     * Encodes the set.
     *
     * @throws IllegalArgumentException if the set is null or holds a value of
     *         an unknown type
     */
    public byte[] encode(PropertySet ps) {
        // A null set at the top is refused, although null entries inside set arrays are encoded as
        // KIND_NONE.
        if (ps == null)
            throw new IllegalArgumentException("No property set to encode.");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            writeSet(out, ps);
            out.flush();
        }
        catch (IOException e) {
            // Writes go to a ByteArrayOutputStream, whose writes do not throw IOException, so none
            // is declared to callers.
            throw new IllegalStateException(e.toString());
        }
        return bytes.toByteArray();
    }

    /**
     * Decodes a set encoded by encode: a MessageImpl, an AddressImpl or a
     * PropertySetImpl.
     *
     * @throws IllegalArgumentException if the bytes are not an encoded set
     */
    public PropertySet decode(byte[] data) {
        if (data == null)
            throw new IllegalArgumentException("No data to decode.");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            PropertySet ps = readSet(in, false);
            // Bytes after the set mean the data is not exactly one encoded set, so it is refused
            // rather than partly read.
            if (in.available() > 0)
                throw new IllegalArgumentException(in.available() + " bytes left after the property set.");
            return ps;
        }
        catch (IOException e) {
            // Input that ends early makes DataInputStream throw EOFException, an IOException,
            // which is reported as bad input.
            throw new IllegalArgumentException("Truncated property set: " + e);
        }
    }

    // ------------------------------------------------------------------ encoding

    private static void writeSet(DataOutputStream out, PropertySet ps) throws IOException {
        if (ps == null) {
            out.writeByte(KIND_NONE);
            return;
        }
        // Message is tested before Address, so a set implementing both is encoded as a message.
        // For example, a plain set holding only "a" = 5 encodes to 15 bytes: kind 1, count 1 (4
        // bytes), name length 1 (4 bytes) and "a", tag 3, and the int 5 (4 bytes).
        if (ps instanceof Message)
            out.writeByte(KIND_MESSAGE);
        else if (ps instanceof Address)
            out.writeByte(KIND_ADDRESS);
        else
            out.writeByte(KIND_SET);
        String[] names = ps.getPropertyNames();
        out.writeInt(names.length);
        for (int i = 0; i < names.length; i++) {
            writeString(out, names[i]);
            // Values are written in the order getPropertyNames gives, and decoding sets them in
            // the same order.
            writeValue(out, names[i], ps.getProperty(names[i]));
        }
    }

    private static void writeValue(DataOutputStream out, String name, Object value) throws IOException {
        // Only the types below can be encoded; the tests are by value class or array type, so a
        // Long or an Integer[], for example, falls through to the error.
        if (value instanceof String) {
            out.writeByte(TYPE_STRING);
            writeString(out, (String) value);
        }
        else if (value instanceof String[]) {
            String[] array = (String[]) value;
            out.writeByte(TYPE_STRING_ARRAY);
            out.writeInt(array.length);
            for (int i = 0; i < array.length; i++)
                writeString(out, array[i]);
        }
        else if (value instanceof Integer) {
            out.writeByte(TYPE_INT);
            out.writeInt(((Integer) value).intValue());
        }
        else if (value instanceof Short) {
            out.writeByte(TYPE_SHORT);
            out.writeShort(((Short) value).shortValue());
        }
        else if (value instanceof Byte) {
            out.writeByte(TYPE_BYTE);
            out.writeByte(((Byte) value).byteValue());
        }
        else if (value instanceof Boolean) {
            out.writeByte(TYPE_BOOLEAN);
            out.writeBoolean(((Boolean) value).booleanValue());
        }
        else if (value instanceof Date) {
            out.writeByte(TYPE_DATE);
            out.writeLong(((Date) value).getTime());
        }
        else if (value instanceof byte[]) {
            byte[] array = (byte[]) value;
            out.writeByte(TYPE_BYTES);
            out.writeInt(array.length);
            out.write(array);
        }
        else if (value instanceof PropertySet) {
            out.writeByte(TYPE_SET);
            writeSet(out, (PropertySet) value);
        }
        else if (value instanceof PropertySet[]) {
            PropertySet[] array = (PropertySet[]) value;
            out.writeByte(TYPE_SET_ARRAY);
            out.writeInt(array.length);
            for (int i = 0; i < array.length; i++)
                writeSet(out, array[i]);
        }
        else {
            // A null value is refused too, since null matches none of the tests.
            throw new IllegalArgumentException("Cannot encode property [" + name + "]: "
                                               + (value == null ? "null" : value.getClass().getName()));
        }
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        if (s == null) {
            // -1 marks null, which no real length can be.
            out.writeInt(-1);
            return;
        }
        // The length is in UTF-8 bytes, not characters: "é" writes length 2.
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    // ------------------------------------------------------------------ decoding

    private static PropertySet readSet(DataInputStream in, boolean nullAllowed) throws IOException {
        // readByte is signed, and the kinds written are all 0 to 3, so they compare directly.
        int kind = in.readByte();
        PropertySet ps;
        // A null set is accepted only as an element of a set array; at the top, or as a single
        // value, KIND_NONE is an error.
        if (kind == KIND_MESSAGE)
            ps = new MessageImpl();
        else if (kind == KIND_ADDRESS)
            ps = new AddressImpl();
        else if (kind == KIND_SET)
            ps = new PropertySetImpl();
        else if (kind == KIND_NONE && nullAllowed)
            return null;
        else
            throw new IllegalArgumentException("Unknown property set kind " + kind + ".");
        int count = readCount(in);
        for (int i = 0; i < count; i++) {
            String name = readString(in);
            if (name == null)
                throw new IllegalArgumentException("Property without a name.");
            PropertySetImpl.setTo(ps, name, readValue(in));
        }
        return ps;
    }

    private static Object readValue(DataInputStream in) throws IOException {
        int type = in.readByte();
        switch (type) {
        case TYPE_STRING:
            String s = readString(in);
            // A single string value must not be null, which matches writeValue never writing one;
            // elements of a string array may be null.
            if (s == null)
                throw new IllegalArgumentException("Null string value.");
            return s;
        case TYPE_STRING_ARRAY:
            String[] strings = new String[readCount(in)];
            for (int i = 0; i < strings.length; i++)
                strings[i] = readString(in);
            return strings;
        case TYPE_INT:
            return Integer.valueOf(in.readInt());
        case TYPE_SHORT:
            return Short.valueOf(in.readShort());
        case TYPE_BYTE:
            return Byte.valueOf(in.readByte());
        case TYPE_BOOLEAN:
            return Boolean.valueOf(in.readBoolean());
        case TYPE_DATE:
            return new Date(in.readLong());
        case TYPE_BYTES:
            // The length is checked before the array is made, so a length of 1000 with 10 bytes
            // left fails without allocating 1000 bytes.
            byte[] bytes = new byte[readCount(in)];
            in.readFully(bytes);
            return bytes;
        case TYPE_SET:
            return readSet(in, false);
        case TYPE_SET_ARRAY:
            PropertySet[] sets = new PropertySet[readCount(in)];
            // Passing true lets null elements written as KIND_NONE come back as null.
            for (int i = 0; i < sets.length; i++)
                sets[i] = readSet(in, true);
            return sets;
        default:
            throw new IllegalArgumentException("Unknown value type " + type + ".");
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length == -1)
            return null;
        // Any length other than -1 is checked like a count, so -2, or a length past the end of the
        // data, is refused.
        byte[] bytes = new byte[checkCount(in, length)];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static int readCount(DataInputStream in) throws IOException {
        return checkCount(in, in.readInt());
    }

    /** Every counted item takes at least one byte, so a count beyond the data left is bad input. */
    private static int checkCount(DataInputStream in, int count) throws IOException {
        // available() on a ByteArrayInputStream is the number of unread bytes, so this bounds
        // every allocation by the input size.
        if (count < 0 || count > in.available())
            throw new IllegalArgumentException("Bad length " + count + ".");
        return count;
    }
}
