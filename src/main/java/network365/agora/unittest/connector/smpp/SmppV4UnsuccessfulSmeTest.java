/*
 * Checks that SmppV4UnsuccessfulSme encodes to, and decodes from, fixed byte arrays. setUp gives
 * every test a fresh buffer and object. The private encode and decode helpers turn a codec
 * exception into a test failure, and two private assertEquals overloads compare results byte by
 * byte or field by field. The passing tests cover a default object, a 12-digit address and a
 * 64-character address. The failing tests expect an encoding exception for a 65-character address,
 * and decoding exceptions for an over-long encoded address and for input that ends early.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.SMPPDecodingException;
import network365.agora.connector.smsc.smpp.SMPPEncodingException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppByteBuffer;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4UnsuccessfulSme;

import org.apache.log4j.Category;

/**
 * Tests encoding and decoding of SmppV4UnsuccessfulSme.
 */
public class SmppV4UnsuccessfulSmeTest
extends TestCase
{

	//~ Static fields/initializers //////////////////////////////////////////////
	//============================================================================
	private static final byte[] ENCODED_EMPTY_FIELD =
	{0, 0, 0, 0, 0, 0, 0};

	/**
	 * Used only to log the name of each test as it starts.
	 */
	private static final Category log = Category.getInstance(SmppV4UnsuccessfulSmeTest.class);
	
	
	//~ Instance fields /////////////////////////////////////////////////////////
	//============================================================================
	private SmppByteBuffer buffer;
	/**
	 * Replaced in setUp before every test, so values set or decoded in one test never reach
	 * another.
	 */
	private SmppV4UnsuccessfulSme sme;
	/**
	 * Expected bytes for ton 1, npi 1, address "353741234567" and error 8, as paired in testEncode
	 * and testDecode.
	 */
	private final byte[] ENCODED_SHORT_FIELD =
		{
			0x01, 0x01, 0x33, 0x35, 0x33, 0x37, 0x34, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37,
			0x00, 0x00, 0x00, 0x00, 0x08};
	/**
	 * Expected bytes for ton 3, npi 9, the 64-character address and error 174, as paired in
	 * testEncode and testDecode.
	 */
	private final byte[] ENCODED_LONG_FIELD =
		{
			0x03, 0x09, 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x31, 0x31,
			0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x32, 0x31, 0x32, 0x33, 0x34, 0x35,
			0x36, 0x37, 0x38, 0x39, 0x33, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39,
			0x34, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x35, 0x31, 0x32, 0x33,
			0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x36, 0x31, 0x32, 0x33, 0x00, 0x00, 0x00, 0x00,
			(byte) 0xAE};
	/**
	 * Input that testInvalidDecode must see rejected because the address it carries is too long.
	 */
	private final byte[] ENCODED_INVALID_LENGTH_FIELD =
		{
			0x00, 0x00, 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x31, 0x31,
			0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x32, 0x31, 0x32, 0x33, 0x34, 0x35,
			0x36, 0x37, 0x38, 0x39, 0x33, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39,
			0x34, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x35, 0x31, 0x32, 0x33,
			0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x36, 0x31, 0x32, 0x33, 0x34, 0x00, 0x00, 0x00,
			0x00, 0x12};
	/**
	 * Input that stops before a complete value, so testEOBDecode must see decoding fail at the end
	 * of the buffer.
	 */
	private final byte[] ENCODED_TRUNCATED_FIELD =
		{
			0x00, 0x00, 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x00, 0x00, 0x00};
	
	
	//~ Methods /////////////////////////////////////////////////////////////////
	//============================================================================
	public static void main(String[] args)
	{
		TestRunner.run(suite());
	}


	//============================================================================
	public static Test suite()
	{
		// JUnit 3 builds the suite by reflection from every public method whose name starts with
		// "test".
		return new TestSuite(SmppV4UnsuccessfulSmeTest.class);
	}


	//============================================================================
	public SmppV4UnsuccessfulSmeTest(final String name)
	{
		super(name);
	}


	//============================================================================
	public void setUp()
	{
		buffer = new SmppByteBuffer();
		sme = new SmppV4UnsuccessfulSme();
	}


	//============================================================================
	public void testEmptyEncode()
	{
		log.info(new StringBuffer()
			.append(getClass().getName())
			.append(".testEmptyEncode()")
			.toString());

		// Nothing is set on sme, so this checks that a freshly constructed object encodes to
		// ENCODED_EMPTY_FIELD.
		encode("Failed to encode empty field value.");
		assertEquals("Failed to encode empty 'unsuccessful SME'",
				ENCODED_EMPTY_FIELD,
				buffer.getBytes());
	}


	//============================================================================
	public void testEmptyDecode()
	{
		log.info(new StringBuffer()
			.append(getClass().getName())
			.append(".testEmptyDecode()")
			.toString());

		// This replaces the empty buffer from setUp with one that wraps the bytes to decode.
		buffer = new SmppByteBuffer(ENCODED_EMPTY_FIELD);
		decode("Failed to decode empty field value.");
		// The six-argument overload below checks that all four fields decode to zero or the empty
		// address.
		assertEquals("Failed to decode empty 'unsucessful SME'. ",
				0,
				0,
				"",
				0,
				sme);
	}

	
	//============================================================================
	public void testEncode()
	{
		log.info(new StringBuffer()
			.append(getClass().getName())
			.append(".testEncode()")
			.toString());

		sme.setTon(1);
		sme.setNpi(1);
		sme.setAddress("353741234567");
		sme.setError(8);
		encode("Failed to encode short field value. ");
		assertEquals("Short field value encoded incorrectly. ", ENCODED_SHORT_FIELD, buffer.getBytes());
		
		// The same sme is reused with every field overwritten, so any field the setters failed to
		// replace would show up in the comparison.
		sme.setTon(3);
		sme.setNpi(9);
		sme.setAddress("0123456789112345678921234567893123456789412345678951234567896123");
		sme.setError(174);
		// A fresh buffer keeps the first encoding out of the bytes that are compared against
		// ENCODED_LONG_FIELD.
		buffer = new SmppByteBuffer();
		encode("Failed to encode long field value");
		assertEquals("Long field value encoded incorrectly. ", ENCODED_LONG_FIELD, buffer.getBytes());
	}

	
	//============================================================================
	public void testDecode() 
	{
		log.info(new StringBuffer()
			.append(getClass().getName())
			.append(".testDecode()")
			.toString());

		buffer = new SmppByteBuffer(ENCODED_SHORT_FIELD);
		decode("Failed to decode short field value. ");
		assertEquals("Short field value decoded incorrectly. ",
			1,
			1,
			"353741234567",
			8,
			sme);
		
		// The second decode runs on the same sme. All four fields are checked again, so a field
		// left over from the short value would be caught.
		buffer = new SmppByteBuffer(ENCODED_LONG_FIELD);
		decode("Failed to decode long field value.");
		assertEquals("Long field value decoded incorrectly. ",
				3,
				9,
				"0123456789112345678921234567893123456789412345678951234567896123",
				174,
				sme);
	}

	
	//============================================================================
	public void testInvalidEncode()
	{
		log.info(new StringBuffer()
			.append(getClass().getName())
			.append(".testInvalidEncode()")
			.toString());

		sme.setTon(1);
		sme.setNpi(1);
		// This address has 65 characters, one more than the 64-character address that testEncode
		// expects to encode.
		sme.setAddress("01234567891123456789212345678931234567894123456789512345678961234");
		sme.setError(4);
		
		try
		{
			// sme.encode is called directly rather than through the encode helper, because the
			// helper would turn the expected exception into a failure.
			sme.encode(buffer);
			// This line is reached only if no exception was thrown, which makes the test fail.
			fail("Expected encode to fail with too-long address.");
		}
		catch (SMPPEncodingException eex)
		{
			// Expected and ignored.
		}
	}
	
	
	//============================================================================
	public void testInvalidDecode() 
	{
		log.info(new StringBuffer()
			.append(getClass().getName())
			.append(".testInvalidDecode()")
			.toString());

		buffer = new SmppByteBuffer(ENCODED_INVALID_LENGTH_FIELD);
		try
		{
			// Called directly for the same reason as in testInvalidEncode: the decode helper would
			// fail on the exception this test requires.
			sme.decode(buffer);
			fail("Expected decode to fail with too long address.");
		}
		catch (SMPPDecodingException eex)
		{
			// Expected and ignored.
		}
	}

	
	//============================================================================
	public void testEOBDecode() 
	{
		log.info(new StringBuffer()
			.append(getClass().getName())
			.append(".testEOBDecode()")
			.toString());

		buffer = new SmppByteBuffer(ENCODED_TRUNCATED_FIELD);
		try
		{
			sme.decode(buffer);
			fail("Expected decode to fail with premature end-of-buffer.");
		}
		catch (SMPPDecodingException uex)
		{
			// Expected and ignored.
		}
	}

	
	//~ Instance methods ////////////////////////////////////////////////////////
	//============================================================================
	private void assertEquals(String msg, byte[] expected, byte[] actual)
	{
		// Lengths are compared first, so the loop below cannot index past the end of actual.
		assertEquals(new StringBuffer(128)
			.append(msg)
			.append("Lengths do not match. ")
			.toString(),
		expected.length,
		actual.length);
		for (int i=0; i<expected.length; i++)
		{
			// The first differing index ends the test, and the message shows both values as signed
			// bytes.
			if (expected[i]!=actual[i])
			{
				fail(new StringBuffer(128)
					.append("Byte values differ at index ")
					.append(i)
					.append(". Expected: ")
					.append(expected[i])
					.append(" Actual:")
					.append(actual[i])
					.append(".")
					.toString());
			}
		}
	}
	
	
	//============================================================================
	private void assertEquals(
			String					msg, 
			int						ton, 
			int						npi, 
			String					address,
			int						error,
			SmppV4UnsuccessfulSme	sme
		) 
	{
		// These calls resolve to the inherited JUnit overloads for int and for Object. Each
		// message prefix names the field that differed.
		assertEquals(msg + "TON value mismatch. ", ton, sme.getTon());
		assertEquals(msg + "NPI value mismatch. ", npi, sme.getNpi());
		assertEquals(msg + "Address value mismatch. ", address, sme.getAddress());
		assertEquals(msg + "Error value mismatch. ", error, sme.getError());
	}


	//============================================================================
	private void encode(String msg) 
	{
		try
		{
			sme.encode(buffer);
		}
		catch (SMPPEncodingException eex)
		{
			// The caller's message is prefixed so the failure shows which encoding was attempted.
			fail(new StringBuffer(128)
				.append(msg)
				.append(eex.toString())
				.toString());
		}
	}


	//============================================================================
	private void decode(String msg) 
	{
		try
		{
			sme.decode(buffer);
		}
		catch (SMPPDecodingException dex)
		{
			fail(new StringBuffer(128)
				.append(msg)
				.append(dex.toString())
				.toString());
		}
	}

	
}
