package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.NormalQOSMessage;
import network365.agora.unittest.framework.protocol.Simulation;

/**
 * Test of interaction with the SMPP connector, checking QOS_LEVEL property.
 */
public class SmppNormalQOSMessage extends NormalQOSMessage {
    /**
     * The expected SMPP submit_sm PDU for this message.
     */
    private static final String SUBMIT_SM_REQ;

    /**
     * The SMPP submit_sm_resp sent back for the submission of this message.
     */
    private static final String SUBMIT_SM_RESP_OK;

    /**
     * Offset of the generated messageId in the submit_sm_resp. Everything before it
     * (the header) is compared exactly.
     */
    private static final int SUBMIT_SM_RESP_MSGID_OFFSET = 16;

    /**
     * Length of the generated messageId in the submit_sm_resp. It is skipped rather
     * than compared.
     */
    private static final int SUBMIT_SM_RESP_MSGID_LEN = 9;

    /**
     * Constructor.
     *
     * @param addressFactory used to generate consistent message addresses.
     */
    public SmppNormalQOSMessage(AddressFactory addressFactory) {
        super(addressFactory);
    }

    /**
     * Provide the response's simulation command.
     *
     * @param sim      the simulation script to append responses to.
     * @param cmd      the command to be simulated.
     * @param sequence the sequence number to use for simulation of the messages.
     *
     * @return the next sequence number to use.
     */
    public int simulate(Simulation sim, String cmd, int sequence) {
        // Here the simulation receives the submit_sm and replies. Both PDUs share one sequence
        // number so the response matches its request.
        if (cmd.equals("responder/submit-sm")) {
            byte[] smppReq = sim.hexToBytes(SUBMIT_SM_REQ);
            // Bytes 12-15 of the template are replaced, so the template works at any position in
            // the session.
            SmppPduUtils.setSequenceNumber(smppReq, sequence);
            sim.expect(smppReq);
            byte[] smppRespOk = sim.hexToBytes(SUBMIT_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(smppRespOk, sequence);
            sim.send(smppRespOk);
        } else if (cmd.equals("initiator/submit-sm")) {
            // Here the simulation sends the submit_sm itself and checks what comes back.
            byte[] smppReq = sim.hexToBytes(SUBMIT_SM_REQ);
            SmppPduUtils.setSequenceNumber(smppReq, sequence);
            sim.send(smppReq);
            byte[] smppRespOk = sim.hexToBytes(SUBMIT_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(smppRespOk, sequence);
            // Only the header is compared, because the connector generates the message id that
            // follows it.
            sim.expect(smppRespOk, 0, SUBMIT_SM_RESP_MSGID_OFFSET);

            // Skips the 9 message-id bytes, the same length as SUBMIT_SM_RESP_MSGID_LEN.
            sim.skip(9);

        } else {
            // Unknown commands fail the test immediately instead of producing no traffic.
            String errmsg = new StringBuffer(128).append("Unrecognized command [").append(cmd).append("] for similation.").toString();
            Assert.fail(errmsg);
        }

        // One sequence number is consumed per call, and the returned value goes to the next
        // message.
        return sequence + 1;
    }

    /**
     * Compare the SMPP message to the target (expected) message.
     *
     * @param target 'expected' message
     */
    public void compareTo(Message target) {
        compareAsTextMessages(target);

        // SMPP QOS level should match
        try {
            // The expected message must carry QOS level 1. If it has no QOS level, nothing is
            // checked.
            Assert.assertEquals("QOS levels do not match.", 1, target.getInt(Prop.QOS_LEVEL));
        } catch (PropertyNotFoundException pnfe) {
            // nothing to verify
        }
    }

    static {
        // The request is built from pieces. Every appended piece starts with a space, so hex pairs
        // stay separated across the joins.
        StringBuffer sb = new StringBuffer();
        sb.append("00 00 00 5D 00 00 00 04 00 00 00 00 00 00 00 02 00 03 01 35 30 30 35 30 00");
        sb.append(" 01 01 33 35 33 38 36 32 34 36 38 30 30 30 00 03 00 00 00 00 00 00 00 00 2B");
        sb.append(" 4E 6F 72 6D 61 6C 20 71 75 61 6C 69 74 79 2D 6F 66 2D 73 65 72 76 69 63 65");
        sb.append(" 20 74 65 73 74 20 6D 65 73 73 61 67 65 20 62 6F 64 79");
        SUBMIT_SM_REQ = sb.toString();

        // This response's sequence number is overwritten in simulate before it is sent or
        // compared.
        SUBMIT_SM_RESP_OK = "00 00 00 19 80 00 00 04 00 00 00 00 00 00 00 01 30 30 30 30 31 31 32 30 00";
    }

}
