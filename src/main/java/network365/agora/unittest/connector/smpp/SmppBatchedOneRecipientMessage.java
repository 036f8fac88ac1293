/*
 * Scripts the SMPP traffic a simulated peer must see when one message goes out as a batch of six
 * single-recipient PDUs. simulate picks a script by command string, turns each hex constant into
 * bytes through the Simulation, passes the running sequence number to
 * SmppPduUtils.setSequenceNumber, and queues the bytes as either expected input or output to send.
 * Each request is paired with one OK response numbered the same, and the number advances after
 * every pair. The caller must feed the returned value into the next simulate call to keep
 * numbering continuous.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.MixedRecipientMessage;
import network365.agora.unittest.framework.protocol.Simulation;

public class SmppBatchedOneRecipientMessage extends MixedRecipientMessage
{
    /**
     * Hex text of the six submit requests, used in order REQ1 to REQ6 by the responder script;
     * each is decoded by Simulation.hexToBytes and given the live counter through
     * SmppPduUtils.setSequenceNumber before being expected.
     */
    private static final String SUBMIT_SM_REQ1 = 
        "00 00 00 4F 00 00 00 04 00 00 00 00 00 00 00 02 00 03 01 35 30 30 35 30 00 01 01 33 35 33 38 36 32 34 36 38 30 30 30 00 03 00 00 00 00 00 00 00 00 1D 4D 69 78 65 64 20 72 65 63 69 70 69 65 6E 74 20 6D 65 73 73 61 67 65 20 62 6F 64 79 2E";
    
    private static final String SUBMIT_SM_REQ2 = 
        "00 00 00 4D 00 00 00 04 00 00 00 00 00 00 00 03 00 03 01 35 30 30 35 30 00 02 01 30 38 36 32 34 36 38 30 30 31 00 03 00 00 00 00 00 00 00 00 1D 4D 69 78 65 64 20 72 65 63 69 70 69 65 6E 74 20 6D 65 73 73 61 67 65 20 62 6F 64 79 2E";

    private static final String SUBMIT_SM_REQ3 = 
        "00 00 00 4F 00 00 00 04 00 00 00 00 00 00 00 04 00 03 01 35 30 30 35 30 00 01 01 33 35 33 38 36 32 34 36 38 30 30 32 00 03 00 00 00 00 00 00 00 00 1D 4D 69 78 65 64 20 72 65 63 69 70 69 65 6E 74 20 6D 65 73 73 61 67 65 20 62 6F 64 79 2E";

    private static final String SUBMIT_SM_REQ4 = 
        "00 00 00 4D 00 00 00 04 00 00 00 00 00 00 00 05 00 03 01 35 30 30 35 30 00 02 01 30 38 36 32 34 36 38 30 30 33 00 03 00 00 00 00 00 00 00 00 1D 4D 69 78 65 64 20 72 65 63 69 70 69 65 6E 74 20 6D 65 73 73 61 67 65 20 62 6F 64 79 2E";

    private static final String SUBMIT_SM_REQ5 = 
        "00 00 00 4F 00 00 00 04 00 00 00 00 00 00 00 06 00 03 01 35 30 30 35 30 00 01 01 33 35 33 38 36 32 34 36 38 30 30 34 00 03 00 00 00 00 00 00 00 00 1D 4D 69 78 65 64 20 72 65 63 69 70 69 65 6E 74 20 6D 65 73 73 61 67 65 20 62 6F 64 79 2E";

    private static final String SUBMIT_SM_REQ6 = 
        "00 00 00 4D 00 00 00 04 00 00 00 00 00 00 00 07 00 03 01 35 30 30 35 30 00 02 01 30 38 36 32 34 36 38 30 30 35 00 03 00 00 00 00 00 00 00 00 1D 4D 69 78 65 64 20 72 65 63 69 70 69 65 6E 74 20 6D 65 73 73 61 67 65 20 62 6F 64 79 2E";

    /**
     * Deliver counterparts of the submit requests, used in the same order by the deliver script
     * and likewise given the live counter before use.
     */
    private static final String DELIVER_SM_REQ1 = 
        "00 00 00 4F 00 00 00 05 00 00 00 00 00 00 00 01 00 03 01 35 30 30 35 30 00 01 01 33 35 33 38 36 32 34 36 38 30 30 30 00 03 00 00 00 00 00 00 00 00 1D 4D 69 78 65 64 20 72 65 63 69 70 69 65 6E 74 20 6D 65 73 73 61 67 65 20 62 6F 64 79 2E";
    
    private static final String DELIVER_SM_REQ2 = 
        "00 00 00 4D 00 00 00 05 00 00 00 00 00 00 00 02 00 03 01 35 30 30 35 30 00 02 01 30 38 36 32 34 36 38 30 30 31 00 03 00 00 00 00 00 00 00 00 1D 4D 69 78 65 64 20 72 65 63 69 70 69 65 6E 74 20 6D 65 73 73 61 67 65 20 62 6F 64 79 2E";

    private static final String DELIVER_SM_REQ3 = 
        "00 00 00 4F 00 00 00 05 00 00 00 00 00 00 00 03 00 03 01 35 30 30 35 30 00 01 01 33 35 33 38 36 32 34 36 38 30 30 32 00 03 00 00 00 00 00 00 00 00 1D 4D 69 78 65 64 20 72 65 63 69 70 69 65 6E 74 20 6D 65 73 73 61 67 65 20 62 6F 64 79 2E";

    private static final String DELIVER_SM_REQ4 = 
        "00 00 00 4D 00 00 00 05 00 00 00 00 00 00 00 04 00 03 01 35 30 30 35 30 00 02 01 30 38 36 32 34 36 38 30 30 33 00 03 00 00 00 00 00 00 00 00 1D 4D 69 78 65 64 20 72 65 63 69 70 69 65 6E 74 20 6D 65 73 73 61 67 65 20 62 6F 64 79 2E";

    private static final String DELIVER_SM_REQ5 = 
        "00 00 00 4F 00 00 00 05 00 00 00 00 00 00 00 05 00 03 01 35 30 30 35 30 00 01 01 33 35 33 38 36 32 34 36 38 30 30 34 00 03 00 00 00 00 00 00 00 00 1D 4D 69 78 65 64 20 72 65 63 69 70 69 65 6E 74 20 6D 65 73 73 61 67 65 20 62 6F 64 79 2E";

    private static final String DELIVER_SM_REQ6 = 
        "00 00 00 4D 00 00 00 05 00 00 00 00 00 00 00 06 00 03 01 35 30 30 35 30 00 02 01 30 38 36 32 34 36 38 30 30 35 00 03 00 00 00 00 00 00 00 00 1D 4D 69 78 65 64 20 72 65 63 69 70 69 65 6E 74 20 6D 65 73 73 61 67 65 20 62 6F 64 79 2E";

    /**
     * One response template serves all six submit pairs; the script decodes it again for each pair
     * and numbers it to match the request just expected.
     */
    private static final String SUBMIT_SM_RESP_OK = "00 00 00 11 80 00 00 04 00 00 00 00 00 00 00 01 00";

    /**
     * Same role as SUBMIT_SM_RESP_OK, for the deliver script.
     */
    private static final String DELIVER_SM_RESP_OK = "00 00 00 11 80 00 00 05 00 00 00 00 00 00 00 01 00";
    
    /**
     * Passes the factory straight to MixedRecipientMessage; this class adds no state of its own.
     */
    public SmppBatchedOneRecipientMessage(AddressFactory addrFactory)
    {
        super(addrFactory);
    }
    
    /**
     * Returns the first unused sequence number once a script is queued: with seqNum 10 and either
     * recognized command, the six pairs use 10 through 15 and 16 is returned.
     */
    public int simulate(Simulation simulation, String command, int seqNum)
    {
        if (command.equals("responder/submit-sm"))
        {
            // First pair: expect the connector's request numbered seqNum before anything is sent
            // back.
            byte [] bytes = simulation.hexToBytes(SUBMIT_SM_REQ1);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.expect(bytes);

            // The response reuses the number just given to the request, and is queued only after
            // that request is expected.
            bytes = simulation.hexToBytes(SUBMIT_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.send(bytes);

            // Advance before each later request so no two pairs in the batch share a number.
            seqNum++;
            bytes = simulation.hexToBytes(SUBMIT_SM_REQ2);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.expect(bytes);

            bytes = simulation.hexToBytes(SUBMIT_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.send(bytes);
            
            seqNum++;
            bytes = simulation.hexToBytes(SUBMIT_SM_REQ3);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.expect(bytes);

            bytes = simulation.hexToBytes(SUBMIT_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.send(bytes);
            
            seqNum++;
            bytes = simulation.hexToBytes(SUBMIT_SM_REQ4);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.expect(bytes);

            bytes = simulation.hexToBytes(SUBMIT_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.send(bytes);
            
            seqNum++;
            bytes = simulation.hexToBytes(SUBMIT_SM_REQ5);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.expect(bytes);

            bytes = simulation.hexToBytes(SUBMIT_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.send(bytes);
            
            seqNum++;
            bytes = simulation.hexToBytes(SUBMIT_SM_REQ6);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.expect(bytes);

            bytes = simulation.hexToBytes(SUBMIT_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.send(bytes);
            
            // Leaves seqNum one past the last pair, which is the value returned.
            seqNum++;
        }
        else if (command.equals("initiator/deliver-sm"))
        {
            // The deliver script has the same shape as the submit one: the peer expects each
            // deliver request and replies, six times, numbering pairs from seqNum upward.
            byte [] bytes = simulation.hexToBytes(DELIVER_SM_REQ1);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.expect(bytes);

            bytes = simulation.hexToBytes(DELIVER_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.send(bytes);

            seqNum++;
            bytes = simulation.hexToBytes(DELIVER_SM_REQ2);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.expect(bytes);

            bytes = simulation.hexToBytes(DELIVER_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.send(bytes);
            
            seqNum++;
            bytes = simulation.hexToBytes(DELIVER_SM_REQ3);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.expect(bytes);

            bytes = simulation.hexToBytes(DELIVER_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.send(bytes);
            
            seqNum++;
            bytes = simulation.hexToBytes(DELIVER_SM_REQ4);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.expect(bytes);

            bytes = simulation.hexToBytes(DELIVER_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.send(bytes);
            
            seqNum++;
            bytes = simulation.hexToBytes(DELIVER_SM_REQ5);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.expect(bytes);

            bytes = simulation.hexToBytes(DELIVER_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.send(bytes);
            
            seqNum++;
            bytes = simulation.hexToBytes(DELIVER_SM_REQ6);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.expect(bytes);

            bytes = simulation.hexToBytes(DELIVER_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.send(bytes);
            
            // Ends at seqNum plus six, matching the submit branch.
            seqNum++;
        }
        else
        {
            // Any other command is a test-setup error.
            String msg = new StringBuffer(128)
                .append("Unrecognized command [")
                .append(command)
                .append("] for similation.")
                .toString();
            // Assert.fail throws AssertionFailedError, so for an unknown command the method ends
            // here and nothing is returned.
            Assert.fail(msg);
        }
        return seqNum;
    }
}
