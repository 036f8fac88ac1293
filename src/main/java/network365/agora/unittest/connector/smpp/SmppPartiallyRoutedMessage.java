package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.PartiallyRoutedMessage;
import network365.agora.unittest.framework.protocol.Simulation;

/**
 * Test of interaction with the SMPP connector.
 */
public class SmppPartiallyRoutedMessage extends PartiallyRoutedMessage {
    /**
     * The expected SMPP submit-multi for this message.
     */
    private static final String SUBMIT_MULTI_REQ;

    /**
     * The SMPP submit-multi response sent back for the submission of this message.
     */
    private static final String SUBMIT_MULTI_RESP_OK;

    /**
     * Offset of the generated messageId in the submit_multi_resp. Everything before it
     * (the header) is compared exactly.
     */
    private static final int SUBMIT_MULTI_RESP_MSGID_OFFSET = 16;

    /**
     * Length of the generated messageId in the submit_multi_resp. It is skipped rather
     * than compared.
     */
    private static final int SUBMIT_MULTI_RESP_MSGID_LEN = 9;

    /**
     * Offset of the epilog following the messageId in the submit_multi_resp.
     */
    private static final int SUBMIT_MULTI_RESP_EPILOG_OFFSET = 25;

    /**
     * Length of the epilog following the messageId in the submit_multi_resp.
     */
    private static final int SUBMIT_MULTI_RESP_EPILOG_LEN = 1;

    /**
     * Constructor.
     *
     * @param addressFactory used to generate consistent message addresses.
     */
    public SmppPartiallyRoutedMessage(AddressFactory addressFactory) {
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
        // The command names say submit-sm, but both branches exchange the submit_multi templates.
        if (cmd.equals("responder/submit-sm")) {
            byte[] smppReq = sim.hexToBytes(SUBMIT_MULTI_REQ);
            // Request and response carry the same sequence number, so the response pairs with this
            // request.
            SmppPduUtils.setSequenceNumber(smppReq, sequence);
            sim.expect(smppReq);
            byte[] smppRespOk = sim.hexToBytes(SUBMIT_MULTI_RESP_OK);
            SmppPduUtils.setSequenceNumber(smppRespOk, sequence);
            sim.send(smppRespOk);
        } else if (cmd.equals("initiator/submit-sm")) {
            // Here the simulation sends the submit_multi and verifies the connector's reply in
            // three steps.
            byte[] smppReq = sim.hexToBytes(SUBMIT_MULTI_REQ);
            SmppPduUtils.setSequenceNumber(smppReq, sequence);
            sim.send(smppReq);
            byte[] smppRespOk = sim.hexToBytes(SUBMIT_MULTI_RESP_OK);
            SmppPduUtils.setSequenceNumber(smppRespOk, sequence);
            // First the 16-byte header is compared exactly.
            sim.expect(smppRespOk, 0, SUBMIT_MULTI_RESP_MSGID_OFFSET);
            // Next the generated message id is skipped, because its value varies between runs.
            sim.skip(SUBMIT_MULTI_RESP_MSGID_LEN);
            // Last the single byte after the id is compared. Its offset is 16 + 9 = 25, so the
            // three constants must be changed together.
            sim.expect(smppRespOk, SUBMIT_MULTI_RESP_EPILOG_OFFSET, SUBMIT_MULTI_RESP_EPILOG_LEN);
        } else {
            // Any other command fails the test.
            String errmsg = new StringBuffer(128).append("Unrecognized command [").append(cmd).append("] for similation.").toString();
            Assert.fail(errmsg);
        }

        // The sequence number advances by one per simulated exchange.
        return sequence + 1;
    }

    static {
        StringBuffer sb = new StringBuffer();
        // Each appended piece after the first begins with a space, keeping hex pairs separate
        // across the joins.
        sb.append("00 00 00 60 00 00 00 21 00 00 00 00 00 00 00 01 00 03 01 35 30 30 35 30 00 02");
        sb.append(" 01 01 01 33 35 33 38 36 32 34 36 38 30 30 32 00 01 02 01 30 38 36 32 34 36 38");
        sb.append(" 30 30 33 00 03 00 00 00 00 00 00 00 00 1E 50 61 72 74 69 61 6C 6C 79 20 72 6F");
        sb.append(" 75 74 65 64 20 6D 65 73 73 61 67 65 20 62 6F 64 79 2E");
        SUBMIT_MULTI_REQ = sb.toString();

        // The sequence-number field of this template is replaced in simulate.
        SUBMIT_MULTI_RESP_OK = "00 00 00 1A 80 00 00 21 00 00 00 00 00 00 00 01 30 30 30 30 31 32 33 34 00 00";
    }

}
