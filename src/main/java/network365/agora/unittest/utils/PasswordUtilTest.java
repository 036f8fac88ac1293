/*
 * Checks PasswordUtil against UserInfo.hash as the reference hash and fixes how its helpers treat
 * input that is already marked. Hashing must match the reference for ordinary and empty input. A
 * {HASH} prefix is stripped by checkAndHash and left as is by hashBeforeSave. checkAndEncrypt and
 * checkAndDecrypt must invert each other and return unchanged any input that is already in the
 * target form.
 */
package network365.agora.unittest.utils;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.utils.PasswordUtil;
import network365.management.sdk.utils.UserInfo;

/**
 * Testing the PasswordUtil
 */
public class PasswordUtilTest extends TestCase
{
    public PasswordUtilTest(String s)
    {
        super(s);
    }

    public static void main(String[] args)
    {
        TestRunner.run(new TestSuite(PasswordUtilTest.class));
    }

    /**
     * Test the basic hash function
     *
     */
    public void testHash()
    {
        String pwd1 = "agce343$";
        String hashPwd1 = UserInfo.hash(pwd1);
        assertEquals(hashPwd1, PasswordUtil.hash(pwd1));
        // Empty input must also hash exactly as the reference does.
        assertEquals(UserInfo.hash(""), PasswordUtil.hash(""));
    }

    /**
     * Test check and hash
     *
     */
    public void testCheckAndHash()
    {
        String pwd1 = "randompassword";
        String hashPwd1 = UserInfo.hash(pwd1);
        // Prefixed input is not hashed again: the part after {HASH} comes back unchanged.
        assertEquals(hashPwd1, PasswordUtil.checkAndHash("{HASH}" + hashPwd1));
    }

    /**
     * Test hashBeforeSave
     *
     */
    public void testHashBeforeSave()
    {
        String pwd1 = "randompassword";
        // The expected stored form is the prefix plus the reference hash; the last assertion shows
        // that the prefix alone decides, since a prefixed plain password is kept unhashed.
        String hashPwd1 = UserInfo.hash(pwd1);
        //hash password
        assertEquals("{HASH}" + hashPwd1, PasswordUtil.hashBeforeSave(pwd1));
        //hash identifier with already hashed value
        assertEquals("{HASH}" + hashPwd1, PasswordUtil.hashBeforeSave("{HASH}" + hashPwd1));
        //hash identifier with plain text
        assertEquals("{HASH}" + pwd1, PasswordUtil.hashBeforeSave("{HASH}" + pwd1));
    }

    /**
     * Test checkAndEncrypt and CheckAndDecrypt
     *
     */
    public void testEncryptDecrypt()
    {
        String pwd1 = "somepwd";
        String enc1 = PasswordUtil.checkAndEncrypt(pwd1);
        String dec1 = PasswordUtil.checkAndDecrypt(enc1);
        assertEquals(pwd1, dec1);
        //different end results for the next two
        assertEquals("decryption of non-encrypted String should do nothing", "pwd1", PasswordUtil.checkAndDecrypt("pwd1"));
        assertEquals("encryption of already encrypted String should do nothing", enc1, PasswordUtil.checkAndEncrypt(enc1));
        //empty string
        String enc2 = PasswordUtil.checkAndEncrypt("");
        // Encrypting the empty string yields exactly "##", and decrypting that restores the empty
        // string.
        assertEquals("##", enc2);
        String dec2 = PasswordUtil.checkAndDecrypt(enc2);
        assertEquals("", dec2);
    }
}
