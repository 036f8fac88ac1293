/*
 * Unit tests for SmppV4BitMask that pin its wire format as a four-byte big-endian integer.
 * Encoding must write the most significant byte first, decoding must rebuild the same int from
 * four bytes, and decoding fewer than four bytes must raise SMPPDecodingException. Each test
 * builds its own SmppByteBuffer and mask, so the tests share no state apart from the logger. main
 * runs the whole suite through the JUnit text runner.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.SMPPDecodingException;
import network365.agora.connector.smsc.smpp.SMPPEncodingException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppByteBuffer;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4BitMask;

import org.apache.log4j.Category;

public class SmppV4BitMaskTest extends TestCase
{
    private static final Category log = Category.getInstance(SmppV4BitMaskTest.class);

    public static void main(String[] args)
    {
        TestRunner.run(suite());
    }

    public static Test suite()
    {
        return new TestSuite(SmppV4BitMaskTest.class);
    }

    public SmppV4BitMaskTest(String name)
    {
        super(name);
    }

    public void testEncode()
    {
        log.info(this.getClass().getName() + ".testEncode()");

        SmppByteBuffer buffer = new SmppByteBuffer();
        // 1960969001 is 0x74E20329, so a big-endian encoding yields exactly the bytes 0x74, 0xE2,
        // 0x03, 0x29 checked below.
        SmppV4BitMask bitmask = new SmppV4BitMask(1960969001);

        // Encode the mask
        try
        {
            bitmask.encode(buffer);
        }
        catch (SMPPEncodingException e)
        {
            fail(new StringBuffer(128).append("Unexpected exception encoding bitmask. ")
                .append(e.toString()).toString());
        }

        byte[] encoded = buffer.getBytes();
        assertEquals("Wrong encoded buffer length. ", 4, encoded.length);
        assertEquals("First byte encoded incorrectly.", (byte)0x74, encoded[0]);
        assertEquals("Second byte encoded incorrectly.", (byte)0xe2, encoded[1]);
        assertEquals("Third byte encoded incorrectly.", (byte)0x03, encoded[2]);
        assertEquals("Fourth byte encoded incorrectly.", (byte)0x29, encoded[3]);
    }

    public void testDecode()
    {
        log.info(this.getClass().getName() + ".testDecode()");

        // Reading these bytes big-endian gives 0x213507A4, which is 557123492, the value asserted
        // after decoding.
        byte[] encoded = new byte[] {(byte)0x21, (byte)0x35, (byte)0x07, (byte)0xa4};
        SmppByteBuffer buffer = new SmppByteBuffer(encoded);
        SmppV4BitMask bitmask = new SmppV4BitMask();

        try
        {
            // decode the bit mask
            bitmask.decode(buffer);
        }
        catch (SMPPDecodingException e)
        {
            fail(new StringBuffer(128).append("Unexpected exception decoding bitmask. ")
                .append(e.toString()).toString());
        }

        assertEquals("Bitmask encoded incorrectly. ", 557123492, bitmask.getValue());
    }

    public void testEOBDecode()
    {
        log.info(this.getClass().getName() + ".testEOBDecode()");

        // Only two of the four bytes a mask needs, so decode must run off the end of the buffer
        // and throw; reaching the fail call means it accepted short input without error.
        byte[] encoded = new byte[] {(byte)0x21, (byte)0x35};
        SmppByteBuffer buffer = new SmppByteBuffer(encoded);
        SmppV4BitMask bitmask = new SmppV4BitMask();

        try
        {
            // decode the bit mask
            bitmask.decode(buffer);
            fail("Decoding exception expected for truncated bitmask.");
        }
        catch (SMPPDecodingException dce) {}
    }
}
