/*
 * Test message for the SMPP connector in which the simulated peer throttles a two-recipient
 * submit_multi once and accepts the retry. simulate supports only the responder side. It expects
 * the request with the caller's sequence number and answers with the throttle response. It then
 * expects the same request again under the next number and answers that one with the OK response.
 * Two sequence numbers are consumed, so the returned value is two past the one passed in. The
 * initiator command and unknown commands fail the test.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.MultiRecipientMessage;
import network365.agora.unittest.framework.protocol.Simulation;

public class SmppMultiRecipientThrottlingRetryMessage
        extends MultiRecipientMessage
{
    private static final String SUBMIT_MULTI_REQ = "00 00 00 5F 00 00 00 21 " +
                "00 00 00 00 00 00 00 01 00 03 01 35 30 30 35 30 00 02 01 " +
                "01 01 33 35 33 38 36 32 34 36 38 30 30 30 00 01 02 01 30 " +
                "38 36 32 34 36 38 30 30 31 00 03 00 00 00 00 00 00 00 00 " +
                "1D 4D 75 6C 74 69 20 72 65 63 69 70 69 65 6E 74 20 6D 65 " +
                "73 73 61 67 65 20 62 6F 64 79 2E";
    /**
     * This OK response is shorter than the ones that carry a message id, so the retry's reply is
     * sent whole with nothing to skip.
     */
    private static final String SUBMIT_MULTI_RESP_OK = "00 00 00 12 80 00 00 " +
                "21 00 00 00 00 00 00 00 01 00 00";
    private static final String SUBMIT_MULTI_RESP_THROTTLE = "00 00 00 12 80 " +
                "00 00 21 00 00 00 58 00 00 00 01 00 00";

    public SmppMultiRecipientThrottlingRetryMessage(AddressFactory addressFactory)
    {
        super(addressFactory);
    }

    public int simulate(Simulation simulation, String command, int sequenceNumber)
    {
        if(command.equals("responder/submit-sm"))
        {
            // Expect candidate request.
            byte[] expected = simulation.hexToBytes(SUBMIT_MULTI_REQ);
            SmppPduUtils.setSequenceNumber(expected, sequenceNumber);
            simulation.expect(expected);

            // Send a throttling response.
            byte[] response = simulation.hexToBytes(SUBMIT_MULTI_RESP_THROTTLE);
            SmppPduUtils.setSequenceNumber(response, sequenceNumber);
            simulation.send(response);
            // Advancing here means the retry must come with a new sequence number, not the
            // throttled one.
            ++sequenceNumber;

            // Expect retry of candidate request.
            SmppPduUtils.setSequenceNumber(expected, sequenceNumber);
            simulation.expect(expected);

            // Send a OK response.
            response = simulation.hexToBytes(SUBMIT_MULTI_RESP_OK);
            SmppPduUtils.setSequenceNumber(response, sequenceNumber);
            simulation.send(response);
            // With a starting number of 7, the throttled request uses 7, the retry uses 8, and 9
            // is returned.
            ++sequenceNumber;
        }
        else if(command.equals("initiator/submit-sm"))
        {
            String errorMessage = new StringBuffer(128).append(
                    "Inappropriate test [").append(command).append(
                    "] for throttling simulation.").toString();
            // Throttling is only scripted for the responder side, so the initiator command fails
            // immediately.
            Assert.fail(errorMessage);
        }
        else
        {
            String errorMessage = new StringBuffer(128).append(
                    "Unrecognized command [").append(command).append(
                    "] for similation.").toString();
            // Assert.fail throws, so neither failing branch returns.
            Assert.fail(errorMessage);
        }
        return sequenceNumber;
    }
}
