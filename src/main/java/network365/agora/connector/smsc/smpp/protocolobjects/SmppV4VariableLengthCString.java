package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.SMPPDecodingException;
import network365.agora.connector.smsc.smpp.SMPPEncodingException;

/**
 * An SMPP V4 C-string of variable length: the characters and a NUL, at most maxLength bytes in
 * all.
 */
public class SmppV4VariableLengthCString {

    private final int maxLength;
    private String value = "";

    /**
     * @param maxLength the greatest length, the NUL included.
     */
    public SmppV4VariableLengthCString(int maxLength) {
        this.maxLength = maxLength;
    }

    public SmppV4VariableLengthCString(int maxLength, String value) {
        this.maxLength = maxLength;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void encode(SmppByteBuffer buffer) throws SMPPEncodingException {
        String fault = check(value);
        if (fault != null) {
            throw new SMPPEncodingException(fault);
        }
        buffer.appendCString(value);
    }

    public void decode(SmppByteBuffer buffer) throws SMPPDecodingException {
        String text;
        try {
            text = buffer.extractCString();
        } catch (SmppNotEnoughDataException e) {
            throw new SMPPDecodingException("String is not terminated");
        }
        String fault = check(text);
        if (fault != null) {
            throw new SMPPDecodingException(fault);
        }
        value = text;
    }

    /**
     * @return why the text may not be this field's value, or null if it may.
     */
    protected String check(String text) {
        if (text == null || text.length() + 1 > maxLength) {
            return "String longer than " + (maxLength - 1) + " characters: " + text;
        }
        return null;
    }
}
