/*
 * JUnit tests for SmppV4TagLengthValue covering encode into a fresh SmppByteBuffer and decode from
 * a buffer wrapped around fixed byte arrays. The arrays show the layout: a two-byte tag and a
 * two-byte length, high byte first, followed by that many value bytes. A 16-bit tag and up to
 * 65535 value bytes therefore fit. The private encode and decode helpers turn the checked
 * exceptions into test failures. The two assertEquals overloads compare either raw bytes or a
 * decoded object's tag and value. setUp rebuilds the buffer and the object under test, and fills
 * the shared maximum-length arrays, before each test.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.SMPPDecodingException;
import network365.agora.connector.smsc.smpp.SMPPEncodingException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppByteBuffer;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4TagLengthValue;

import org.apache.log4j.Category;

/**
 * Unit tests for the <code>SmppV4TagLengthValue</code> class.
 */
public class SmppV4TagLengthValueTest extends TestCase
{
    public static void main(String[] args)
    {
        TestRunner.run(suite());
    }

    public static Test suite()
    {
        return new TestSuite(SmppV4TagLengthValueTest.class);
    }

    public SmppV4TagLengthValueTest(String shortName)
    {
        super(shortName);
    }

    public void setUp()
    {
        // Initialisation.
        this.buffer = new SmppByteBuffer();
        this.tlv = new SmppV4TagLengthValue();

        // Finish off the encoded maximum length TLV field.
        ENCODED_MAXLEN_FIELD[0] = (byte) (0xAC & 0xFF);
        ENCODED_MAXLEN_FIELD[1] = (byte) (0xDC & 0xFF);
        ENCODED_MAXLEN_FIELD[2] = (byte) (0xFF & 0xFF);
        ENCODED_MAXLEN_FIELD[3] = (byte) (0xFF & 0xFF);

        // Finish off the decoded maximum length binary value.
        for (int i = 0; i < 65535; i++)
        {
            // Value bytes start after the four-byte header and run 0 to 255 and then repeat, the
            // same in both arrays, which makes the encoded field 65539 bytes.
            ENCODED_MAXLEN_FIELD[i + 4] = (byte) (i & 0xFF);
            MAXLEN_VALUE[i] = (byte) (i & 0xFF);
        }
    }


    public void testEmptyEncode()
    {
        log.info(getClass().getName() + ".testEmptyEncode()");

        this.encode("Failed to encode empty TLV field. ");
        // Tag 0 with an empty value encodes to the four-byte header alone, all zeros.
        this.assertEquals("Empty TLV field encoded incorrectly. ", ENCODED_EMPTY_FIELD, this.buffer
            .getBytes());
    }


    public void testEmptyDecode()
    {
        log.info(getClass().getName() + ".testEmptyDecode()");

        this.buffer = new SmppByteBuffer(ENCODED_EMPTY_FIELD);
        this.decode("Failed to decode empty TLV field. ");
        // Decoding a bare header must give an empty array rather than null, because the byte-array
        // assertEquals reads its length.
        this.assertEquals("Empty TLV field decoded incorrectly. ", 0, new byte[0], this.tlv);
    }


    public void testEncode()
    {
        log.info(getClass().getName() + ".testEncode()");

        // Tag 257 is 0x0101, hence the leading 0x01, 0x01 in ENCODED_ASCII_FIELD; the eight value
        // bytes give the length bytes 0x00, 0x08.
        this.tlv.setTag(257);
        this.tlv.setValue(new byte[] { 112, 97, 115, 115, 119, 111, 114, 100 });
        this.encode("Failed to encode ascii TLV field. ");
        this.assertEquals("Ascii TLV field encoded incorrectly. ", ENCODED_ASCII_FIELD, this.buffer
            .getBytes());

        // Only the value changes here, and tag 257 from above is kept, so ENCODED_BINARY_FIELD has
        // the same header as the ascii field.
        this.buffer = new SmppByteBuffer();
        this.tlv.setValue(new byte[] { 6, (byte) (0xA0 & 0xFF), 0, (byte) (0xFE & 0xFF),
            (byte) (0xDE & 0xFF), 0, 42, 64 });
        this.encode("Failed to encode binary TLV field. ");
        this.assertEquals("Binary TLV field encoded incorrectly. ", ENCODED_BINARY_FIELD, this.buffer
            .getBytes());

        this.buffer = new SmppByteBuffer();
        // Tag 0xACDC with a 65535-byte value is the largest field that the two-byte length can
        // describe.
        this.tlv.setTag(0xACDC);
        this.tlv.setValue(MAXLEN_VALUE);
        this.encode("Failed to encode maximum length TLV field. ");
        this.assertEquals("Maximum length TLV field encoded incorrectly. ", ENCODED_MAXLEN_FIELD, this.buffer
            .getBytes());
    }


    public void testDecode()
    {
        log.info(getClass().getName() + ".testDecode()");

        byte[] expected = new byte[] { 112, 97, 115, 115, 119, 111, 114, 100 };
        this.buffer = new SmppByteBuffer(ENCODED_ASCII_FIELD);
        this.decode("Failed to decode ascii TLV field. ");
        this.assertEquals("Ascii TLV field decoded incorrectly. ", 257, expected, this.tlv);

        expected = new byte[] { 6, (byte) (0xA0 & 0xFF), 0, (byte) (0xFE & 0xFF), (byte) (0xDE & 0xFF),
            0, 42, 64 };
        // The same tlv object is reused for all three decodes, so each decode must replace both
        // the tag and the value left by the previous one.
        this.buffer = new SmppByteBuffer(ENCODED_BINARY_FIELD);
        this.decode("Failed to decode binary TLV field. ");
        this.assertEquals("Binary TLV field decoded incorrectly. ", 257, expected, this.tlv);

        // Decode the maximum length TLV field.
        this.buffer = new SmppByteBuffer(ENCODED_MAXLEN_FIELD);
        this.decode("Failed to decode maximum length binary TLV field. ");
        this.assertEquals("Maximum length binary TLV field decoded incorrectly. ", 0xACDC, MAXLEN_VALUE,
            this.tlv);
    }


    public void testInvalidEncode()
    {
        log.info(getClass().getName() + ".testInvalidEncode()");

        // Invalid TLV tag.
        this.tlv.setTag(65536);

        // 65536 needs 17 bits and so cannot be written into the two-byte tag.
        try
        {
            this.tlv.encode(this.buffer);
            fail("Invalid TLV tag encoded without error. ");
        }
        catch (SMPPEncodingException ex)
        {
            // Expected Exception.
        }

        // negative TLV tag.
        this.tlv.setTag(-10);

        // A negative tag must also be rejected.
        try
        {
            this.tlv.encode(this.buffer);
            fail("negative TLV tag encoded without error. ");
        }
        catch (SMPPEncodingException ex)
        {
            // Expected Exception.
        }

        // TLV with invalid length value.
        this.tlv.setTag(0x101);
        // 65536 value bytes exceed the 65535 that the length field can hold. Tag 0x101 is valid,
        // so only the length can cause this failure.
        this.tlv.setValue(new byte[65536]);

        try
        {
            this.tlv.encode(this.buffer);
            fail("TLV with invalid body size encoded without error. ");
        }
        catch (SMPPEncodingException ex)
        {
            // Expected encoding exception.
        }
    }


    public void testEOBDecode()
    {
        log.info(getClass().getName() + ".testEOBDecode()");

        // Decode TLV header truncated in tag field.
        this.buffer = new SmppByteBuffer(ENCODED_TRUNCATED_FIELD_1);

        // Three bytes are fewer than the four-byte tag and length header, so decode must throw
        // SMPPDecodingException.
        try
        {
            this.tlv.decode(this.buffer);
            fail("Trunctaed TLV field decoded without error. ");
        }
        catch (SMPPDecodingException ex)
        {
            // Expected Exception.
        }

        // Decode TLV header truncated in length field.
        this.buffer = new SmppByteBuffer(ENCODED_TRUNCATED_FIELD_2);

        // Read high byte first, these six bytes give tag 0x0101 and length 0x0862 (2146), but only
        // two value bytes follow, so the buffer ends early.
        try
        {
            this.tlv.decode(this.buffer);
            fail("Trunctaed TLV field decoded without error. ");
        }
        catch (SMPPDecodingException ex)
        {
            // Expected Exception.
        }
    }


    /**
     * Encodes the current tlv into the current buffer; on an exception the test fails with msg
     * followed by the exception text.
     */
    private void encode(String msg)
    {
        try
        {
            this.tlv.encode(this.buffer);
        }
        catch (SMPPEncodingException ex)
        {
            fail(new StringBuffer(128).append(msg).append(ex.toString()).toString());
        }
    }


    /**
     * Decodes from the current buffer into the current tlv, failing the test in the same way as
     * encode.
     */
    private void decode(String msg)
    {
        try
        {
            this.tlv.decode(this.buffer);
        }
        catch (SMPPDecodingException ex)
        {
            fail(new StringBuffer(128).append(msg).append(ex.toString()).toString());
        }
    }


    private void assertEquals(String msg, byte[] expected, byte[] actual)
    {
        // The length is checked first, so the loop can index actual without running past its end.
        super.assertEquals(new StringBuffer(128).append(msg).append("Lengths do not match. ").toString(),
            expected.length, actual.length);

        for (int i = 0; i < expected.length; i++)
        {
            if (expected[i] != actual[i])
            {
                fail(new StringBuffer(128).append(msg).append("Byte values differ at index ").append(i)
                    .append(". Expected: ").append(expected[i]).append(" Actual: ").append(actual[i])
                    .append(". ").toString());
            }
        }
    }


    /**
     * Compares the tag with JUnit's int assertion and the value through the byte-array overload
     * above.
     */
    private void assertEquals(String msg, int tag, byte[] value, SmppV4TagLengthValue tlv)
    {
        super.assertEquals(new StringBuffer().append(msg).append("Tag doesn't match. ").toString(), tag,
            tlv.getTag());
        this.assertEquals(new StringBuffer().append(msg).append("Value doesn't match. ").toString(), value,
            tlv.getValue());
    }

    /** An encoded empty TLV field. */
    private static final byte[] ENCODED_EMPTY_FIELD = new byte[] { 0, 0, 0, 0 };

    /** An encoded valid TLV field containing an ascii value. */
    private static final byte[] ENCODED_ASCII_FIELD = new byte[] { 0x01, 0x01, 0x00, 0x08, 112, 97, 115,
        115, 119, 111, 114, 100 };

    /** An encoded valid TLV field containing a binary value. */
    private static final byte[] ENCODED_BINARY_FIELD = new byte[] { 0x01, 0x01, 0x00, 0x08, 0x06,
        (byte) (0xA0 & 0xFF), 0x00, (byte) (0xFE & 0xFF), (byte) (0xDE & 0xFF), 0x00, 0x2A, 0x40 };

    /** An encoded valid TLV field containing the maximum length binary value. */
    private static final byte[] ENCODED_MAXLEN_FIELD = new byte[65539];

    /** The decoded binary value in the maximum length TLV field above. */
    private static final byte[] MAXLEN_VALUE = new byte[65535];

    /** An encoded TLV field with a truncated tag field. */
    private static final byte[] ENCODED_TRUNCATED_FIELD_1 = new byte[] { 0x00, 0x00, 0x00 };

    /** An encoded TLV field with a truncated length field. */
    private static final byte[] ENCODED_TRUNCATED_FIELD_2 = new byte[] { 0x01, 0x01, 0x08, 0x62, 0x61,
        0x64 };

    /** An SmppByteBuffer used to supply encoded data for these tests. */
    private SmppByteBuffer buffer;

    /* The TagLengthValue object under test at any one time. */
    private SmppV4TagLengthValue tlv;

    /** The log object for this class. */
    private final static Category log = Category.getInstance(SmppV4TagLengthValueTest.class);
}
