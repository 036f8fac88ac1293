package network365.agora.utils;

/**
 * Helpers for writing call detail records.
 */
public final class CDRTools {

    private CDRTools() { }

    /**
     * Turns a digit string into its TBCD (telephony binary coded decimal)
     * text form: the digits of each pair swap places, and with an odd length
     * the last digit is paired with the filler "F".  For example "12345"
     * gives "2143F5".
     */
    public static String stringToTBCDString(String digits) {
        StringBuffer buf = new StringBuffer(digits.length() + 1);
        int i = 0;
        for (; i + 1 < digits.length(); i += 2) {
            buf.append(digits.charAt(i + 1));
            buf.append(digits.charAt(i));
        }
        if (i < digits.length()) {
            buf.append('F');
            buf.append(digits.charAt(i));
        }
        return buf.toString();
    }
}
