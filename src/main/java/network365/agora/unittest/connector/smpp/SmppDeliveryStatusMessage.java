/*
 * Plays one side of two consecutive submit_sm exchanges for a delivery status test message, chosen
 * by deviceName. As "responder/submit-sm" it expects each request and then sends its response. As
 * "initiator/submit-sm" it sends each request and then expects its response. Each hex template is
 * converted by the Simulation and passed through SmppPduUtils.setSequenceNumber before use. The
 * second exchange uses the next sequence number, and the caller gets back the number after the
 * last one used.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.DeliveryStatusMessage;
import network365.agora.unittest.framework.protocol.Simulation;

public class SmppDeliveryStatusMessage extends DeliveryStatusMessage {

    public SmppDeliveryStatusMessage(AddressFactory addressFactory) {
        super(addressFactory);
    }


    /**
     * Returns seqNum + 2 for both recognised device names, because the two PDU pairs use seqNum
     * and seqNum + 1; for example, seqNum 5 numbers the pairs 5 and 6 and returns 7.
     */
    public int simulate(Simulation simSession, String deviceName, int seqNum) {

        // In the responder role each request must arrive before its response is sent, so expect
        // comes before send in both pairs.
        if (deviceName.equals("responder/submit-sm")) {
            byte[] buf = simSession.hexToBytes(SUBMIT_SM_REQ_1);
            SmppPduUtils.setSequenceNumber(buf, seqNum);
            simSession.expect(buf);
            buf = simSession.hexToBytes(SUBMIT_SM_RESP_OK_1);
            SmppPduUtils.setSequenceNumber(buf, seqNum);
            simSession.send(buf);
            // The number advances only between the pairs, so a request and its response always
            // share one sequence number.
            ++seqNum;
            buf = simSession.hexToBytes(SUBMIT_SM_REQ_2);
            SmppPduUtils.setSequenceNumber(buf, seqNum);
            simSession.expect(buf);
            buf = simSession.hexToBytes(SUBMIT_SM_RESP_OK_2);
            SmppPduUtils.setSequenceNumber(buf, seqNum);
            simSession.send(buf);
        } else if (deviceName.equals("initiator/submit-sm")) {
            byte[] buf = simSession.hexToBytes(SUBMIT_SM_REQ_1);
            SmppPduUtils.setSequenceNumber(buf, seqNum);
            simSession.send(buf);
            buf = simSession.hexToBytes(SUBMIT_SM_RESP_OK_1);
            SmppPduUtils.setSequenceNumber(buf, seqNum);
            simSession.expect(buf);
            ++seqNum;
            buf = simSession.hexToBytes(SUBMIT_SM_REQ_2);
            SmppPduUtils.setSequenceNumber(buf, seqNum);
            simSession.send(buf);
            buf = simSession.hexToBytes(SUBMIT_SM_RESP_OK_2);
            SmppPduUtils.setSequenceNumber(buf, seqNum);
            simSession.expect(buf);
        } else {
            // Assert.fail throws, so an unknown deviceName ends the test here and never reaches
            // the return below.
            Assert.fail(new StringBuffer(128)
                        .append("Unrecognized command [")
                        .append(deviceName)
                        .append("] for similation.")
                        .toString());
        }
        return (seqNum + 1);
    }

    /**
     * Each template is written as space-separated hex byte pairs for hexToBytes; the _1 constants
     * belong to the first exchange and the _2 constants to the second, in both roles.
     */
    public static final String SUBMIT_SM_REQ_1 =
        "00 00 00 54 " +
        "00 00 00 04 " +
        "00 00 00 00 " +
        "00 00 00 01 " +
        "00 03 01 35 " +
        "30 30 35 30 00 " +
        "01 01 33 35 " +
        "33 38 36 32 " +
        "34 36 38 30 " +
        "30 30 00 00 00 " +
        "00 00 00 01 " +
        "00 00 00 1C " +
        "44 65 6C 69 " +
        "76 65 72 79 " +
        "20 73 74 61 " +
        "74 75 73 20 " +
        "6D 65 73 73 " +
        "61 67 65 20 " +
        "62 6F 64 79 " +
        "02 04 00 02 " +
        "0D 0A";
    public static final String SUBMIT_SM_RESP_OK_1 =
        "00 00 00 19 " +
        "80 00 00 04 " +
        "00 00 00 00 " +
        "00 00 00 01 " +
        "30 30 30 30 " +
        "30 44 30 41 " +
        "00";
    public static final String SUBMIT_SM_REQ_2 =
        "00 00 00 52 " +
        "00 00 00 04 " +
        "00 00 00 00 " +
        "00 00 00 01 " +
        "00 03 01 35 " +
        "30 30 35 30 " +
        "00 02 01 30 " +
        "38 36 32 34 " +
        "36 38 30 30 " +
        "31 00 00 00 " +
        "00 00 00 00 " +
        "00 00 00 " +
        "1C 44 65 6C " +
        "69 76 65 72 " +
        "79 20 73 74 " +
        "61 74 75 73 " +
        "20 6D 65 73 " +
        "73 61 67 65 " +
        "20 62 6F 64 " +
        "79 02 04 00 " +
        "02 0D 0B";
    public static final String SUBMIT_SM_RESP_OK_2 =
        "00 00 00 19 " +
        "80 00 00 04 " +
        "00 00 00 00 " +
        "00 00 00 01 " +
        "30 30 30 30 " +
        "30 44 30 42 " +
        "00";
}
