/*
 * Simulates the receiving side of one submit_multi exchange for a handover status test with the
 * default recipients. It expects the SUBMIT_MULTI_REQ bytes and answers with SUBMIT_MULTI_RESP_OK,
 * both carrying the caller's sequence number. Only "responder/submit-sm" is supported; the
 * initiator name and any other name fail the test through Assert.fail.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.HandoverStatusMessage;
import network365.agora.unittest.framework.protocol.Simulation;

public class SmppHandoverStatusRecipientsDefaultMessage extends HandoverStatusMessage {

    public SmppHandoverStatusRecipientsDefaultMessage(AddressFactory addressFactory) {
        super(addressFactory);
    }

    /** Simulates the message and returns the next sequence number. */
    public int simulate(Simulation simSession, String deviceName, int seqNum) {
        // Expect comes before send, so the response goes out only after a matching request has
        // arrived.
        if (deviceName.equals("responder/submit-sm")) {
            byte[] buf = simSession.hexToBytes(SUBMIT_MULTI_REQ);
            SmppPduUtils.setSequenceNumber(buf, seqNum);
            simSession.expect(buf);
            buf = simSession.hexToBytes(SUBMIT_MULTI_RESP_OK);
            SmppPduUtils.setSequenceNumber(buf, seqNum);
            simSession.send(buf);
        } else if (deviceName.equals("initiator/submit-sm")) {
            // The initiator name is a known device name, but this message has no sending script,
            // so it fails with its own message instead of the generic one below.
            Assert.fail(new StringBuffer(128)
                        .append("Inappropriate test [")
                        .append(deviceName)
                        .append("] for handover simulation.")
                        .toString());
        } else {
            Assert.fail(new StringBuffer(128)
                        .append("Unrecognized command [")
                        .append(deviceName)
                        .append("] for similation.")
                        .toString());
        }
            // This is reached only from the responder branch, because Assert.fail throws; one pair
            // was used, so the next number is seqNum + 1.
            return (seqNum + 1);
    }

    /**
     * This is the byte template for the expected request; like the response below, it goes through
     * SmppPduUtils.setSequenceNumber with seqNum before use.
     */
    private static final String SUBMIT_MULTI_REQ =
        "00 00 00 6e " + /* PDU length */
        "00 00 00 21 " + /* PDU type = SUBMIT_MULTI */
        "00 00 00 00 " + /* status code */
        "00 00 00 02 " + /* sequence number */
        "00 03 01 " +
        "35 30 30 35 " +
        "30 00 03 01 " +
        "01 01 33 35 " +
        "33 38 36 32 " +
        "34 36 38 30 " +
        "30 30 00 01 " +
        "02 01 30 38 " +
        "36 32 34 36 " +
        "38 30 30 31 " +
        "00 01 01 01 " +
        "33 35 33 38 " +
        "36 32 34 36 " +
        "38 30 30 32 " +
        "00 03 00 00 " +
        "00 00 00 00 " +
        "00 00 1c " +    /* message length */
        "48 61 6e 64 " +
        "6f 76 65 72 " +
        "20 73 74 61 " +
        "74 75 73 20 " +
        "6d 65 73 73 " +
        "61 67 65 20 " +
        "62 6f 64 79";

    private static final String SUBMIT_MULTI_RESP_OK =
        "00 00 00 1A " +    /* PDU length */
        "80 00 00 21 " +    /* PDU type = SUBMIT_MULTI_RESP */
        "00 00 00 00 " +    /* status code */
        "00 00 00 02 " +    /* sequence number */
        "30 30 66 66 " +    /* multiple recipients message id */
        "66 66 66 66 " +
        "00 00";            /* no unsuccessful messages */
}
