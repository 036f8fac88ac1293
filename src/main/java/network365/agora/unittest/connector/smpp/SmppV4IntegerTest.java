/*
 * Checks the SMPP V4 fixed-width integer types of one, two and four bytes in both directions. A
 * value is encoded into an empty SmppByteBuffer and read back with getBytes, or raw bytes are
 * wrapped in a buffer, decoded, and checked through getValue. The expected bytes show big-endian
 * order and an unsigned reading at each width. Out-of-range values must raise
 * SMPPEncodingException at encode time, and a buffer shorter than the width must raise
 * SMPPDecodingException. Each test builds its own buffer and logs its name through the shared
 * log4j category before running.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.SMPPDecodingException;
import network365.agora.connector.smsc.smpp.SMPPEncodingException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppByteBuffer;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4Integer1Byte;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4Integer2Byte;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4Integer4Byte;

import org.apache.log4j.Category;

public class SmppV4IntegerTest extends TestCase {

	/**
	 * Shared by all tests, which log their class and method name at info level on entry.
	 */
	static private final Category log = Category.getInstance(SmppV4IntegerTest.class);

	/**
	 * Runs the test case.
	 */
	public static void main(String[] args) {
		// Runs the whole suite through the JUnit text runner, which prints results to standard
		// output.
		TestRunner.run(suite());
	}
	/**
	 * @return a test suite (<code>TestSuite</code>) that includes all methods
	 *         starting with "test"
	 */
	public static Test suite() {
		// Create a new test suite
		TestSuite suite = new TestSuite(SmppV4IntegerTest.class);
		return suite;
	}
	/**
	 * Constructs a test case with the given name.
	 */
	public SmppV4IntegerTest(String name) {
		// JUnit 3 uses this name to pick which test method the instance runs.
		super(name);
	}

	public void testEncode1Byte() {
		log.info(getClass().getName()+".testEncode1Byte()");
		SmppByteBuffer buffer = new SmppByteBuffer();
		// 0xa4 is 164, more than a signed Java byte can hold, so a successful encode shows the
		// 1-byte type accepts unsigned values.
		SmppV4Integer1Byte i1b = new SmppV4Integer1Byte(0xa4);
		try {
			i1b.encode(buffer);
		} catch(SMPPEncodingException see) {
			fail("Unexpected exception encoding 1-byte integer. "+see.toString());
		}
		byte[] bytes = buffer.getBytes();
		assertEquals("Invalid encoded length. ",1,bytes.length);
		// Java bytes are signed, so the expected value is cast: (byte)0xa4 is -92, the same bit
		// pattern as 164.
		assertEquals("Value encoded incorrectly. ",(byte)0xa4,bytes[0]);
	}
	
	public void testDecode1Byte() {
		log.info(getClass().getName()+".testDecode1Byte()");
		byte bytes[] = new byte[1];
		bytes[0] = (byte)0xd0;
		SmppByteBuffer buffer = new SmppByteBuffer(bytes);
		SmppV4Integer1Byte i1b = new SmppV4Integer1Byte();
		try {
			i1b.decode(buffer);
		} catch(SMPPDecodingException sde) {
			fail("Unexpected exception decoding 1-byte integer. "+sde.toString());
		}
		// 0xd0 is stored as the signed byte -48; expecting 208 shows that decode reads the byte as
		// unsigned.
		assertEquals("Value decoded incorrectly. ",0xd0,i1b.getValue());
	}
	
	public void testEncode1ByteOutOfBounds() {
		log.info(getClass().getName()+".testEncode1Byte()");
		SmppByteBuffer buffer = new SmppByteBuffer();
		// 0x1f4 is 500, too large for one byte; construction is outside the try, so only encode is
		// expected to reject it.
		SmppV4Integer1Byte i1b = new SmppV4Integer1Byte(0x1f4);
		try {
			i1b.encode(buffer);
			fail("Encoding exception expected for out fo bounds value.");
		} catch(SMPPEncodingException see) {
			// Expected exception
		}
		// -0xf is -15, so a negative value must also be rejected; the earlier buffer is reused
		// since its contents are not checked.
		i1b = new SmppV4Integer1Byte(-0xf);
		try {
			i1b.encode(buffer);
			fail("Encoding exception expected for out fo bounds value.");
		} catch(SMPPEncodingException see) {
			// Expected exception
		}
	}
	
	public void testEOBDecode1Byte() {
		log.info(getClass().getName()+".testEOBDecode1Byte()");
		// An empty buffer gives decode nothing at all to read.
		SmppByteBuffer buffer = new SmppByteBuffer();
		SmppV4Integer1Byte i1b = new SmppV4Integer1Byte();
		try {
			i1b.decode(buffer);
			fail("Decoding exception expected with truncated byte buffer.");
		} catch(SMPPDecodingException sde) {
			// Expected exception
		}
	}

	public void testEncode2Byte() {
		log.info(getClass().getName()+".testEncode2Byte()");
		SmppByteBuffer buffer = new SmppByteBuffer();
		SmppV4Integer2Byte i2b = new SmppV4Integer2Byte(0xf00d);
		try {
			i2b.encode(buffer);
		} catch(SMPPEncodingException see) {
			fail("Unexpected exception encoding 2-byte integer. "+see.toString());
		}
		byte[] bytes = buffer.getBytes();
		assertEquals("Invalid encoded length. ",2,bytes.length);
		// Big-endian order: 0xf00d is written as 0xf0 then 0x0d.
		assertEquals("First byte encoded incorrectly. ",(byte)0xf0,bytes[0]);
		assertEquals("Second byte encoded incorrectly. ",(byte)0x0d,bytes[1]);
	}

	public void testDecode2Byte() {
		log.info(getClass().getName()+".testDecode2Byte()");
		byte bytes[] = new byte[2];
		bytes[0] = (byte)0xde;
		bytes[1] = (byte)0xad;
		SmppByteBuffer buffer = new SmppByteBuffer(bytes);
		SmppV4Integer2Byte i2b = new SmppV4Integer2Byte();
		try {
			i2b.decode(buffer);
		} catch(SMPPDecodingException sde) {
			fail("Unexpected exception decoding 2-byte integer. "+sde.toString());
		}
		// 0xde then 0xad must combine high byte first into 0xdead, 57005, with no sign extension
		// from the set top bit.
		assertEquals("Value decoded incorrectly. ",0xdead,i2b.getValue());
	}

	public void testEncode2ByteOutOfBounds() {
		log.info(getClass().getName()+".testEncode2ByteOutOfBounds()");
		SmppByteBuffer buffer = new SmppByteBuffer();
		// 0x2fea0 is 196256, beyond 16 bits; the second case, -0x86dc, is -34524, below zero; both
		// must fail to encode.
		SmppV4Integer2Byte i2b = new SmppV4Integer2Byte(0x2fea0);
		try {
			i2b.encode(buffer);
			fail("Encoding exception expected for out of bounds value.");
		} catch(SMPPEncodingException see) {
			// Expected exception
		}
		i2b = new SmppV4Integer2Byte(-0x86dc);
		try {
			i2b.encode(buffer);
			fail("Encoding exception expected for out of bounds value.");
		} catch(SMPPEncodingException see) {
			// Expected exception
		}
	}
	
	public void testEOBDecode2Byte() {
		log.info(getClass().getName()+".testEOBDecode2Byte()");
		// Only one byte is supplied for a two-byte field.
		byte[] bytes = new byte[1];
		bytes[0] = 0x24;
		SmppByteBuffer buffer = new SmppByteBuffer(bytes);
		SmppV4Integer2Byte i2b = new SmppV4Integer2Byte();
		try {
			i2b.decode(buffer);
			fail("Decoding exception expected with truncated byte buffer.");
		} catch(SMPPDecodingException sde) {
			// Expected exception
		}
	}

	public void testEncode4Byte() {
		log.info(getClass().getName()+".testEncode4Byte()");
		SmppByteBuffer buffer = new SmppByteBuffer();
		// The literal 0xa4f00d0a exceeds Integer.MAX_VALUE, so as a Java int it is negative; the
		// full 32-bit pattern must still encode unchanged, 0xa4 first.
		SmppV4Integer4Byte i4b = new SmppV4Integer4Byte(0xa4f00d0a);
		try {
			i4b.encode(buffer);
		} catch(SMPPEncodingException see) {
			fail("Unexpected exception encoding 4-byte integer. "+see.toString());
		}
		byte[] bytes = buffer.getBytes();
		assertEquals("Invalid encoded length. ",4,bytes.length);
		assertEquals("First byte encoded incorrectly. ",(byte)0xa4,bytes[0]);
		assertEquals("Second byte encoded incorrectly. ",(byte)0xf0,bytes[1]);
		assertEquals("Third byte encoded incorrectly. ",(byte)0x0d,bytes[2]);
		assertEquals("Fourth byte encoded incorrectly. ",(byte)0x0a,bytes[3]);
	}

	public void testDecode4Byte() {
		log.info(getClass().getName()+".testDecode4Byte()");
		byte bytes[] = new byte[4];
		bytes[0] = (byte)0xfa;
		bytes[1] = (byte)0xce;
		bytes[2] = (byte)0x69;
		bytes[3] = (byte)0x00;
		SmppByteBuffer buffer = new SmppByteBuffer(bytes);
		SmppV4Integer4Byte i4b = new SmppV4Integer4Byte();
		try {
			i4b.decode(buffer);
		} catch(SMPPDecodingException sde) {
			fail("Unexpected exception decoding 4-byte integer. "+sde.toString());
		}
		// 0xface6900 is likewise a negative Java int, so the four bytes must be combined most
		// significant first to match its bit pattern.
		assertEquals("Value decoded incorrectly. ",0xface6900,i4b.getValue());
	}

	public void testEOBDecode4Byte() {
		log.info(getClass().getName()+".testEOBDecode4Byte()");
		// Three bytes for a four-byte field, so the last byte is missing.
		byte[] bytes = new byte[3];
		bytes[0] = 0x45;
		bytes[1] = 0x7f;
		bytes[2] = 0x32;
		SmppByteBuffer buffer = new SmppByteBuffer(bytes);
		SmppV4Integer4Byte i4b = new SmppV4Integer4Byte();
		try {
			i4b.decode(buffer);
			fail("Decoding exception expected with truncated byte buffer.");
		} catch(SMPPDecodingException sde) {
			// Expected exception
		}
	}
}
