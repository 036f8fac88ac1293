/*
 * Simulates a single submit_sm exchange for an extended text test message, whose size of 80 is
 * passed to the ExtendedTextMessage base. As "responder/submit-sm" it expects the whole request
 * and sends a fixed response. As "initiator/submit-sm" it sends the request and checks the
 * response only up to its message_id, then skips the id bytes. Both PDUs get the caller's sequence
 * number, and seqNum + 1 is returned.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.ExtendedTextMessage;
import network365.agora.unittest.framework.protocol.Simulation;

public class SmppExtendedTextMessage extends ExtendedTextMessage {

    private static final int TEST_MESSAGE_SIZE = 80;

    public SmppExtendedTextMessage(AddressFactory addressFactory) {
        super(addressFactory, TEST_MESSAGE_SIZE);
    }


    /**
     * Only one pair is exchanged, so only seqNum is used; for example, 9 in puts 9 on both PDUs
     * and returns 10.
     */
    public int simulate(Simulation simSession, String deviceName, int seqNum) {

        // The responder sends its own fixed response, so the request it receives can be matched
        // byte for byte without any skipped region.
        if (deviceName.equals("responder/submit-sm")) {
            byte[] buf = simSession.hexToBytes(SUBMIT_SM_REQ);
            SmppPduUtils.setSequenceNumber(buf, seqNum);
            simSession.expect(buf);
            buf = simSession.hexToBytes(SUBMIT_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(buf, seqNum);
            simSession.send(buf);
        } else if (deviceName.equals("initiator/submit-sm")) {
            byte[] buf = simSession.hexToBytes(SUBMIT_SM_REQ);
            SmppPduUtils.setSequenceNumber(buf, seqNum);
            simSession.send(buf);
            buf = simSession.hexToBytes(SUBMIT_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(buf, seqNum);
            // This compares bytes 0 to 15, which are the four header fields labelled in
            // SUBMIT_SM_RESP_OK, then skips the 9-byte id. Since 16 + 9 = 25 matches the 0x19 size
            // field, the whole response is consumed.
            simSession.expect(buf, 0, SUBMIT_SM_RESP_MSGID_OFFSET);
            simSession.skip(SUBMIT_SM_RESP_MSGID_LEN);
        } else {
            Assert.fail(new StringBuffer(128)
                        .append("Unrecognized command [")
                        .append(deviceName)
                        .append("] for similation.")
                        .toString());
        }
        return (seqNum + 1);
    }


    /**
     * The request template is used in both roles, and only the sequence number passed to
     * SmppPduUtils.setSequenceNumber differs between calls.
     */
    private static final String SUBMIT_SM_REQ =
        "00 00 00 8B " +
        "00 00 00 04 " +
        "00 00 00 00 " +
        "00 00 00 01 " +
        "00 03 01 35 " +
        "30 30 35 30 " +
        "00 01 01 33 " +
        "35 33 38 36 " +
        "32 34 36 38 " +
        "30 30 30 00 " +
        "03 00 00 00 " +
        "00 00 00 00 " +
        "00 59 1B 3C " +
        "73 71 75 61 " +
        "72 65 73 20 " +
        "6F 6E 6C 79 " +
        "1B 3E 20 65 " +
        "75 72 6F 20 " +
        "6B 20 2D 20 " +
        "1B 65 20 6B " +
        "20 1B 3D 20 " +
        "73 77 61 6E " +
        "73 6F 6E 20 " +
        "1B 28 63 75 " +
        "72 6C 79 20 " +
        "77 75 72 6C " +
        "79 1B 29 20 " +
        "1B 3C 73 71 " +
        "75 61 72 65 " +
        "73 20 6F 6E " +
        "6C 79 1B 3E " +
        "20 65 75 72 " +
        "6F 20 6B 20 " +
        "2D 20 1B 65 " +
        "20 6B 20";
    private static final String SUBMIT_SM_RESP_OK =
        "00 00 00 19 " + //size
        "80 00 00 04 " + //id
        "00 00 00 00 " + //status
        "00 00 00 01 " + //seq num
        "30 30 30 30 " + //message_id as ASCII
        "31 31 32 30 " +
        "00";
    // Position and length of the null terminated message_id in the submit_sm_resp,
    // which is skipped rather than compared.
    private static final int SUBMIT_SM_RESP_MSGID_OFFSET = 16;
    private static final int SUBMIT_SM_RESP_MSGID_LEN    = 9;
}
