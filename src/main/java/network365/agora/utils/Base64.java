package network365.agora.utils;

import java.nio.charset.StandardCharsets;

/**
 * Base64 encoding of text, as used for HTTP basic authentication.
 */
public final class Base64 {

    private Base64() { }

    /** The standard Base64 encoding of the ISO-8859-1 bytes of the text. */
    public static String encodeString(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }
}
