package network365.agora.connector.smsc.ucp;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * An operation (O) or a result (R) carried by a UCP frame.
 *
 * The data fields are kept by position, as the exact text of the frame, so a
 * decoded object encodes back byte for byte.  Subclasses name the fields of
 * their layout; an unset field is empty.
 */
public abstract class UcpObject {

    /** Text (AMsg, PWD) goes on the wire as the hex of its IRA bytes. */
    private static final String IRA = "ISO-8859-1";

    private final int operationType;
    private String[] fields;

    protected UcpObject(int operationType, int fieldCount) {
        this.operationType = operationType;
        this.fields = new String[fieldCount];
        Arrays.fill(fields, "");
    }

    public int getOperationType() {
        return operationType;
    }

    /** True for a result (R), false for an operation (O). */
    public abstract boolean isResult();

    /**
     * The number of data fields this object has when it holds the given
     * fields; layouts whose length depends on a field override it.
     */
    int fieldCount(String[] values) {
        return fields.length;
    }

    String[] getFields() {
        return fields;
    }

    void setFields(String[] values) throws DecodeException {
        if (values.length != fieldCount(values)) {
            throw new DecodeException(getClass().getName() + " expects " + fieldCount(values)
                                      + " fields, got " + values.length,
                                      ProtocolException.SYNTAX_ERROR);
        }
        fields = values;
    }

    protected String getField(int index) {
        return fields[index];
    }

    protected void setField(int index, String value) {
        fields[index] = (value == null) ? "" : value;
    }

    /** The field as a number; -1 when it is empty or not a number. */
    protected int getIntField(int index) {
        try {
            return Integer.parseInt(fields[index]);
        }
        catch (NumberFormatException e) {
            return -1;
        }
    }

    protected void setIntField(int index, int value) {
        fields[index] = String.valueOf(value);
    }

    /** Writes text as the hex of its IRA bytes, as AMsg and PWD are sent. */
    protected static String toIraHex(String text) {
        try {
            return toHex(text.getBytes(IRA));
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /** Reads text sent as the hex of its IRA bytes. */
    protected static String fromIraHex(String hex) {
        try {
            return new String(fromHex(hex), IRA);
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    protected static String toHex(byte[] bytes) {
        StringBuffer buf = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            buf.append(Character.toUpperCase(Character.forDigit((bytes[i] >> 4) & 0x0F, 16)));
            buf.append(Character.toUpperCase(Character.forDigit(bytes[i] & 0x0F, 16)));
        }
        return buf.toString();
    }

    /** Hex to bytes; an odd last digit or a non-hex character is dropped. */
    protected static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            bytes[i] = (byte) (((hi < 0 ? 0 : hi) << 4) | (lo < 0 ? 0 : lo));
        }
        return bytes;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer(128);
        buf.append(getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1));
        buf.append(isResult() ? " R/" : " O/");
        if (operationType < 10) {
            buf.append('0');
        }
        buf.append(operationType);
        for (int i = 0; i < fields.length; i++) {
            buf.append('/').append(fields[i]);
        }
        return buf.toString();
    }
}
