package network365.agora.connector.smsc.smpp.protocolobjects;

import java.util.Locale;

import network365.agora.connector.smsc.smpp.SMPPDecodingException;
import network365.agora.connector.smsc.smpp.SMPPEncodingException;

/**
 * An SMPP V4 hex string of fixed length: exactly length - 1 hex digits and a NUL, or the empty
 * string. Digits are written and read in upper case.
 */
public class SmppV4FixedLengthHexString {

    private static final String HEX_DIGITS = "0123456789ABCDEF";

    private final int length;
    private String value = "";

    /**
     * @param length the length, the NUL included.
     */
    public SmppV4FixedLengthHexString(int length) {
        this.length = length;
    }

    public SmppV4FixedLengthHexString(int length, String value) {
        this.length = length;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void encode(SmppByteBuffer buffer) throws SMPPEncodingException {
        String text = normalise(value);
        if (text == null) {
            throw new SMPPEncodingException("Not a hex string of " + (length - 1) + " digits: "
                    + value);
        }
        buffer.appendCString(text);
    }

    public void decode(SmppByteBuffer buffer) throws SMPPDecodingException {
        String text;
        try {
            text = buffer.extractCString();
        } catch (SmppNotEnoughDataException e) {
            throw new SMPPDecodingException("Hex string is not terminated");
        }
        value = normalise(text);
        if (value == null) {
            throw new SMPPDecodingException("Not a hex string of " + (length - 1) + " digits: "
                    + text);
        }
    }

    /**
     * @return the text in upper case, or null if it is neither empty nor length - 1 hex digits.
     */
    private String normalise(String text) {
        if (text == null || (text.length() != 0 && text.length() != length - 1)) {
            return null;
        }
        String upper = text.toUpperCase(Locale.ENGLISH);
        for (int i = 0; i < upper.length(); i++) {
            if (HEX_DIGITS.indexOf(upper.charAt(i)) < 0) {
                return null;
            }
        }
        return upper;
    }
}
