/*
 * Supplies the SMPP bytes for a high-priority test message and plays either side of one submit-sm
 * round trip inside a simulation. simulate picks the role from the command string and turns the
 * fixed hex PDUs into bytes. It stamps the caller's sequence number into both the request and the
 * response, then returns the next number for the following exchange. In the initiator role only
 * the response header is compared, so whatever message id the connector assigns is accepted.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.HighPriorityMessage;
import network365.agora.unittest.framework.protocol.Simulation;

public class SmppHighPriorityMessage extends HighPriorityMessage {

    private static final String SUBMIT_SM_REQ =
        "00 00 00 51 00 00 00 04 00 00 00 00 00 00 00 01 00 03 01 35 30 30 35 30 00 01 01 33 " +
        "35 33 38 36 32 34 36 38 30 30 30 00 03 00 03 00 00 00 00 00 00 1F 48 69 67 68 20 70 " +
        "72 69 6F 72 69 74 79 20 74 65 73 74 20 6D 65 73 73 61 67 65 20 62 6F 64 79";

    private static final String SUBMIT_SM_RESP_OK = 
        "00 00 00 19 80 00 00 04 00 00 00 00 00 00 00 01 30 30 30 30 31 31 32 30 00";

    /**
     * The SMPP header is 16 bytes, so the message id field starts here; 16 + 9 covers all 25 bytes
     * of the response string.
     */
    private static final int SUBMIT_SM_RESP_MSGID_OFFSET = 16;
    private static final int SUBMIT_SM_RESP_MSGID_LEN = 9;

    public SmppHighPriorityMessage(AddressFactory addressFactory) {
        super(addressFactory);
    }

    public int simulate(Simulation sim, String cmd, int sequence) {
        if (cmd.equals("responder/submit-sm"))
        {
            // Simulating the SMSC, so we expect the request to come to us, and
            // we will send the response.
            byte[] request = sim.hexToBytes(SUBMIT_SM_REQ);
            // Both PDUs get the same sequence before they are expected or sent, so request and
            // response pair up whatever number the caller is at.
            SmppPduUtils.setSequenceNumber(request, sequence);
            sim.expect(request);
            byte[] response = sim.hexToBytes(SUBMIT_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(response, sequence);
            sim.send(response);
        }
        else if (cmd.equals("initiator/submit-sm"))
        {
            // Simulating Agora, so we send the request to the SMSC (actually
            // the connector under test), and then we expect a response back
            // from it.
            byte[] request = sim.hexToBytes(SUBMIT_SM_REQ);
            SmppPduUtils.setSequenceNumber(request, sequence);
            sim.send(request);
            byte[] response = sim.hexToBytes(SUBMIT_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(response, sequence);
            // Only the first 16 header bytes are compared; skip then reads the 9 id bytes without
            // checking them, so any id from the connector passes.
            sim.expect(response, 0, SUBMIT_SM_RESP_MSGID_OFFSET);
            sim.skip(SUBMIT_SM_RESP_MSGID_LEN);
        }
        else
        {
            String errmsg = new StringBuffer(128).
                append("Unrecognized command [").append(cmd).
                    append("] for similation.").toString();
            // Assert.fail throws, so an unknown command never reaches the increment below.
            Assert.fail(errmsg);
        }
        // Each exchange uses one number: called with 1, both PDUs carry 1 and the method returns 2
        // for the next exchange.
        sequence++;
        return sequence;
    }

}
