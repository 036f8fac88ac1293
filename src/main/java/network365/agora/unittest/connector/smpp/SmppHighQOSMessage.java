package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.HighQOSMessage;
import network365.agora.unittest.framework.protocol.Simulation;

/**
 * Canned SMPP submit_sm exchange for a high quality-of-service message. It also checks the QOS
 * level on the received message.
 */
public class SmppHighQOSMessage extends HighQOSMessage {

    private static final String SUBMIT_SM_REQ =
        "00 00 00 5B 00 00 00 04 00 00 00 00 00 00 00 03 00 03 01 35 30 30 35 30 00 01 01 33 " +
        "35 33 38 36 32 34 36 38 30 30 30 00 03 00 00 00 00 00 00 00 00 29 48 69 67 68 20 71 " +
        "75 61 6C 69 74 79 2D 6F 66 2D 73 65 72 76 69 63 65 20 74 65 73 74 20 6D 65 73 73 61 " +
        "67 65 20 62 6F 64 79";


    private static final String SUBMIT_SM_RESP_OK = 
        "00 00 00 19 80 00 00 04 00 00 00 00 00 00 00 01 30 30 30 30 31 31 32 30 00";

    private static final int SUBMIT_SM_RESP_MSGID_OFFSET = 16;
    private static final int SUBMIT_SM_RESP_MSGID_LEN = 9;

    public SmppHighQOSMessage(AddressFactory addressFactory) {
        super(addressFactory);
    }

    /**
     * Runs one submit_sm exchange for the given command and returns sequence + 1. An unknown
     * command fails the test before the increment.
     */
    public int simulate(Simulation sim, String cmd, int sequence) {
        if (cmd.equals("responder/submit-sm"))
        {
            // Simulating the SMSC, so we expect the request to come to us, and
            // we will send the response.
            byte[] request = sim.hexToBytes(SUBMIT_SM_REQ);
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
            // Compare only the 16-byte header. The message id is assigned by the connector and
            // cannot be predicted.
            sim.expect(response, 0, SUBMIT_SM_RESP_MSGID_OFFSET);
            // This skip must match the id length in the canned response, or later reads start
            // mid-PDU.
            sim.skip(SUBMIT_SM_RESP_MSGID_LEN);
        }
        else
        {
            String errmsg = new StringBuffer(128).
                append("Unrecognized command [").append(cmd).
                    append("] for similation.").toString();
            Assert.fail(errmsg);
        }
        sequence++;
        return sequence;
    }

    /**
     * The received message must report QOS level 2 whenever it carries a QOS level at all.
     */
    public void compareTo(Message msg2) {
        // Let the parent perform the text comparisons.
        super.compareAsTextMessages(msg2);
        // Also check QOS level; a missing QOS level in the receiving
        // message is not treated as a failure.
        try {
            Assert.assertEquals("QOS levels do not match.",
                2, msg2.getInt(Prop.QOS_LEVEL));
        } catch (PropertyNotFoundException ignore) {
        }
    }

}
