package network365.agora.utils;

import java.nio.charset.StandardCharsets;

import network365.management.sdk.utils.UserInfo;

/**
 * Hashing and reversible encryption of the passwords kept in the
 * configuration.
 *
 * A hashed value is saved as "{HASH}" followed by the hash.  An encrypted
 * value is "#" + payload + "#", where the payload is the password's UTF-8
 * bytes, XORed with a fixed key, in lower-case hex.
 */
public final class PasswordUtil {

    private static final String HASH_PREFIX = "{HASH}";

    private static final byte[] KEY = "agora-password-key".getBytes(StandardCharsets.US_ASCII);

    private PasswordUtil() { }

    /** The hash the management tools use for the same password. */
    public static String hash(String password) {
        return UserInfo.hash(password);
    }

    /** The hash of a saved value: the part after "{HASH}", or else the hash of the whole value. */
    public static String checkAndHash(String value) {
        if (value.startsWith(HASH_PREFIX))
            return value.substring(HASH_PREFIX.length());
        return hash(value);
    }

    /** The form to save: the value unchanged if it starts with "{HASH}", else "{HASH}" and its hash. */
    public static String hashBeforeSave(String value) {
        if (value.startsWith(HASH_PREFIX))
            return value;
        return HASH_PREFIX + hash(value);
    }

    /** The encrypted form of a password; an already encrypted value is returned unchanged. */
    public static String checkAndEncrypt(String value) {
        if (isEncrypted(value))
            return value;
        byte[] bytes = crypt(value.getBytes(StandardCharsets.UTF_8));
        StringBuffer buf = new StringBuffer(bytes.length * 2 + 2);
        buf.append('#');
        for (int i = 0; i < bytes.length; i++) {
            buf.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
            buf.append(Character.forDigit(bytes[i] & 0xf, 16));
        }
        return buf.append('#').toString();
    }

    /** The plain password of an encrypted value; any other value is returned unchanged. */
    public static String checkAndDecrypt(String value) {
        if (!isEncrypted(value))
            return value;
        byte[] bytes = new byte[(value.length() - 2) / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(value.substring(2 * i + 1, 2 * i + 3), 16);
        return new String(crypt(bytes), StandardCharsets.UTF_8);
    }

    private static boolean isEncrypted(String value) {
        return value.matches("#([0-9a-f]{2})*#");
    }

    /** XORs the bytes with the key; applying it twice gives the bytes back. */
    private static byte[] crypt(byte[] bytes) {
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            out[i] = (byte) (bytes[i] ^ KEY[i % KEY.length]);
        return out;
    }
}
