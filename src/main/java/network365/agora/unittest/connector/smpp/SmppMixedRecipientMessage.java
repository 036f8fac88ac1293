/*
 * Test message for the SMPP connector that scripts a submit_multi exchange for a message with
 * mixed recipients on a Simulation. The commands are named submit-sm, but both branches use the
 * canned multi-recipient request and response. As responder, simulate expects the request and
 * answers with the OK response. As initiator, it sends the request and checks the response in two
 * pieces around the message id, which is skipped. Both PDUs are stamped with the caller's sequence
 * number, and the next number is returned.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.MixedRecipientMessage;
import network365.agora.unittest.framework.protocol.Simulation;

public class SmppMixedRecipientMessage extends MixedRecipientMessage
{
    private static final String SUBMIT_MULTI_REQ = "00 00 00 9B 00 00 00 21 " +
                "00 00 00 00 00 00 00 01 00 03 01 35 30 30 35 30 00 06 01 " +
                "01 01 33 35 33 38 36 32 34 36 38 30 30 30 00 01 02 01 30 " +
                "38 36 32 34 36 38 30 30 31 00 01 01 01 33 35 33 38 36 32 " +
                "34 36 38 30 30 32 00 01 02 01 30 38 36 32 34 36 38 30 30 " +
                "33 00 01 01 01 33 35 33 38 36 32 34 36 38 30 30 34 00 01 " +
                "02 01 30 38 36 32 34 36 38 30 30 35 00 03 00 00 00 00 00 " +
                "00 00 00 1D 4D 69 78 65 64 20 72 65 63 69 70 69 65 6E 74 " +
                "20 6D 65 73 73 61 67 65 20 62 6F 64 79 2E";
    private static final String SUBMIT_MULTI_RESP_OK = "00 00 00 1A 80 00 00 " +
                "21 00 00 00 00 00 00 00 01 30 30 30 30 31 32 33 34 00 00";
    private static final int SUBMIT_MULTI_RESP_MSGID_OFFSET = 16;
    private static final int SUBMIT_MULTI_RESP_MSGID_LEN = 9;
    /**
     * 25 is SUBMIT_MULTI_RESP_MSGID_OFFSET (16) plus SUBMIT_MULTI_RESP_MSGID_LEN (9), the first
     * byte after the skipped id.
     */
    private static final int SUBMIT_MULTI_RESP_EPILOG_OFFSET = 25;
    private static final int SUBMIT_MULTI_RESP_EPILOG_LEN = 1;

    public SmppMixedRecipientMessage(AddressFactory addressFactory)
    {
        super(addressFactory);
    }

    public int simulate(Simulation simulation, String command, int sequenceNumber)
    {
        if(command.equals("responder/submit-sm"))
        {
            byte[] expected = simulation.hexToBytes(SUBMIT_MULTI_REQ);
            SmppPduUtils.setSequenceNumber(expected, sequenceNumber);
            simulation.expect(expected);
            byte[] response = simulation.hexToBytes(SUBMIT_MULTI_RESP_OK);
            SmppPduUtils.setSequenceNumber(response, sequenceNumber);
            simulation.send(response);
        }
        else if(command.equals("initiator/submit-sm"))
        {
            byte[] send = simulation.hexToBytes(SUBMIT_MULTI_REQ);
            SmppPduUtils.setSequenceNumber(send, sequenceNumber);
            simulation.send(send);
            byte[] expected = simulation.hexToBytes(SUBMIT_MULTI_RESP_OK);
            SmppPduUtils.setSequenceNumber(expected, sequenceNumber);
            // The header part is compared first, then the id is skipped, then the trailing byte is
            // compared. The three calls must stay in this order because each one consumes the next
            // bytes of the response.
            simulation.expect(expected, 0, SUBMIT_MULTI_RESP_MSGID_OFFSET);
            simulation.skip(SUBMIT_MULTI_RESP_MSGID_LEN);
            // This checks the single byte at offset 25 of the expected response, so the response
            // must be exactly as long as the canned one past the id.
            simulation.expect(expected, SUBMIT_MULTI_RESP_EPILOG_OFFSET,
                    SUBMIT_MULTI_RESP_EPILOG_LEN);
        }
        else
        {
            String errorMessage = new StringBuffer(128).append(
                    "Unrecognized command [").append(command).append(
                    "] for similation.").toString();
            // Assert.fail throws, so the return below is not reached for unknown commands.
            Assert.fail(errorMessage);
        }
        // A call with 1 returns 2, because one exchange consumes one sequence number.
        return sequenceNumber+1;
    }
}
