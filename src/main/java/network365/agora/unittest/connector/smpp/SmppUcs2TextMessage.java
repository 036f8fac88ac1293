package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.Ucs2TextMessage;
import network365.agora.unittest.framework.protocol.Simulation;

/**
 * Simulated SMPP submit_sm exchange carrying a UCS-2 text message.
 */
public class SmppUcs2TextMessage extends Ucs2TextMessage {

    private final static int TEST_MESSAGE_SIZE = 70;
    private final static String SUBMIT_SM_REQ =
	"00 00 00 BE 00 00 00 04 00 00 00 00 00 00 00 01 " +
	"00 03 01 35 30 30 35 30 00 01 01 33 35 33 38 36 " +
	"32 34 36 38 30 30 30 00 03 00 00 00 00 00 00 08 " +
	"00 8C 00 6B 00 61 00 74 00 61 00 6B 00 61 00 6E " +
	"00 61 00 20 30 A7 00 20 00 68 00 61 00 6E 00 67 " +
	"00 7A 00 68 00 6F 00 75 00 20 30 29 00 20 00 68 " +
	"00 69 00 72 00 61 00 67 00 61 00 6E 00 61 00 20 " +
	"30 7E 00 20 00 43 00 4A 00 4B 00 20 4E DD 00 20 " +
	"00 6B 00 61 00 74 00 61 00 6B 00 61 00 6E 00 61 " +
	"00 20 30 A7 00 20 00 68 00 61 00 6E 00 67 00 7A " +
	"00 68 00 6F 00 75 00 20 30 29 00 20 00 68 00 69 " +
	"00 72 00 61 00 67 00 61 00 6E 00 61 00 20";

    /**
     * A 16-byte header plus a 9-byte message id (8 characters and a terminator) gives the
     * command_length of 0x19 = 25.
     */
    private final static String SUBMIT_SM_RESP_OK =
	"00 00 00 19 80 00 00 04 00 00 00 00 00 00 00 01 " +
	"30 30 30 30 31 31 32 30 00";
    /**
     * The SMPP header is 16 bytes, so the message id starts right after it.
     */
    private final static int SUBMIT_SM_RESP_MSGID_OFFSET = 16;
    private final static int SUBMIT_SM_RESP_MSGID_LEN = 9;


    public SmppUcs2TextMessage(AddressFactory addrFactory) {
	super(addrFactory, TEST_MESSAGE_SIZE);
    }

    /**
     * @param sim describes where to read input and write output.
     * @param role indicates if we are acting as a responder to initiated messages, or vice versa.
     * @param sequenceNumber to ensure unique identification.
     * @return next sequence number.
     */
    public int simulate(Simulation sim, String role, int sequenceNumber) {
	// String message differs based on who sends or responds.
	if (role.equals("responder/submit-sm")) {
	    byte[] bytes = sim.hexToBytes(SUBMIT_SM_REQ);
	    SmppPduUtils.setSequenceNumber(bytes, sequenceNumber);
	    sim.expect(bytes);
	    bytes = sim.hexToBytes(SUBMIT_SM_RESP_OK);
	    SmppPduUtils.setSequenceNumber(bytes, sequenceNumber);
	    sim.send(bytes);
	}
	else if (role.equals("initiator/submit-sm")) {
	    // As initiator we send the request and then check the peer's reply.
	    byte[] bytes = sim.hexToBytes(SUBMIT_SM_REQ);
	    SmppPduUtils.setSequenceNumber(bytes, sequenceNumber);
	    sim.send(bytes);
	    bytes = sim.hexToBytes(SUBMIT_SM_RESP_OK);
	    SmppPduUtils.setSequenceNumber(bytes, sequenceNumber);
	    // Match the response header only; the message id is skipped.
	    sim.expect(bytes, 0, SUBMIT_SM_RESP_MSGID_OFFSET);
	    // Consumes exactly the length of the canned id, so the peer's id is assumed to have that
	    // same length.
	    sim.skip(SUBMIT_SM_RESP_MSGID_LEN);
	}
	else {
	    String reason = new StringBuffer(128).
		append("Unrecognized command [").
		append(role).
		append("] for similation.").
		toString();
	    Assert.fail(reason);
	}
	
	// One sequence number is used per exchange. Assert.fail throws, so an unrecognized role never
	// returns.
	return ++sequenceNumber;
    }

}
