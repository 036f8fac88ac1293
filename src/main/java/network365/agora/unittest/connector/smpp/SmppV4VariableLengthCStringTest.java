/*
 * Checks SmppV4VariableLengthCString against hand-built byte arrays. Its constructor takes an
 * integer size and, optionally, an initial value. Each test creates its own buffer and string, so
 * no state is shared between tests. Encode results go through assertEncoded, and decode results
 * are read back with getValue(). The failure cases show the size in effect: an 11-character value
 * fails to encode with size 5, a 10-byte input fails to decode with size 8, and input with no zero
 * byte fails to decode.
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
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4VariableLengthCString;

import org.apache.log4j.Category;

/**
 * Tests encoding and decoding of SmppV4VariableLengthCString.
 */
public class SmppV4VariableLengthCStringTest
extends TestCase
{

	//~ Static fields/initializers //////////////////////////////////////////////
	//============================================================================
	private static final Category log = Category.getInstance(SmppV4VariableLengthCStringTest.class);
	
	
	//~ Methods /////////////////////////////////////////////////////////////////
	//============================================================================
	public static void main(String[] args)
	{
		TestRunner.run(suite());
	}


	//============================================================================
	public static Test suite()
	{
		// JUnit 3 collects every public method whose name starts with "test" into the suite.
		return new TestSuite(SmppV4VariableLengthCStringTest.class);
	}


	//============================================================================
	public SmppV4VariableLengthCStringTest(String name)
	{
		super(name);
	}


	//============================================================================
	public void testEmptyEncode() 
	{
		log.info(new StringBuffer()
			.append(getClass().getName())
			.append(".testEmptyEncode()")
			.toString());

		SmppByteBuffer buffer = new SmppByteBuffer();
		// No value is given, so this checks that a string built with only a size encodes as empty.
		SmppV4VariableLengthCString cstring = new SmppV4VariableLengthCString(8);
		
		try
		{
			cstring.encode(buffer);
		}
		catch (SMPPEncodingException eex)
		{
			fail(new StringBuffer(128)
				.append("Failed to encode empty cstring. ")
				.append(eex.toString())
				.toString());
		}
		byte[] encoded = buffer.getBytes();
		// An empty value must produce exactly one byte, and that byte must be zero.
		assertEquals("Incorrect encoded length. ", 1, encoded.length);
		assertEquals("Incorrect encoded value. ", 0, encoded[0]);
	}

	
	//============================================================================
	public void testEmptyDecode() 
	{
		log.info(new StringBuffer()
			.append(getClass().getName())
			.append(".testEmptyDecode()")
			.toString());

		// A single zero byte is the whole input, so decoding must stop at once with an empty
		// value.
		byte[] encoded = {0};
		
		SmppByteBuffer buffer = new SmppByteBuffer(encoded);
		SmppV4VariableLengthCString cstring = new SmppV4VariableLengthCString(8);
		
		try
		{
			cstring.decode(buffer);
		}
		catch (SMPPDecodingException dex)
		{
			fail(new StringBuffer(128)
				.append("Failed to decode empty cstring. ")
				.append(dex.toString())
				.toString());
		}
		assertEquals("Empty cstring decoded incorrectly.", "", cstring.getValue());
	}

	
	//============================================================================
	public void testEncode() 
	{
		log.info(new StringBuffer()
			.append(getClass().getName())
			.append(".testEncode()")
			.toString());

		SmppByteBuffer buffer = new SmppByteBuffer();
		// The 11-character value encodes with size 12, giving 12 bytes, which assertEncoded checks
		// as length + 1.
		SmppV4VariableLengthCString cstring = new SmppV4VariableLengthCString(12, "Test value.");
		
		try
		{
			cstring.encode(buffer);
		}
		catch (SMPPEncodingException eex)
		{
			fail(new StringBuffer(128)
				.append("Failed to encode test cstring. ")
				.append(eex.toString())
				.toString());
		}
		assertEncoded("Test value.", buffer.getBytes());
		
		// A new buffer is used so the second comparison sees only this encoding.
		buffer = new SmppByteBuffer();
		// The same object is reused, so the shorter value must fully replace the longer one, with
		// no trailing characters left over.
		cstring.setValue("Test.");
		try
		{
			cstring.encode(buffer);
		}
		catch (SMPPEncodingException eex)
		{
			fail(new StringBuffer(128)
				.append("Failed to encode test cstring. ")
				.append(eex.toString())
				.toString());
		}
		assertEncoded("Test.", buffer.getBytes());
	}
	
	
	//============================================================================
	public void testDecode() 
	{
		log.info(new StringBuffer()
			.append(getClass().getName())
			.append(".testDecode()")
			.toString());

		// Size 9 is shared by both decodes below. The first input is 6 bytes including its final
		// zero, and the second is exactly 9, so both are expected to fit.
		SmppV4VariableLengthCString cstring = new SmppV4VariableLengthCString(9);
		byte[] encoded = {0x54, 0x65, 0x73, 0x74, 0x2e, 0};
		
		SmppByteBuffer buffer = new SmppByteBuffer(encoded);
		try
		{
			cstring.decode(buffer);
		}
		catch (SMPPDecodingException dex)
		{
			fail(new StringBuffer(128)
				.append("Failed to decode cstring. ")
				.append(dex.toString())
				.toString());
		}
		assertEquals("Cstring decoded incorrectly. ", "Test.", cstring.getValue());
		
		encoded = new byte[] {0x54, 0x65, 0x73, 0x74, 0x69, 0x6e, 0x67, 0x2e, 0};
		buffer = new SmppByteBuffer(encoded);
		try
		{
			// The second decode runs on the same object, so "Testing." must replace the earlier
			// "Test." completely.
			cstring.decode(buffer);
		}
		catch (SMPPDecodingException dex)
		{
			fail(new StringBuffer(128)
				.append("Failed to decode cstring. ")
				.append(dex.toString())
				.toString());
		}
		assertEquals("Cstring decoded incorrectly. ", "Testing.", cstring.getValue());
	}

	
	//============================================================================
	public void testInvalidEncode() 
	{
		log.info(new StringBuffer()
			.append(getClass().getName())
			.append(".testInvalidEncode()")
			.toString());

		SmppByteBuffer buffer = new SmppByteBuffer();
		// The value has 11 characters against a size of 5, so encode must throw.
		SmppV4VariableLengthCString cstring = new SmppV4VariableLengthCString(5, "Test value.");
		
		try
		{
			cstring.encode(buffer);
			fail("Expected encode to fail because cstring was too long.");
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

		SmppV4VariableLengthCString cstring = new SmppV4VariableLengthCString(8);
		// These 10 bytes, including the final zero, exceed size 8, so decode must throw.
		byte[] encoded = {0x54, 0x6f, 0x6f, 0x20, 0x6c, 0x6f, 0x6e, 0x67, 0x2e, 0};
		
		SmppByteBuffer buffer = new SmppByteBuffer(encoded);
		try
		{
			cstring.decode(buffer);
			fail("Expected decode to fail because cstring was too long.");
		}
		catch (SMPPDecodingException dex)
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

		SmppV4VariableLengthCString cstring = new SmppV4VariableLengthCString(16);
		// None of these 7 bytes is zero, so the buffer ends before a terminating byte while still
		// within size 16, and decode must throw.
		byte[] encoded = {0x4e, 0x6f, 0x20, 0x64, 0x61, 0x74, 0x61};
		
		SmppByteBuffer buffer = new SmppByteBuffer(encoded);
		try
		{
			cstring.decode(buffer);
			fail("Expected decode to fail because buffer was truncated.");
		}
		catch (SMPPDecodingException dex)
		{
			// Expected and ignored.
		}
	}
	
	
	//~ Instance methods ////////////////////////////////////////////////////////
	//============================================================================
	protected void assertEncoded(String expected, byte[] encoded)
	{
		// The encoding must be exactly one byte longer than the text. The value of that last byte
		// is not checked here.
		assertEquals("Invalid encoded length. ", expected.length()+1, encoded.length);
		
		String encodedString = null;
		try
		{
			// Only the first expected.length() bytes are turned back into text, which leaves out
			// the final byte.
			encodedString = new String(encoded, 0, expected.length(), "US-ASCII");
		}
		catch (UnsupportedEncodingException ueex)
		{
			fail(new StringBuffer(128)
				.append("Failed to converted encoded bytes to string. ")
				.append(ueex.toString())
				.toString());
		}
		assertEquals("Encoded string doesn't match. ", expected, encodedString);
	}
	
	
}
