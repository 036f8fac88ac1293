package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.SimpleTextMessage;
import network365.agora.unittest.framework.protocol.Simulation;

/**
 * Common PDUs used in SMPP testing
 */
public class SmppSimpleTextMessage extends SimpleTextMessage
{
    private static final int TEST_MESSAGE_SIZE = 160;

    private static final String SUBMIT_SM_REQ = ""
    + "00 00 00 D2 " // Length 210
    + "00 00 00 04 "  // Command ID : submit-sm
    + "00 00 00 00 "  // Return code 0
    + "00 00 00 01 "   // Sequence Number
    
    + "00 03 01 " 
    + "35 30 30 35 30 00 "   // From: 50050
        
    + "01 01 " 
    + "33 35 33 38 36 32 34 36 38 30 30 30 00 "     // To
    
    + "03 " 
    + "00 00 00 00 00 00 00 00 " 
    + "A0 62 " 
    + "61 74 6D 61 6E 00 " 
    + "74 68 65 62 61 74 63 61 76 65 2E 63 6F 6D 20 02 32 30 30 30 20 70 6C 75 73 20 74 61 78 20 68 65 20 65 78 63 6C 61 69 6D 65 64 21 20 68 65 20 77 61 73 20 6F 6E 6C 79 20 35 30 25 20 66 69 6E 69 73 68 65 64 20 61 66 74 65 72 20 74 68 65 20 73 65 6D 69 2D 63 6F 6C 6F 6E 3B 20 74 68 65 79 20 70 61 75 73 65 64 20 62 61 74 6D 61 6E 00 74 68 65 62 61 74 63 61 76 65 2E 63 6F 6D 20 02 32 30 30 30 20 70 6C 75 73 20 74 61 78 20 68 65 20 65 78 63 6C 61 69 6D 65 64 21"; // Content

    private static final String SUBMIT_SM_RESP_OK = "00 00 00 19 " // Length 25
            + "80 00 00 04 " // Command ID: submit-sm-resp
            + "00 00 00 00 " // Status
            + "00 00 00 01 " // Sequence Number
            + "30 30 30 30 31 31 32 30 00"; // MESSAGE ID 00001120

    /**
     * The response is 25 bytes: a 16-byte header plus a 9-byte null-terminated message ID, so 16 +
     * 9 = 25 matches its length field.
     */
    private static final int SUBMIT_SM_RESP_MSGID_OFFSET = 16;
    private static final int SUBMIT_SM_RESP_MSGID_LEN = 9;

    public SmppSimpleTextMessage(AddressFactory addressFactory)
    {
        super(addressFactory, TEST_MESSAGE_SIZE);
    }

    public int simulate(Simulation sim, String cmd, int seq)
    {
        if (cmd.equals("responder/submit-sm"))
        {
            // Test connection is a responder so we emulate the other side
            // of the connection.
            byte[] pdu;

            // Responder case: the peer's submit-sm must arrive first, and only then is the OK
            // response sent back under the same sequence number.
            pdu = sim.hexToBytes(SUBMIT_SM_REQ);
            SmppPduUtils.setSequenceNumber(pdu, seq);
            sim.expect(pdu);

            pdu = sim.hexToBytes(SUBMIT_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(pdu, seq);
            sim.send(pdu);
        }
        else if (cmd.equals("initiator/submit-sm"))
        {
            // Test is the initiator so we emulate the other side of the
            // connection.

            byte[] pdu;

            pdu = sim.hexToBytes(SUBMIT_SM_REQ);
            SmppPduUtils.setSequenceNumber(pdu, seq);
            sim.send(pdu);

            pdu = sim.hexToBytes(SUBMIT_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(pdu, seq);
            // Only bytes 0 to 15, the header, are compared, and the 9 ID bytes are then skipped,
            // so any message ID the connector returns is accepted.
            sim.expect(pdu, 0, SUBMIT_SM_RESP_MSGID_OFFSET); // Expect to match up to Msg ID.
            sim.skip(SUBMIT_SM_RESP_MSGID_LEN);
        }
        else
        {
            String errMsg = new StringBuffer(128).append("Unrecognized command [").append(cmd).append("] for similation.").toString();
            // Assert.fail throws, so an unknown command never reaches the increment below.
            Assert.fail(errMsg);
        }

        // Each submit-sm exchange uses one sequence number, and the caller passes the returned
        // value to the next exchange.
        ++seq;
        return seq;
    }

}
