package network365.agora.unittest.connector.smpp;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppByteBuffer;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppProtocolException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduDeliveryReceiptResp;

import org.apache.log4j.Category;

/**
 * Test for the deliver receipt response class
 */
public class PduV4DeliveryReceiptRespTest extends SmppV4TestBase
{

    // the logger for this test
    private static final Category log = Category.getInstance(PduV4DeliveryReceiptRespTest.class);

    // the pdu bytes
    private static final byte DELIVERY_RECEIPT_RESP[] = new byte[]
            {
            0, 0, 0, 20,            // the pdu length
            (byte) 0x80, 1, 0, 9,   // the command id
            0, 0, 0, 0,             // the command status
            0, 0, 0, 1,             // the sequence number
            0, 0, 0, 0,             // the reserved field

    };

    // the pdu bytes
    private static final byte DELIVERY_RECEIPT_RESP_BAD_COMMAND_ID[] = new byte[]
            {
                    0, 0, 0,    20,    // the pdu length
                    (byte) 0x80,    0, 0,    9,   // the command id
                    0, 0, 0, 0,   // the command status
                    0, 0, 0, 1,    // the sequence number
                    0, 0, 0, 0,    // the reserved field

            };

    // the context we can work with
    protected ConnectionContext connectionContext;

    // the deliver_receipt_response pdu we are using for our tests
    protected SmppV4PduDeliveryReceiptResp deliveryReceiptResp;

    // Runs the test case.
    public static void main(String args[])
    {
        TestRunner.run(suite());
    }

    // Creates the test suite
    public static Test suite()
    {
        TestSuite suite = new TestSuite(PduV4DeliveryReceiptRespTest.class);
        return suite;
    }

    public PduV4DeliveryReceiptRespTest(String name)
    {
        super(name);
    }

    public void setUp()
    {
        // A fresh context and pdu for every test, so decoded state never carries over between
        // tests.
        connectionContext = new ConnectionContext(null);
        connectionContext.protocolVersion = 1;
        deliveryReceiptResp = new SmppV4PduDeliveryReceiptResp(connectionContext);
    }

    public void testEncode()
    {
        log.info(this.getClass().getName() + ".testEncode()");
        try
        {
            // Status and reserved field are left unset; the expected bytes require both to encode
            // as zeros and the sequence number as 1.
            deliveryReceiptResp.setSequenceNumber(1);
            SmppByteBuffer bb = new SmppByteBuffer();
            deliveryReceiptResp.encode(bb);
            assertEquals("Delivery receipt response pdu encoded incorrectly. ", DELIVERY_RECEIPT_RESP, bb.getBytes());
        }
        catch (SmppProtocolException e)
        {
            fail("Not expecting to get a protocol exception here");
        }
    }

    public void testDecode()
    {
        log.info(this.getClass().getName() + ".testDecode()");
        try
        {
            SmppByteBuffer bb = new SmppByteBuffer(DELIVERY_RECEIPT_RESP);
            deliveryReceiptResp.decode(bb);
            // 20 bytes = five 4-byte header fields: length, command id, status, sequence number
            // and reserved field.
            assertEquals("Invalid pdu length", 20, deliveryReceiptResp.getLength());
            // Bytes 0x80 0x01 0x00 0x09 read big-endian give 0x80010009. As an int literal this is
            // negative, which matches a signed 32-bit read.
            assertEquals("Invalid command id. ", 0x80010009, deliveryReceiptResp.getId());
            assertEquals("Invalid command status", 0, deliveryReceiptResp.getStatus());
            assertEquals("Invalid sequence number", 1, deliveryReceiptResp.getSequenceNumber());
            assertEquals("Invalid reserved field", 0, deliveryReceiptResp.getReservedField());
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
            // This buffer differs from the valid one only in the second command id byte
            // (0x80000009 instead of 0x80010009).
            SmppByteBuffer bb = new SmppByteBuffer(DELIVERY_RECEIPT_RESP_BAD_COMMAND_ID);
            deliveryReceiptResp.decode(bb);
            // Reached only if decode accepted the wrong command id.
            fail("Failed to detect bad command ID in delivery_receipt_resp.");
        }
        catch (SmppProtocolException expected)
        {
            // the bad command id is expected to be rejected
        }
    }


}
