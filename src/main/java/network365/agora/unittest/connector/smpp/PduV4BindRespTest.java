/*
 * Tests encoding and decoding of SMPP v4 bind receiver and bind transmitter responses by comparing
 * them with fixed byte arrays. Each test gets fresh response objects from setUp. Encoding tests
 * fill the objects through setters, encode into an SmppByteBuffer and compare bytes with a private
 * array assertion. Decoding tests read the same arrays back and check each header field and body
 * field. The error tests expect SmppProtocolException, with command status 15 when the system id
 * is too long.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppByteBuffer;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppProtocolException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduBindReceiverResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduBindResponse;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduBindTransmitterResp;

import org.apache.log4j.Category;

/**
 * JUnit 3 test case. It can be run through main with the text runner, or collected through suite()
 * from every public test method.
 */
public class PduV4BindRespTest
    extends TestCase
{

    private static final Category log = Category.getInstance(PduV4BindRespTest.class);
    /**
     * Expected encodings for responses with only default values. Each is 25 bytes long, which is 4
     * shorter than the populated arrays because the system id here is empty.
     */
    private static final byte[] DEFAULT_BIND_RECEIVER_RESP = { 0, 0, 0, 25, -128,
                                                               1, 0, 1, 0, 0, 0,
                                                               0, 0, 0, 0, 0, 0,
                                                               0, 0, 0, 0, 0, 0,
                                                               0, 0 };
    private static final byte[] DEFAULT_BIND_TRANSMITTER_RESP = { 0, 0, 0, 25,
                                                                  -128, 1, 0, 2,
                                                                  0, 0, 0, 0, 0,
                                                                  0, 0, 0, 0, 0,
                                                                  0, 0, 0, 0, 0,
                                                                  0, 0 };
    /**
     * Populated receiver response. decodeMandatoryParameters expects this array to decode to
     * length 29, status 0, sequence 1, reserved 0, system id "test" and facilities mask 65792. The
     * same array is the expected output of encodeMandatoryParameters, so encoding and decoding are
     * checked against one fixture.
     */
    private static final byte[] BIND_RECEIVER_RESP = { 0, 0, 0, 29, -128, 1, 0,
                                                       1, 0, 0, 0, 0, 0, 0, 0, 1,
                                                       0, 0, 0, 0, 116, 101,
                                                       115, 116, 0, 0, 1, 1, 0 };
    /**
     * Differs from BIND_RECEIVER_RESP only in the last command id byte, 2 instead of 1, which
     * matches the 0x80010002 id that the tests expect for the transmitter.
     */
    private static final byte[] BIND_TRANSMITTER_RESP = { 0, 0, 0, 29, -128, 1,
                                                          0, 2, 0, 0, 0, 0, 0,
                                                          0, 0, 1, 0, 0, 0, 0,
                                                          116, 101, 115, 116, 0,
                                                          0, 1, 1, 0 };
    /**
     * Carries the receiver response command id and is decoded only through receiverResp; the test expects
     * status 15, so decoding must fail on the system id and not on some other field.
     */
    private static final byte[] INVALID_SYSTEM_ID = { 0, 0, 0, 53, -128, 1, 0,
                                                      1, 0, 0, 0, 0, 0, 0, 0, 1,
                                                      0, 0, 0, 0, 116, 101, 115,
                                                      116, 49, 49, 49, 49, 49,
                                                      49, 49, 49, 49, 49, 49,
                                                      49, 49, 49, 49, 49, 0,
                                                      116, 101, 115, 116, 103,
                                                      97, 101, 0, 0, 1, 1, 0 };
    /**
     * The command id bytes here match neither response id, so both decode calls in
     * testDecodeResponseWithBadCommandId must throw.
     */
    private static final byte[] BIND_RESP_BAD_COMMAND_ID = { 0, 0, 0, 25, -128,
                                                             0, 0, 127, 0, 0, 0,
                                                             0, 0, 0, 0, 0, 0, 0,
                                                             0, 0, 0, 0, 0, 0, 0 };
    private static final String SYS_ID = "test";
    /**
     * 65792 is 0x00010100, which is the last four bytes 0,1,1,0 of the populated arrays.
     */
    private static final int FACILITES_MASK = 65792;
    protected ConnectionContext connectionContext;
    protected SmppV4PduBindReceiverResp receiverResp;
    protected SmppV4PduBindTransmitterResp transmitterResp;

    public static void main(String args[])
    {
        TestRunner.run(suite());
    }

    public static Test suite()
    {
        return new TestSuite(PduV4BindRespTest.class);
    }

    public PduV4BindRespTest(String name)
    {
        super(name);
    }

    /**
     * JUnit calls this before every test method, so no state set by one test leaks into another.
     */
    public void setUp()
    {
        connectionContext = new ConnectionContext(null);
        connectionContext.protocolVersion = 1;
        receiverResp = new SmppV4PduBindReceiverResp(connectionContext);
        transmitterResp = new SmppV4PduBindTransmitterResp(connectionContext);
    }

    public void testDefaultEncode()
    {
        log.info((new StringBuffer()).append(getClass().getName()).append(".testDefaultEncode()").toString());
        SmppByteBuffer buffer = new SmppByteBuffer();
        try {
            // Nothing is set first, so this checks the bytes produced by the constructor defaults
            // alone.
            receiverResp.encode(buffer);
        } catch(SmppProtocolException e) {
            fail((new StringBuffer(128)).append("Failed to encode default bind receiver response. ").append(e.toString()).toString());
        }
        assertEquals("Default bind receiver encoding is incorrect. ", DEFAULT_BIND_RECEIVER_RESP, buffer.getBytes());
        // A new buffer is used so that the transmitter comparison covers only its own encoding.
        buffer = new SmppByteBuffer();
        try {
            transmitterResp.encode(buffer);
        } catch(SmppProtocolException e) {
            fail((new StringBuffer(128)).append("Failed to encode default bind transmitter response. ").append(e.toString()).toString());
        }
        assertEquals("Default bind transmitter encoding is incorrect. ", DEFAULT_BIND_TRANSMITTER_RESP, buffer.getBytes());
    }

    public void testEncodeMandatoryParameters()
    {
        log.info((new StringBuffer()).append(getClass().getName()).append(".testEncodeMandatoryParameters()").toString());
        encodeMandatoryParameters(receiverResp);
        encodeMandatoryParameters(transmitterResp);
    }

    public void testEncodeInvalidParameters()
    {
        log.info((new StringBuffer()).append(getClass().getName()).append(".testEncodeInvalidParameters()").toString());
        checkEncodeParameters(receiverResp);
        checkEncodeParameters(transmitterResp);
    }

    public void testDecode()
    {
        log.info((new StringBuffer()).append(getClass().getName()).append(".testDecode()").toString());
        try {
            // Each expected id is paired with its own fixture. Swapping them would fail on the
            // command id assertion.
            decodeMandatoryParameters(receiverResp, 0x80010001, BIND_RECEIVER_RESP);
            decodeMandatoryParameters(transmitterResp, 0x80010002, BIND_TRANSMITTER_RESP);
        } catch(SmppProtocolException e) {
            fail((new StringBuffer()).append("Decode test failed. ").append(e).toString());
        }
    }

    public void testDecodeBadPDU()
    {
        log.info((new StringBuffer()).append(getClass().getName()).append(".testDecodeBadPDU()").toString());
        try {
            decodeMandatoryParameters(receiverResp, 0x80010001, INVALID_SYSTEM_ID);
            // Reached only if decode does not throw. The AssertionFailedError thrown by fail is
            // not an SmppProtocolException, so the catch below does not swallow it.
            fail("Expected protocol error");
        } catch(SmppProtocolException e) {
            assertEquals("Incorrect response code. ", 15, e.getCommandStatus());
        }
    }

    public void testDecodeResponseWithBadCommandId()
    {
        log.info((new StringBuffer()).append(getClass().getName()).append(".testDecodeResponseWithBadCommandId()").toString());
        try {
            // Only a thrown SmppProtocolException passes. Decoding without an exception reaches
            // fail.
            receiverResp.decode(new SmppByteBuffer(BIND_RESP_BAD_COMMAND_ID));
            fail("Failed to detect bad command ID in bind_receiver_resp.");
        } catch(SmppProtocolException expected) { }
        try {
            transmitterResp.decode(new SmppByteBuffer(BIND_RESP_BAD_COMMAND_ID));
            fail("Failed to detect bad command ID in bind_transmitter_resp.");
        } catch(SmppProtocolException expected) { }
    }

    /**
     * Checks that an oversized system id is rejected when the object is encoded, not when the id
     * is set, and that the error carries status 15.
     */
    private void checkEncodeParameters(SmppV4PduBindResponse bindResponse)
    {
        SmppByteBuffer data = new SmppByteBuffer();
        try {
            // This is a 17-character id. Because setSystemId is inside the outer try, the setter
            // must accept it, or the test fails with the generic message.
            bindResponse.setSystemId("test1111111111111");
            try {
                bindResponse.encode(data);
                fail("Expected Smpp Protocol error for system id");
            } catch(SmppProtocolException e) {
                assertEquals("Unexpected protocol error code", 15, e.getCommandStatus());
            }
        } catch(Exception e) {
            fail("Unexpected exception during tests");
        }
    }

    /**
     * Lets SmppProtocolException propagate, so testDecode treats it as a failure and
     * testDecodeBadPDU treats it as the expected outcome.
     */
    private void decodeMandatoryParameters(SmppV4PduBindResponse bindResponse, int commandId, byte pdu[])
        throws SmppProtocolException
    {
        bindResponse.decode(new SmppByteBuffer(pdu));
        // 29 is the value carried in the first four bytes of both populated fixtures.
        assertEquals("Invalid pdu length", 29, bindResponse.getLength());
        assertEquals("Invalid command id. ", commandId, bindResponse.getId());
        assertEquals("Invalid command status", 0, bindResponse.getStatus());
        assertEquals("Invalid sequence number", 1, bindResponse.getSequenceNumber());
        assertEquals("Invalid reserved field", 0, bindResponse.getReservedField());
        assertEquals("Invalid system id value", "test", bindResponse.getSystemId());
        assertEquals("Invalid facilities mask", 65792, bindResponse.getFacilitiesMask());
    }

    /**
     * Sets the same sequence number, system id and mask that the populated fixtures contain, then
     * picks the expected array by the object's own command id.
     */
    private void encodeMandatoryParameters(SmppV4PduBindResponse bindResponse)
    {
        try {
            bindResponse.setSequenceNumber(1);
            bindResponse.setSystemId(SYS_ID);
            bindResponse.setFacilitiesMask(FACILITES_MASK);
            SmppByteBuffer data = new SmppByteBuffer();
            bindResponse.encode(data);
            int id = bindResponse.getId();
            if(id == 0x80010001)
                assertEquals("Bind receiver encoded incorrectly. ", BIND_RECEIVER_RESP, data.getBytes());
            else
            if(id == 0x80010002)
                assertEquals("Bind transmitter encoded incorrectly. ", BIND_TRANSMITTER_RESP, data.getBytes());
        } catch(SmppProtocolException e) {
            fail("Not expecting to get a protocol exception here");
        }
    }

    /**
     * Overloads assertEquals for byte arrays. Without it, assertEquals(String, Object, Object)
     * would compare the arrays by equals, which for arrays is identity, so matching content would
     * still fail. The error message reports the first index where the bytes differ.
     */
    private void assertEquals(String msg, byte expected[], byte actual[])
    {
        // Lengths are compared first, which also keeps the loop index within actual when expected
        // is longer.
        assertEquals((new StringBuffer(128)).append(msg).append(" Lengths do not match. ").toString(), expected.length, actual.length);
        for(int i = 0; i < expected.length; i++)
            if(expected[i] != actual[i])
                fail((new StringBuffer(128)).append("Byte values differ at index ").append(i).append(". Expected: ").append(expected[i]).append(" Actual:").append(actual[i]).append(".").toString());

    }

}
