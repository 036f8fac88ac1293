/*
 * Scripts the responder side of a submit_sm exchange that is answered twice: the first request
 * gets the SUBMIT_SM_RESP_THROTTLE bytes, and a repeated request with the next sequence number
 * gets the SUBMIT_SM_RESP_OK bytes. The superclass carries the text message at the fixed size, and
 * simulate returns the sequence number after both exchanges so the caller can chain further
 * messages.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.SimpleTextMessage;
import network365.agora.unittest.framework.protocol.Simulation;

public class SmppThrottlingRetryMessage extends SimpleTextMessage {

    private final static int TEST_MESSAGE_SIZE = 160;
    private final static String SUBMIT_SM_REQ =
	"00 00 00 D2 00 00 00 04 00 00 00 00 00 00 00 01 " +
	"00 03 01 35 30 30 35 30 00 01 01 33 35 33 38 36 " +
	"32 34 36 38 30 30 30 00 03 00 00 00 00 00 00 00 " +
	"00 A0 62 61 74 6D 61 6E 00 74 68 65 62 61 74 63 " +
	"61 76 65 2E 63 6F 6D 20 02 32 30 30 30 20 70 6C " +
	"75 73 20 74 61 78 20 68 65 20 65 78 63 6C 61 69 " +
	"6D 65 64 21 20 68 65 20 77 61 73 20 6F 6E 6C 79 " +
	"20 35 30 25 20 66 69 6E 69 73 68 65 64 20 61 66 " +
	"74 65 72 20 74 68 65 20 73 65 6D 69 2D 63 6F 6C " +
	"6F 6E 3B 20 74 68 65 79 20 70 61 75 73 65 64 20 " +
	"62 61 74 6D 61 6E 00 74 68 65 62 61 74 63 61 76 " +
	"65 2E 63 6F 6D 20 02 32 30 30 30 20 70 6C 75 73 " +
	"20 74 61 78 20 68 65 20 65 78 63 6C 61 69 6D 65 " +
	"64 21";

    private final static String SUBMIT_SM_RESP_OK =
	"00 00 00 11 80 00 00 04 00 00 00 00 00 00 00 01 " +
	"00";
    private final static String SUBMIT_SM_RESP_THROTTLE =
	"00 00 00 11 80 00 00 04 00 00 00 58 00 00 00 01 " +
	"00";


    public SmppThrottlingRetryMessage(AddressFactory addrFactory) {
	super(addrFactory, TEST_MESSAGE_SIZE);
    }

    /**
     * @param sim describes where to read input and write output.
     * @param role indicates if we are acting as a responder to initiated messages, or vice versa.
     * @param sequenceNumber to ensure unique identification.
     * @return next sequence number.
     */
    public int simulate(Simulation sim, String role, int sequenceNumber) {
	// Starts at the caller's number and grows by one per request handled, so it grows by two in
	// total on the responder path.
	int nextSequenceNumber = sequenceNumber;

	// String message differs based on who sends or responds.
	if (role.equals("responder/submit-sm")) {
	    byte[] bytes = sim.hexToBytes(SUBMIT_SM_REQ);
	    // The template's sequence number is overwritten so the expected request matches the peer's
	    // counter, and the reply below carries the same number so it pairs with that request.
	    SmppPduUtils.setSequenceNumber(bytes, sequenceNumber);
	    sim.expect(bytes);
	    byte[] resp = sim.hexToBytes(SUBMIT_SM_RESP_THROTTLE);
	    SmppPduUtils.setSequenceNumber(resp, sequenceNumber);
	    sim.send(resp);

	    // Set sequence number in request.
	    ++nextSequenceNumber;
	    // The repeated request must carry the next sequence number; the same template bytes are
	    // reused with only that field changed.
	    SmppPduUtils.setSequenceNumber(bytes, nextSequenceNumber);
	    sim.expect(bytes);
	    
	    // Set sequence number in response.
	    resp = sim.hexToBytes(SUBMIT_SM_RESP_OK);
	    SmppPduUtils.setSequenceNumber(resp, nextSequenceNumber);
	    sim.send(resp);

	    // Advanced past the repeated request, so the caller's next message starts at
	    // sequenceNumber + 2.
	    ++nextSequenceNumber;
	}
	else if (role.equals("initiator/submit-sm")) {
	    // The initiator side is not scripted for this message; Assert.fail throws, so the return
	    // below is reached only on the responder path.
	    String reason = new StringBuffer(128).
		append("Inappropriate test [").
		append(role).
		append("] for throttling simulation.").
		toString();
	    Assert.fail(reason);
	}
	else {
	    String reason = new StringBuffer(128).
		append("Unrecognized command [").
		append(role).
		append("] for similation.").
		toString();
	    Assert.fail(reason);
	}
	
	return nextSequenceNumber;
    }

}
