package network365.agora.connector.smsc.smpp.protocolobjects;

/**
 * An SMPP V4 C-string of variable length that holds only the digits 0 to 9.
 */
public class SmppV4VariableLengthDecimalString extends SmppV4VariableLengthCString {

    /**
     * @param maxLength the greatest length, the NUL included.
     */
    public SmppV4VariableLengthDecimalString(int maxLength) {
        super(maxLength);
    }

    public SmppV4VariableLengthDecimalString(int maxLength, String value) {
        super(maxLength, value);
    }

    protected String check(String text) {
        String fault = super.check(text);
        if (fault != null) {
            return fault;
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                return "Not a decimal string: " + text;
            }
        }
        return null;
    }
}
