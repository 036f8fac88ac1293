package network365.agora.utils;

/**
 * Converts narrow (single-byte) ASCII characters to their full-width forms,
 * as used in Japanese text.
 */
public final class NarrowToWideConverter {

    /** The distance between a printable ASCII character and its full-width form. */
    private static final int WIDE_OFFSET = 0xFEE0;

    private NarrowToWideConverter() { }

    /**
     * Returns the text with a space turned into the ideographic space U+3000
     * and each of U+0021 to U+007E turned into U+FF01 to U+FF5E.  Other
     * characters are left as they are.
     */
    public static String convertAscii2Wide(String text) {
        StringBuffer buf = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ')
                buf.append('\u3000');
            else if (c >= 0x21 && c <= 0x7e)
                buf.append((char) (c + WIDE_OFFSET));
            else
                buf.append(c);
        }
        return buf.toString();
    }
}
