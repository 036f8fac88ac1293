/*
 * JUnit tests for SmppV4SmeAddress that check its byte layout in both directions. Encode writes
 * into a fresh SmppByteBuffer and the bytes are compared with hand-built arrays. Decode reads from
 * a buffer wrapped around such an array, and the object's ton, npi and address are compared
 * afterwards. setUp gives every test a new buffer and a new address object, and tests that run two
 * cases replace the buffer in between so each comparison sees only its own bytes. The layout
 * checked is one ton byte, one npi byte, the address characters and a zero terminator; addresses
 * of up to 64 characters are accepted and 65 are rejected.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.SMPPDecodingException;
import network365.agora.connector.smsc.smpp.SMPPEncodingException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppByteBuffer;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4SmeAddress;

import org.apache.log4j.Category;

public class SmppV4SmeAddressTest extends TestCase
{
    /**
     * Runs the suite in the JUnit text runner so the tests can be started directly from the
     * command line.
     */
    public static void main(String[] args)
    {
        TestRunner.run(suite());
    }

    public static Test suite()
    {
        // Collects each public void method of this class whose name starts with test.
        return new TestSuite(SmppV4SmeAddressTest.class);
    }

    public SmppV4SmeAddressTest(String shortName)
    {
        super(shortName);
    }

    public void setUp()
    {
        // Fresh objects for every test; the decoding tests replace this buffer with one that wraps
        // their input bytes.
        this.buffer = new SmppByteBuffer();
        this.sme = new SmppV4SmeAddress();
    }

    public void testEmptyEncode()
    {
        log.info(getClass().getName() + ".testEmptyEncode()");

        try
        {
            this.sme.encode(this.buffer);
        }
        catch (SMPPEncodingException ex)
        {
            fail(new StringBuffer(128).append("Failed to encode empty SME address. ").append(ex.toString())
                .toString());
        }

        // A default-constructed address encodes as ton 0, npi 0 and an empty address that is only
        // its zero terminator, three bytes in all.
        byte[] expected = { 0, 0, 0 };
        byte[] encoded = buffer.getBytes();
        // Resolves to the private byte-array overload below, which checks the length and then each
        // byte.
        this.assertEquals("Empty SME address encoded incorrectly. ", expected, encoded);
    }


    public void testEmptyDecode()
    {
        log.info(getClass().getName() + ".testEmptyDecode()");

        this.buffer = new SmppByteBuffer(new byte[] { 0, 0, 0 });

        try
        {
            this.sme.decode(this.buffer);
        }
        catch (SMPPDecodingException ex)
        {
            fail(new StringBuffer(128).append("Failed to decode empty SME address. ").append(ex.toString())
                .toString());
        }

        // Three zero bytes must decode to ton 0, npi 0 and an empty string; a null address would
        // not match the empty string.
        this.assertEquals("Empty SME decoded incorrectly.", 0, 0, "", sme);
    }


    public void testEncode()
    {
        log.info(getClass().getName() + ".testEncode()");

        // Encode valid address.
        this.sme.setTon(1);
        this.sme.setNpi(1);
        this.sme.setAddress("353741234567");

        try
        {
            this.sme.encode(this.buffer);
        }
        catch (SMPPEncodingException ex)
        {
            fail(new StringBuffer(128).append("Failed to encode SME address. ").append(ex.toString())
                .toString());
        }

        // The expected bytes are ton 1, npi 1, the character codes of the 12-digit address (48 is
        // the code for '0'), then a zero terminator, 15 bytes in all.
        byte[] expected = { 1, 1, 51, 53, 51, 55, 52, 49, 50, 51, 52, 53, 54, 55, 0 };
        byte[] encoded = buffer.getBytes();
        this.assertEquals("SME encoded incorrectly. ", expected, encoded);

        // Encode maximum length address.
        this.sme.setAddress("0123456789112345678921234567893123456789412345678951234567896123");
        // Ton and npi of 1 carry over from the first case, and only the address and the buffer are
        // replaced; the new buffer keeps the earlier 15 bytes out of this comparison.
        this.buffer = new SmppByteBuffer();

        try
        {
            this.sme.encode(this.buffer);
        }
        catch (SMPPEncodingException ex)
        {
            fail(new StringBuffer(128).append("Failed to encode max length SME address. ")
                    .append(ex.toString()).toString());
        }

        // 64 address characters plus two header bytes and the terminator make 67 bytes; this is
        // the longest address encode accepts, since testInvalidEncode expects 65 to fail.
        expected = new byte[] { 1, 1, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 49, 49, 50, 51, 52, 53, 54,
            55, 56, 57, 50, 49, 50, 51, 52, 53, 54, 55, 56, 57, 51, 49, 50, 51, 52, 53, 54, 55, 56, 57,
            52, 49, 50, 51, 52, 53, 54, 55, 56, 57, 53, 49, 50, 51, 52, 53, 54, 55, 56, 57, 54, 49, 50,
            51, 0 };
        encoded = buffer.getBytes();
        this.assertEquals("Max length SME encoded incorrectly. ", expected, encoded);
    }


    public void testDecode()
    {
        log.info(getClass().getName() + ".testDecode()");

        // Ton 3, npi 1, the five characters of 50550, then the terminator.
        byte[] encoded = { 3, 1, 53, 48, 53, 53, 48, 0 };
        this.buffer = new SmppByteBuffer(encoded);

        try
        {
            this.sme.decode(this.buffer);
        }
        catch (SMPPDecodingException ex)
        {
            fail(new StringBuffer(128).append("Failed to decode valid SME. ").append(ex.toString())
                .toString());
        }
        this.assertEquals("Failed to decode valid SME. ", 3, 1, "50550", this.sme);

        // Test decoding of maximum length address.
        encoded = new byte[] { 3, 1, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 49, 49, 50, 51, 52, 53, 54,
            55, 56, 57, 50, 49, 50, 51, 52, 53, 54, 55, 56, 57, 51, 49, 50, 51, 52, 53, 54, 55, 56, 57,
            52, 49, 50, 51, 52, 53, 54, 55, 56, 57, 53, 49, 50, 51, 52, 53, 54, 55, 56, 57, 54, 49, 50,
            51, 0 };
        // The same object is decoded again, so decode must replace the address from the first case
        // with the new one.
        this.buffer = new SmppByteBuffer(encoded);

        try
        {
            this.sme.decode(this.buffer);
        }
        catch (SMPPDecodingException ex)
        {
            fail(new StringBuffer(128).append("Failed to decode valid SME. ").append(ex.toString())
                .toString());
        }
        this.assertEquals("Failed to decode valid SME. ", 3, 1,
            "0123456789112345678921234567893123456789412345678951234567896123", this.sme);
    }


    public void testInvalidEncode()
    {
        log.info(getClass().getName() + ".testInvalidEncode()");

        // Encode over-length address.
        this.sme.setTon(1);
        this.sme.setNpi(1);
        // 65 characters, one more than the maximum that testEncode shows being accepted.
        this.sme.setAddress("01234567891123456789212345678931234567894123456789512345678961234");

        try
        {
            this.sme.encode(this.buffer);
            // Reached only if encode returns without throwing.
            fail("Expected encode to fail with too-long address.");
        }
        catch (SMPPEncodingException ex)
        {
            // Expected exception.
        }
    }


    public void testInvalidDecode()
    {
        log.info(getClass().getName() + ".testInvalidDecode()");

        // Decode over-length address.
        byte[] encoded = new byte[] { 0, 0, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 49, 49, 50, 51, 52,
            53, 54, 55, 56, 57, 50, 49, 50, 51, 52, 53, 54, 55, 56, 57, 51, 49, 50, 51, 52, 53, 54, 55,
            56, 57, 52, 49, 50, 51, 52, 53, 54, 55, 56, 57, 53, 49, 50, 51, 52, 53, 54, 55, 56, 57, 54,
            49, 50, 51, 52, 0 };
        // Ton 0, npi 0, then 65 address characters before the terminator, one more than the 64
        // that testDecode accepts.
        this.buffer = new SmppByteBuffer(encoded);

        try
        {
            this.sme.decode(this.buffer);
            fail("Expected decode to fail with too long address.");
        }
        catch (SMPPDecodingException ex)
        {
            // Expected exception.
        }
    }


    public void testEOBDecode()
    {
        log.info(getClass().getName() + ".testEOBDecode()");

        // Ten address characters and no zero terminator, so decode reaches the end of the buffer
        // and must report this as an SMPPDecodingException.
        byte[] encoded = new byte[] { 0, 0, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57 };
        this.buffer = new SmppByteBuffer(encoded);

        try
        {
            this.sme.decode(this.buffer);
            fail("Expected decode to fail with premature end-of-buffer.");
        }
        catch (SMPPDecodingException ex)
        {
            // Expected exception.
        }
    }


    private void assertEquals(String msg, byte[] expected, byte[] actual)
    {
        // The lengths are compared first, so the loop below never indexes past the end of actual.
        super.assertEquals(new StringBuffer(128).append(msg).append("Lengths do not match. ").toString(),
            expected.length, actual.length);

        for (int i = 0; i < expected.length; i++)
        {
            if (expected[i] != actual[i])
            {
                // Stops at the first differing index; the bytes are appended as ints, so values
                // above 127 print as negative numbers.
                fail(new StringBuffer(128).append("Byte values differ at index ").append(i).append(
                    ". Expected: ").append(expected[i]).append(" Actual:").append(actual[i]).append(".")
                    .toString());
            }
        }
    }


    /**
     * Checks ton, npi and address in that order, so a failure names the first field that differs.
     */
    private void assertEquals(String msg, int ton, int npi, String address, SmppV4SmeAddress sme)
    {
        super.assertEquals(new StringBuffer().append(msg).append("TON value mismatch. ").toString(), ton, sme
            .getTon());
        super.assertEquals(new StringBuffer().append(msg).append("NPI value mismatch. ").toString(), npi, sme
            .getNpi());
        super.assertEquals(new StringBuffer().append(msg).append("Address value mismatch. ").toString(),
            address, sme.getAddress());
    }

    private SmppV4SmeAddress sme;
    private SmppByteBuffer buffer;
    /**
     * log4j Category that records which test is running.
     */
    private final static Category log = Category.getInstance(SmppV4SmeAddressTest.class);
}
