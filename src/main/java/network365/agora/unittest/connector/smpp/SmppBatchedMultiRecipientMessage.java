/*
 * Scripts the responder side of an SMPP test in which one message reaches the system as two
 * "submit sm multi" requests. For responder/submit-sm, simulate runs two rounds against the
 * Simulation: it expects a scripted request, then sends the shared OK reply, with both set to the
 * running sequence number. It returns the number after the last one used. Any other command fails
 * the test through Assert.fail.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.MixedRecipientMessage;
import network365.agora.unittest.framework.protocol.Simulation;

public class SmppBatchedMultiRecipientMessage extends MixedRecipientMessage {
	/**
	 * Initializes a new instance of mixed addresses message.
	 *
	 * @param addressFactory The address factory instance.
	 */
	public SmppBatchedMultiRecipientMessage(AddressFactory addressFactory) {
		super(addressFactory);
	}
	
	/**
	 * Hex text of the first expected request, turned into bytes by hexToBytes. The caller's
	 * sequence number is set into those bytes before they are compared.
	 */
	private static final String SUBMIT_MULTI_REQ1 = 
		"00 00 00 7D 00 00 00 21 00 00 00 00 00 00 00 02 " +
		"00 03 01 35 30 30 35 30 00 04 01 01 01 33 35 33 " +
		"38 36 32 34 36 38 30 30 30 00 01 02 01 30 38 36 " +
		"32 34 36 38 30 30 31 00 01 01 01 33 35 33 38 36 " +
		"32 34 36 38 30 30 32 00 01 02 01 30 38 36 32 34 " +
		"36 38 30 30 33 00 03 00 00 00 00 00 00 00 00 1D " +
		"4D 69 78 65 64 20 72 65 63 69 70 69 65 6E 74 20 " +
		"6D 65 73 73 61 67 65 20 62 6F 64 79 2E";
	
	private static final String SUBMIT_MULTI_REQ2 =
		"00 00 00 5F 00 00 00 21 00 00 00 00 00 00 00 03 " +
		"00 03 01 35 30 30 35 30 00 02 01 01 01 33 35 33 " +
		"38 36 32 34 36 38 30 30 34 00 01 02 01 30 38 36 " +
		"32 34 36 38 30 30 35 00 03 00 00 00 00 00 00 00 " +
		"00 1D 4D 69 78 65 64 20 72 65 63 69 70 69 65 6E " +
		"74 20 6D 65 73 73 61 67 65 20 62 6F 64 79 2E";

	/**
	 * One reply text serves both rounds. Each use gets the sequence number of the request it
	 * answers.
	 */
	private static final String SUBMIT_MULTI_RESP_OK =
		"00 00 00 12 80 00 00 21 00 00 00 00 00 00 00 01 00 00";

	/**
	 * Advances sequenceNumber by one per round, so a call with 5 matches requests 5 and 6 and
	 * returns 7. Assert.fail throws, so only the submit branch reaches the return.
	 */
	public int simulate(Simulation simulation, String command, int sequenceNumber) {
		if (command.equals("responder/submit-sm")) {
			// Receive "submit sm multi" PDU.
			byte[] bytes = simulation.hexToBytes(SUBMIT_MULTI_REQ1);
			SmppPduUtils.setSequenceNumber(bytes, sequenceNumber);
			simulation.expect(bytes);
			// Send "submit sm multi response" PDU.
			bytes = simulation.hexToBytes(SUBMIT_MULTI_RESP_OK);
			SmppPduUtils.setSequenceNumber(bytes, sequenceNumber);
			simulation.send(bytes);
			// Incremented only after the reply is sent, so each response carries its request's
			// number.
			sequenceNumber++;
			// Receive "submit sm multi" PDU.
			bytes = simulation.hexToBytes(SUBMIT_MULTI_REQ2);
			SmppPduUtils.setSequenceNumber(bytes, sequenceNumber);
			simulation.expect(bytes);
			// Send "submit sm multi response" PDU.
			bytes = simulation.hexToBytes(SUBMIT_MULTI_RESP_OK);
			SmppPduUtils.setSequenceNumber(bytes, sequenceNumber);
			simulation.send(bytes);
			sequenceNumber++;
		}
		else if (command.equals("initiator/deliver-sm")) {
			StringBuffer sb = new StringBuffer(128);
			sb.append("Inappropriate test [").append(command);
			sb.append("] for message batching simulation.");
			Assert.fail(sb.toString());
		}
		else {
			StringBuffer sb = new StringBuffer(128);
			sb.append("Unrecognized command [").append(command);
			sb.append("] for similation.");
			Assert.fail(sb.toString());
		}
		return sequenceNumber;
	}

}
