/*
 * Tests the SMPP V4 octet string type. It carries raw bytes with no length prefix or terminator of
 * its own: encoding writes exactly the stored bytes, and decoding reads exactly the count the
 * caller passes. Cases cover empty values, byte-for-byte round trips that include a zero byte, and
 * a requested length that runs past the end of the buffer. A private byte-array assertEquals
 * compares contents, because the inherited object form would compare array references.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.SMPPDecodingException;
import network365.agora.connector.smsc.smpp.SMPPEncodingException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppByteBuffer;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4OctetString;

import org.apache.log4j.Category;

public class SmppV4OctetStringTest extends TestCase {

	static private final Category log = Category.getInstance(SmppV4OctetStringTest.class);

	/**
	 * Runs the test case.
	 */
	public static void main(String[] args) {
		TestRunner.run(suite());
	}
	/**
	 * @return a test suite (<code>TestSuite</code>) that includes all methods
	 *         starting with "test"
	 */
	public static Test suite() {
		// Create a new test suite
		TestSuite suite = new TestSuite(SmppV4OctetStringTest.class);
		return suite;
	}
	/**
	 * Constructs a test case with the given name.
	 */
	public SmppV4OctetStringTest(String name) {
		super(name);
	}

	public void testEmptyEncode() {
		log.info(getClass().getName()+".testEmptyEncode()");
		SmppByteBuffer buffer = new SmppByteBuffer();
		SmppV4OctetString os = new SmppV4OctetString();
		try {
			os.encode(buffer);
		} catch(SMPPEncodingException see) {
			fail("Failed to encode empty octet string. "+see.toString());
		}
		byte[] bytes = buffer.getBytes();
		// A length of zero shows that an empty string adds no length field or terminator.
		assertEquals("Incorrect length for empty encoding. ",0,bytes.length);
	}
	
	public void testEmptyDecode() {
		log.info(getClass().getName()+".testEmptyDecode()");
		byte[] bytes = new byte[4];
		bytes[0] = 0x12;
		bytes[1] = 0x7c;
		bytes[2] = 0x45;
		bytes[3] = 0x2a;
		SmppByteBuffer buffer = new SmppByteBuffer(bytes);
		SmppV4OctetString os = new SmppV4OctetString();
		try {
			// With a length of 0 the value must be empty even though four bytes remain, so decode
			// reads only the count given.
			os.decode(buffer,0);
		} catch(SMPPDecodingException sde) {
			fail("Failed to decode empty octet string. "+sde.toString());
		}
		assertEquals("Incorrect length for decoded value. ",0,os.getValue().length);
	}

	public void testEncode() {
		log.info(getClass().getName()+".testEncode()");
		byte[] bytes = new byte[4];
		bytes[0] = (byte)0xc0;
		// The zero byte in the middle must be kept, so encoding neither stops at nor strips null
		// bytes.
		bytes[1] = 0x00;
		bytes[2] = (byte)0xbe;
		bytes[3] = (byte)0xef;
		SmppByteBuffer buffer = new SmppByteBuffer();
		SmppV4OctetString os = new SmppV4OctetString(bytes);
		try {
			os.encode(buffer);
		} catch(SMPPEncodingException see) {
			fail("Failed to encode empty octet string. "+see.toString());
		}
		byte[] encoded = buffer.getBytes();
		assertEquals("Octet string encoded incorrectly. ",bytes,encoded);
	}

	public void testDecode() {
		log.info(getClass().getName()+".testDecode()");
		byte bytes[] = new byte[4];
		bytes[0] = (byte)0xc0;
		bytes[1] = (byte)0xde;
		// The zero byte at index 2 must also survive decoding.
		bytes[2] = (byte)0x00;
		bytes[3] = (byte)0xef;
		SmppByteBuffer buffer = new SmppByteBuffer(bytes);
		SmppV4OctetString os = new SmppV4OctetString();
		try {
			os.decode(buffer,bytes.length);
		} catch(SMPPDecodingException sde) {
			fail("Failed to decode octet string. "+sde.toString());
		}
		byte[] decoded = os.getValue();
		assertEquals("Octet string decoded incorrectly. ",bytes,decoded);
	}

	public void testEOBDecode() {
		log.info(getClass().getName()+".testEOBDecode()");
		byte[] bytes = new byte[4];
		bytes[0] = (byte)0xc0;
		bytes[1] = (byte)0xde;
		bytes[2] = (byte)0xbe;
		bytes[3] = (byte)0xef;
		SmppByteBuffer buffer = new SmppByteBuffer(bytes);
		SmppV4OctetString os = new SmppV4OctetString();
		try {
			// Asks for 8 bytes from a 4-byte buffer, so decode must fail rather than return the 4
			// bytes available.
			os.decode(buffer,2*bytes.length);
			fail("Expected decode to fail because of end-of-buffer.");
		} catch(SMPPDecodingException sde) {
			// Expected exception
		}
	}

	/**
	 * Overloads the inherited assertEquals for byte arrays; the compiler picks it for byte[]
	 * arguments. Lengths are checked first, then the first differing index fails the test with
	 * both values, printed as signed bytes, so 0xbe shows as -66.
	 */
	private void assertEquals(String message, byte[] expected, byte[] actual) {
		assertEquals(new StringBuffer(128).append(message).append(" Lengths do not match. ").toString(),expected.length,actual.length);
		for(int i=0; i<expected.length; i++) {
			if(expected[i] != actual[i]) {
				fail(new StringBuffer(128).append("Byte values differ at index ").append(i).append(". Expected: ").append(expected[i]).append(" Actual:").append(actual[i]).append(".").toString());
			}
		}
	}
}
