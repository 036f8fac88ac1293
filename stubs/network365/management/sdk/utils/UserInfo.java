/*
 * Stand-in for the management SDK's UserInfo class, which no registry
 * serves.  Written from its callers: only hash(String) is used.
 */
package network365.management.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Password hashing shared by the management tools and the servers they
 * manage (stand-in).
 */
public final class UserInfo {

    private UserInfo() { }

    /** The SHA-256 digest of the UTF-8 bytes of the password, in lower-case hex. */
    public static String hash(String password) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        }
        catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e.toString());
        }
        StringBuffer buf = new StringBuffer(digest.length * 2);
        for (int i = 0; i < digest.length; i++) {
            buf.append(Character.forDigit((digest[i] >> 4) & 0xf, 16));
            buf.append(Character.forDigit(digest[i] & 0xf, 16));
        }
        return buf.toString();
    }
}
