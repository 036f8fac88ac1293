/*
 * Checks that a generic nack PDU with sequence number 1 encodes to a fixed 20-byte, header-only
 * array. It also checks that decoding the same array restores length 20, command id 0x80010000,
 * status 0, sequence 1 and reserved field 0. Before each test, setUp gives it a new context with
 * protocolVersion 1 and a new nack built on that context.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppByteBuffer;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppProtocolException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduGenericNack;

import org.apache.log4j.Category;

public class PduV4GenericNackTest
		extends SmppV4TestBase
{
	private static final Category log = Category.getInstance(PduV4GenericNackTest.class);

	// expected bytes of generic nack pdu
	private static final byte[] GENERIC_NACK = {
		0, 0, 0, 20, // pdu length
		(byte) 0x80, 0x01, 0, 0x00, // command id
		0, 0, 0, 0, // command status
		0, 0, 0, 1, // sequence id
		0, 0, 0, 0 // reserved field
	};

	// Connection context used to encode the PDU
	protected ConnectionContext connectionContext;
	protected SmppV4PduGenericNack genericNack;

	public static void main(String[] args)
	{
		TestRunner.run(PduV4GenericNackTest.suite());
	}

	public static Test suite()
	{
		return new TestSuite(PduV4GenericNackTest.class);
	}

	public PduV4GenericNackTest(String name)
	{
		super(name);
	}

	public void setUp()
	{
		connectionContext = new ConnectionContext(null);
		connectionContext.protocolVersion = 1;
		genericNack = new SmppV4PduGenericNack(connectionContext);
	}

	public void testEncode()
	{
		log.info(this.getClass().getName() + ".testEncode()");
		SmppByteBuffer buffer = new SmppByteBuffer();
		try
		{
			genericNack.setSequenceNumber(1);
			// Encoding sits inside the try while the byte comparison follows it, so a protocol
			// exception fails the test before any byte check runs.
			genericNack.encode(buffer);
		}
		catch (SmppProtocolException e)
		{
			fail(new StringBuffer(128).append("Failed to encode generic nack. ")
					.append(e.toString()).toString());
		}
		assertEquals("Generic nack encoding is incorrect. ", GENERIC_NACK, buffer.getBytes());
	}

	public void testDecode()
	{
		log.info(this.getClass().getName() + ".testDecode()");
		try
		{
			genericNack.decode(new SmppByteBuffer(GENERIC_NACK));
			assertEquals("Invalid pdu length", 20, genericNack.getLength());
			// The command-id bytes 0x80,0x01,0,0 read big-endian as 0x80010000, with no low
			// command code added, unlike the enquire-link ids.
			assertEquals("Invalid command id. ", 0x80010000, genericNack.getId());
			assertEquals("Invalid command status", 0, genericNack.getStatus());
			assertEquals("Invalid sequence number", 1, genericNack.getSequenceNumber());
			assertEquals("Invalid reserved field", 0, genericNack.getReservedField());
		}
		catch (SmppProtocolException e)
		{
			fail("Decode test failed. " + e);
		}
	}
}
