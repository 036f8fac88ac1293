/*
 * Checks how the SMPP v4 variable-length decimal string field turns into bytes and back, with
 * JUnit 3 test methods that each build a fresh SmppByteBuffer. On encode, the value must appear as
 * ASCII digits followed by one zero byte. On decode, bytes are read up to that zero byte. The
 * tests also require errors for values that are too long, for any non-digit character and for a
 * buffer that has no terminator.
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
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4VariableLengthDecimalString;

import org.apache.log4j.Category;

public class SmppV4VariableLengthDecimalStringTest extends TestCase {
    /**
     * Log4j category that each test uses to record which test method is starting; it has no effect
     * on pass or fail.
     */
    private static final Category log = Category.getInstance(SmppV4VariableLengthDecimalStringTest.class);

    public static void main(String[] args) {
        TestRunner.run(suite());
    }

    /**
     * JUnit 3 builds the suite by reflection, running each public method whose name starts with
     * test.
     */
    public static Test suite() {
        return new TestSuite(SmppV4VariableLengthDecimalStringTest.class);
    }

    public SmppV4VariableLengthDecimalStringTest(String name) {
        super(name);
    }

    public void testEmptyEncode() {
        log.info(this.getClass().getName() + ".testEmptyEncode()");

        SmppByteBuffer buffer = new SmppByteBuffer();
        // An instance with limit 8 and no value must encode to just the zero terminator, as the
        // two assertions below check.
        SmppV4VariableLengthDecimalString decimal = new SmppV4VariableLengthDecimalString(8);

        try {
            decimal.encode(buffer);
            // OK
        }
        catch (SMPPEncodingException e) {
            fail("Failed to encode empty decimal string. " + e.toString());
        }

        byte[] encoded = buffer.getBytes();
        assertEquals("Incorrect encoded length. ", 1, encoded.length);
        assertEquals("Incorrect encoded value. ", 0, encoded[0]);
    }

    public void testEmptyDecode() {
        log.info(this.getClass().getName() + ".testEmptyDecode()");
        byte[] encoded = {0};

        SmppByteBuffer buffer = new SmppByteBuffer(encoded);
        SmppV4VariableLengthDecimalString decimal = new SmppV4VariableLengthDecimalString(8);

        try {
            decimal.decode(buffer);
            // OK
        }
        catch (SMPPDecodingException e) {
            fail("Failed to decode empty decimal string. " + e.toString());
        }

        // A lone terminator byte decodes to an empty string, not to null.
        assertEquals("Empty decimal string decoded incorrectly.", "", decimal.getValue());
    }

    public void testEncode() {
        log.info(this.getClass().getName() + ".testEncode()");

        SmppByteBuffer buffer = new SmppByteBuffer();
        // Limit 9 with eight digits encodes, while five digits at limit 5 in testInvalidEncode
        // fail, so the limit counts the trailing zero byte and allows at most limit minus one
        // digits.
        SmppV4VariableLengthDecimalString decimal = new SmppV4VariableLengthDecimalString(9, "01234567");

        try {
            decimal.encode(buffer);
            // OK
        }
        catch (SMPPEncodingException e) {
            fail("Failed to encode test decimal string. " + e.toString());
        }

        assertEncoded("01234567", buffer.getBytes());

        // A fresh buffer is needed because assertEncoded checks the total byte count, so bytes
        // left from the first encode would break the length check.
        buffer = new SmppByteBuffer();
        decimal.setValue("6789");

        try {
            decimal.encode(buffer);
            // OK
        }
        catch (SMPPEncodingException e) {
            fail("Failed to encode test decimal string. " + e.toString());
        }

        assertEncoded("6789", buffer.getBytes());
    }

    public void testDecode() {
        log.info(this.getClass().getName() + ".testDecode()");
        SmppV4VariableLengthDecimalString decimal = new SmppV4VariableLengthDecimalString(9);
        byte[] encoded = {'1', '2', '3', '4', '5', 0};

        SmppByteBuffer buffer = new SmppByteBuffer(encoded);

        try {
            decimal.decode(buffer);
            // OK
        }
        catch (SMPPDecodingException e) {
            fail("Failed to decode cstring. " + e.toString());
        }

        assertEquals("Cstring decoded incorrectly. ", "12345", decimal.getValue());

        // The same instance decodes again, and the assertion below shows the new digits replace
        // the earlier value rather than being appended; eight digits plus the terminator fill the
        // limit of 9 exactly.
        encoded = new byte[]{'1', '2', '3', '4', '5', '6', '7', '8', 0};
        buffer = new SmppByteBuffer(encoded);

        try {
            decimal.decode(buffer);
            // OK
        }
        catch (SMPPDecodingException e) {
            fail("Failed to decode decimal string. " + e.toString());
        }

        assertEquals("Cstring decoded incorrectly. ", "12345678", decimal.getValue());
    }

    public void testInvalidEncode() {
        log.info(this.getClass().getName() + ".testInvalidEncode()");

        // Test too long.
        SmppByteBuffer buffer = new SmppByteBuffer();
        // Five digits need six bytes with the terminator, one more than the limit of 5, so encode
        // must throw.
        SmppV4VariableLengthDecimalString decimal = new SmppV4VariableLengthDecimalString(5, "12345");

        try {
            decimal.encode(buffer);
            fail("Expected encode to fail because string was too long.");
        }
        catch (SMPPEncodingException ignored) {
            // OK
        }

        // test invalid character
        buffer = new SmppByteBuffer();
        // Only the digits 0 to 9 are accepted, so letters here and the decimal point below must
        // both make encode throw.
        decimal = new SmppV4VariableLengthDecimalString(9, "1234AB");

        try {
            decimal.encode(buffer);
            fail("Expected encode to fail because string was invalid.");
        }
        catch (SMPPEncodingException ignored) {
            // OK
        }

        // test decimal point
        buffer = new SmppByteBuffer();
        decimal = new SmppV4VariableLengthDecimalString(9, "12.34");

        try {
            decimal.encode(buffer);
            fail("Expected encode to fail because string was invalid.");
        }
        catch (SMPPEncodingException ignored) {
            // OK
        }
    }

    public void testInvalidDecode() {
        log.info(this.getClass().getName() + ".testInvalidDecode()");

        // Test decimal string too long
        SmppV4VariableLengthDecimalString decimal = new SmppV4VariableLengthDecimalString(5);
        // Six digits plus the terminator exceed the limit of 5 on the decode side too. The later
        // cases reuse this instance with four characters plus the terminator, which fit the limit,
        // so their failures come from the characters alone.
        byte[] encoded = {'1', '2', '3', '4', '5', '6', 0};
        SmppByteBuffer buffer = new SmppByteBuffer(encoded);

        try {
            decimal.decode(buffer);
            fail("Expected decode to fail because decimal string was too long.");
        }
        catch (SMPPDecodingException ignored) {
            // OK
        }

        // Test invalid character
        encoded = new byte[]{'1', '2', 'A', '4', 0};
        buffer = new SmppByteBuffer(encoded);

        try {
            decimal.decode(buffer);
            fail("Expected decode to fail because decimal string was invalid.");
        }
        catch (SMPPDecodingException ignored) {
            // OK
        }

        // Test decimal point
        encoded = new byte[]{'1', '2', '.', '4', 0};
        buffer = new SmppByteBuffer(encoded);

        try {
            decimal.decode(buffer);
            fail("Expected decode to fail because decimal string was invalid.");
        }
        catch (SMPPDecodingException ignored) {
            // OK
        }
    }

    public void testEOBDecode() {
        log.info(this.getClass().getName() + ".testEOBDecode()");
        SmppV4VariableLengthDecimalString decimal = new SmppV4VariableLengthDecimalString(9);
        // Without a zero terminator, decode reaches the end of the buffer and must throw instead
        // of returning the six digits read so far.
        byte[] encoded = {'1', '2', '3', '4', '5', '6'}; // missing null terminating char

        SmppByteBuffer buffer = new SmppByteBuffer(encoded);

        try {
            decimal.decode(buffer);
            fail("Expected decode to fail because buffer was truncated.");
        }
        catch (SMPPDecodingException ignored) {
            // OK
        }
    }

    /**
     * Expects the digits followed by one extra byte: the length must be the digit count plus one,
     * and the first bytes, read as US-ASCII, must equal the expected text. The value of that last
     * byte is not examined here.
     */
    protected void assertEncoded(String expected, byte[] encoded) {
        assertEquals("Invalid encoded length. ", expected.length() + 1, encoded.length);
        String encodedString = null;

        try {
            encodedString = new String(encoded, 0, expected.length(), "US-ASCII");
        }
        catch (UnsupportedEncodingException e) {
            // US-ASCII is a charset every Java platform must support, so this branch is not
            // expected to run.
            fail("Failed to converted encoded bytes to string. " + e.toString());
        }

        assertEquals("Encoded string doesn't match. ", expected, encodedString);
    }
}
