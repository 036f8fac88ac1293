/*
 * Checks that the enquire-link request and response PDUs encode to, and decode from, fixed 20-byte
 * arrays that hold only a header: length, command id, command status, sequence id and a reserved
 * field. Before every test, setUp builds a fresh connection context with protocolVersion 1 and one
 * PDU of each kind, so no state carries between tests. The encode tests set sequence number 1 and
 * compare the buffer's bytes with the expected arrays. The decode tests read those arrays back and
 * check each header getter. A third array differs only in its command id and checks that the
 * response decoder rejects a wrong id.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppByteBuffer;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppProtocolException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduEnquireLink;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduEnquireLinkResp;

import org.apache.log4j.Category;

public class PduV4EnquireLinkTest
		extends SmppV4TestBase
{
	private static final Category log = Category.getInstance(PduV4EnquireLinkTest.class);

	// expected bytes of encoded enquire link request PDU
	private static final byte[] ENQUIRE_LINK = {
		0, 0, 0, 20, // pdu length
		0, 1, 0, 10, // command id
		0, 0, 0, 0, // command status
		0, 0, 0, 1, // sequence id
		0, 0, 0, 0 // reserved field
	};

	// expected bytes of encoded enquire link response PDU
	private static final byte[] ENQUIRE_LINK_RESP = {
		0, 0, 0, 20, // pdu length
		(byte) 0x80, 1, 0, 10, // command id
		0, 0, 0, 0, // command status
		0, 0, 0, 1, // sequence id
		0, 0, 0, 0 // reserved field
	};

	// bad encoded enquire link response PDU
	private static final byte[] ENQUIRE_LINK_RESP_BAD_COMMAND_ID = {
		0, 0, 0, 20, // pdu length
		(byte) 0x80, 0, 0, 10, // command id
		0, 0, 0, 0, // command status
		0, 0, 0, 1, // sequence id
		0, 0, 0, 0 // reserved field
	};

	// Connection context used to encode the PDU
	protected ConnectionContext connectionContext;
	protected SmppV4PduEnquireLink enquireLink;
	protected SmppV4PduEnquireLinkResp enquireLinkResp;

	public static void main(String[] args)
	{
		TestRunner.run(PduV4EnquireLinkTest.suite());
	}

	public static Test suite()
	{
		return new TestSuite(PduV4EnquireLinkTest.class);
	}

	public PduV4EnquireLinkTest(String name)
	{
		super(name);
	}

	public void setUp()
	{
		// The context is configured before the PDUs are built because each PDU constructor takes
		// it as its argument.
		connectionContext = new ConnectionContext(null);
		connectionContext.protocolVersion = 1;
		enquireLink = new SmppV4PduEnquireLink(connectionContext);
		enquireLinkResp = new SmppV4PduEnquireLinkResp(connectionContext);
	}

	public void testEncodeRequest()
	{
		log.info(this.getClass().getName() + ".testEncodeEnquireLink()");
		try
		{
			enquireLink.setSequenceNumber(1);
			SmppByteBuffer data = new SmppByteBuffer();
			enquireLink.encode(data);
			// The sequence-id bytes 0,0,0,1 in the expected array are what setSequenceNumber(1)
			// must produce; any other value shows up as a mismatch at index 15.
			assertEquals("The enquire link request pdu encoded incorrectly. ", ENQUIRE_LINK, data.getBytes());
		}
		catch (SmppProtocolException e)
		{
			fail("Not expecting to get a protocol exception here");
		}
	}

	public void testEncodeResponse()
	{
		log.info(this.getClass().getName() + ".testEncodeResponse()");
		try
		{
			enquireLinkResp.setSequenceNumber(1);
			SmppByteBuffer data = new SmppByteBuffer();
			enquireLinkResp.encode(data);
			assertEquals("The enquire link response pdu encoded incorrectly. "
			             , ENQUIRE_LINK_RESP, data.getBytes());
		}
		catch (SmppProtocolException e)
		{
			fail("Not expecting to get a protocol exception here");
		}
	}

	public void testDecodeRequest()
	{
		log.info(this.getClass().getName() + ".testDecodeRequest()");
		try
		{
			enquireLink.decode(new SmppByteBuffer(ENQUIRE_LINK));
			assertEquals("Invalid pdu length", 20, enquireLink.getLength());
			// 0x00010000 + 0x0a is 0x0001000A, which is the big-endian reading of the command-id
			// bytes 0,1,0,10.
			assertEquals("Invalid command id. ", 0x00010000 + 0x0a, enquireLink.getId());
			assertEquals("Invalid command status", 0, enquireLink.getStatus());
			assertEquals("Invalid sequence number", 1, enquireLink.getSequenceNumber());
			assertEquals("Invalid reserved field", 0, enquireLink.getReservedField());
		}
		catch (SmppProtocolException e)
		{
			fail("Decode test failed. " + e);
		}
	}

	public void testDecodeResponse()
	{
		log.info(this.getClass().getName() + ".testDecodeResponse()");
		try
		{
			enquireLinkResp.decode(new SmppByteBuffer(ENQUIRE_LINK_RESP));
			assertEquals("Invalid pdu length", 20, enquireLinkResp.getLength());
			// The response id is the request id with the top bit set: the bytes 0x80,1,0,10 read
			// as 0x8001000A.
			assertEquals("Invalid command id. ", 0x80010000 + 0x0a, enquireLinkResp.getId());
			assertEquals("Invalid command status", 0, enquireLinkResp.getStatus());
			assertEquals("Invalid sequence number", 1, enquireLinkResp.getSequenceNumber());
			assertEquals("Invalid reserved field", 0, enquireLinkResp.getReservedField());
		}
		catch (SmppProtocolException e)
		{
			fail("Decode test failed. " + e);
		}
	}

	public void testDecodeResponseWithBadCommandId()
	{
		log.info(this.getClass().getName() + ".testDecodeResponseWithBadCommandId()");
		try
		{
			// This array's command id reads 0x8000000A, so decode must throw. If it does not, the
			// fail call below runs, and its assertion error is not a SmppProtocolException, so it
			// escapes the catch.
			enquireLinkResp.decode(new SmppByteBuffer(ENQUIRE_LINK_RESP_BAD_COMMAND_ID));
			fail("Failed to detect bad command ID in submit_sm_resp.");
		}
		catch (SmppProtocolException expected)
		{
			//success !
		}
	}
}
