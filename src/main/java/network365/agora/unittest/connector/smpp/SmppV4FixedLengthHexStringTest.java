/*
 * Unit tests for SmppV4FixedLengthHexString, whose constructor size counts the terminating zero
 * byte: size 9 holds eight hex characters and size 7 holds six. Encoding must write the value
 * upper-cased plus a zero terminator, and an empty value must encode as the terminator alone.
 * Decoding must upper-case what it reads. Both directions must reject values of the wrong length
 * or with non-hex characters, and decoding must also reject input that ends before the terminator.
 * verifyEncoding holds the shared check of encoded output.
 */
package network365.agora.unittest.connector.smpp;

import java.io.UnsupportedEncodingException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.SMPPDecodingException;
import network365.agora.connector.smsc.smpp.SMPPEncodingException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppByteBuffer;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4FixedLengthHexString;

import org.apache.log4j.Category;

public class SmppV4FixedLengthHexStringTest extends TestCase
{
    private static final Category log = Category.getInstance(SmppV4FixedLengthHexStringTest.class);

    public static void main(String[] args)
    {
        TestRunner.run(suite());
    }

    public static Test suite()
    {
        return new TestSuite(SmppV4FixedLengthHexStringTest.class);
    }

    public SmppV4FixedLengthHexStringTest(String name)
    {
        super(name);
    }

    public void testEmptyEncode()
    {
        log.info(this.getClass().getName() + ".testEmptyEncode()");

        // No value is set, so encoding should produce only the terminator, which verifyEncoding
        // checks as a one-byte result.
        SmppV4FixedLengthHexString hexString = new SmppV4FixedLengthHexString(9);
        SmppByteBuffer buffer = new SmppByteBuffer();

        try
        {
            hexString.encode(buffer);
        }
        catch (SMPPEncodingException e)
        {
            fail(new StringBuffer(128).append("Unepected exception encoding hex string. ").append(e.toString()).toString());
        }

        verifyEncoding("", buffer.getBytes());
    }

    public void testEmptyDecode()
    {
        log.info(this.getClass().getName() + ".testDecode()");

        // A lone terminator decodes to the empty string even though size 7 expects six characters,
        // so empty is accepted alongside the full length.
        byte[] data = new byte[] {(byte)0x00};
        SmppByteBuffer buffer = new SmppByteBuffer(data);
        SmppV4FixedLengthHexString hexString = new SmppV4FixedLengthHexString(7);

        try
        {
            // decode the hex string
            hexString.decode(buffer);
        }
        catch (SMPPDecodingException e)
        {
            fail(new StringBuffer(128).append("Failed to decode fixed length hex string.").append(e.toString()).toString());
        }

        assertEquals("String decoded incorrectly.", "", hexString.getValue());
    }

    public void testEncode()
    {
        log.info(this.getClass().getName() + ".testEncode()");

        // Mixed-case input is upper-cased on encode: CafeF00d must come out as CAFEF00D followed
        // by the zero byte, nine bytes in all.
        SmppV4FixedLengthHexString hexString = new SmppV4FixedLengthHexString(9, "CafeF00d");
        SmppByteBuffer buffer = new SmppByteBuffer();

        try
        {
            hexString.encode(buffer);
        }
        catch (SMPPEncodingException e)
        {
            fail(new StringBuffer(128).append("Unepected exception encoding hex string. ").append(e.toString()).toString());
        }

        verifyEncoding("CAFEF00D", buffer.getBytes());
    }

    public void testDecode()
    {
        log.info(this.getClass().getName() + ".testDecode()");

        // These are the ASCII codes for c0de69 plus the terminator; decode must return them
        // upper-cased as C0DE69.
        byte[] data = new byte[] {(byte)0x63, (byte)0x30, (byte)0x64, (byte)0x65, (byte)0x36, (byte)0x39, (byte)0x00};
        SmppByteBuffer buffer = new SmppByteBuffer(data);
        SmppV4FixedLengthHexString hexString = new SmppV4FixedLengthHexString(7);

        try
        {
            // decode the hex string
            hexString.decode(buffer);
        }
        catch (SMPPDecodingException e)
        {
            fail(new StringBuffer(128).append("Failed to decode fixed length hex string.").append(e.toString()).toString());
        }

        assertEquals("String decoded incorrectly.", "C0DE69", hexString.getValue());
    }

    public void testInvalidEncode()
    {
        log.info(this.getClass().getName() + ".testInvalidEncode()");

        SmppV4FixedLengthHexString hexString = new SmppV4FixedLengthHexString(9);
        SmppByteBuffer buffer = new SmppByteBuffer();

        // CAFE has four characters where size 9 needs eight. The next value has twelve, and
        // ISNOTHEX has the right length but letters outside 0-9 and A-F, so each encode must throw
        // SMPPEncodingException.
        hexString.setValue("CAFE");

        try
        {
            hexString.encode(buffer);
            fail("Expected encode to fail with too-short value");
        }
        catch (SMPPEncodingException wve) {}

        hexString.setValue("CAFECODEFOOD");

        try
        {
            hexString.encode(buffer);
            fail("Expected encode to fail with too-long value");
        }
        catch (SMPPEncodingException wle) {}

        hexString.setValue("ISNOTHEX");

        try
        {
            hexString.encode(buffer);
            fail("Expected encode to fail with non-hex value");
        }
        catch (SMPPEncodingException wle) {}
    }

    public void testInvalidDecode()
    {
        log.info(this.getClass().getName() + ".testInvalidDecode()");

        SmppV4FixedLengthHexString hexString = new SmppV4FixedLengthHexString(7);
        // Four characters before the terminator, two short of the six that size 7 needs.
        byte[] data = new byte[] {(byte)0x63, (byte)0x30, (byte)0x64, (byte)0x39, (byte)0x00};
        SmppByteBuffer buffer = new SmppByteBuffer(data);

        // Decode incomplete stream
        try
        {
            // These decode checks catch Exception rather than SMPPDecodingException, so any
            // exception type counts as the expected failure.
            hexString.decode(buffer);
            fail("Expected decode to fail on too-short stream.");
        }
        catch (Exception e) {}

        // Decode too-long stream
        data = new byte[] {(byte)0x63, (byte)0x30, (byte)0x64, (byte)0x39, (byte)0x66, (byte)0x61, (byte)0x62, (byte)0x30, (byte)0x00};
        // Eight characters before the terminator, two more than size 7 allows.
        buffer = new SmppByteBuffer(data);

        try
        {
            hexString.decode(buffer);
            fail("Expected decode to fail on too-long stream.");
        }
        catch (Exception e) {}

        // Decode invalid stream
        data = new byte[] {(byte)0x63, (byte)0x30, (byte)0x64, (byte)0x5a, (byte)0x66, (byte)0x61, (byte)0x00};
        // The data just assigned has the right length of six characters, but its fourth byte is Z,
        // which is not a hex digit.
        buffer = new SmppByteBuffer(data);

        try
        {
            hexString.decode(buffer);
            fail("Expected decode to fail on invalid stream.");
        }
        catch (Exception e) {}
    }

    public void testEOBDecode()
    {
        log.info(this.getClass().getName() + ".testEOBDecode()");

        // Four characters with no terminating zero byte, so decode reaches the end of the buffer
        // before finishing.
        byte[] data = new byte[] {(byte)0x63, (byte)0x30, (byte)0x64, (byte)0x65};
        SmppByteBuffer buffer = new SmppByteBuffer(data);
        SmppV4FixedLengthHexString hexString = new SmppV4FixedLengthHexString(7);

        try
        {
            // decode the hex string
            hexString.decode(buffer);
            fail("Expected decode to fail on truncated stream.");
        }
        catch (Exception e) {}
    }

    protected void verifyEncoding(String expected, byte[] encoded)
    {
        // The encoded length must be the character count plus one for the terminator. Only the
        // first expected.length() bytes are converted back, so the terminator's value is not
        // itself compared.
        assertEquals("Invalid encoded length. ", expected.length() + 1, encoded.length);
        String encodedString = null;

        try
        {
            // Decode the string
            encodedString = new String(encoded, 0, expected.length(), "US-ASCII");
        }
        catch (UnsupportedEncodingException uee)
        {
            fail(new StringBuffer(128).append("Failed to converted encoded bytes to string. ").append(uee.toString()).toString());
        }

        assertEquals("Encoded string doesn't match. ", expected, encodedString);
    }
}
