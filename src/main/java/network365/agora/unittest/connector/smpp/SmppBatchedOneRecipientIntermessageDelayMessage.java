/*
 * Scripts the responder side of an SMPP test in which a message arrives as six separate "submit
 * sm" requests, and checks the pacing between them. For responder/submit-sm, simulate runs six
 * rounds, matched in order. Each round expects a scripted request and answers it with the shared
 * OK reply, both set to the running sequence number. From the second round on, it also fails the
 * test unless at least TEST_INTERMESSAGE_DELAY milliseconds passed since the previous request was
 * received. The timer field carries that timestamp from startTimer to checkTimer between rounds,
 * and other commands fail the test.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.MixedRecipientMessage;
import network365.agora.unittest.framework.protocol.Simulation;

public class SmppBatchedOneRecipientIntermessageDelayMessage extends MixedRecipientMessage {
	/**
	 * Wall-clock milliseconds saved by startTimer just after a request is received. checkTimer
	 * measures from it, so it is state shared across the rounds of one simulate call.
	 */
	private long timer;

	/** Intermessage delay value for test. */
	public static final int TEST_INTERMESSAGE_DELAY = 1000;
	
	/** Constructor for the message. */
	public SmppBatchedOneRecipientIntermessageDelayMessage(AddressFactory addressFactory) {
		super(addressFactory);
	}
		
	/**
	 * First of six scripted requests, REQ1 to REQ6, expected in that order. Each one has the
	 * running sequence number set into its bytes before it is compared.
	 */
	private static final String SUBMIT_SM_REQ1 = 
		"00 00 00 4F 00 00 00 04 00 00 00 00 00 00 00 02 00 03 01 35 30 30 " +
		"35 30 00 01 01 33 35 33 38 36 32 34 36 38 30 30 30 00 03 00 00 00 " +
		"00 00 00 00 00 1D 4D 69 78 65 64 20 72 65 63 69 70 69 65 6E 74 20 " +
		"6D 65 73 73 61 67 65 20 62 6F 64 79 2E";
	
	private static final String SUBMIT_SM_REQ2 =
		"00 00 00 4D 00 00 00 04 00 00 00 00 00 00 00 03 00 03 " +
		"01 35 30 30 35 30 00 02 01 30 38 36 32 34 36 38 30 30 " +
		"31 00 03 00 00 00 00 00 00 00 00 1D 4D 69 78 65 64 20 " +
		"72 65 63 69 70 69 65 6E 74 20 6D 65 73 73 61 67 65 20 " +
		"62 6F 64 79 2E";

	private static final String SUBMIT_SM_REQ3 = 
		"00 00 00 4F 00 00 00 04 00 00 00 00 00 00 00 04 " +
		"00 03 01 35 30 30 35 30 00 01 01 33 35 33 38 36 " +
		"32 34 36 38 30 30 32 00 03 00 00 00 00 00 00 00 " +
		"00 1D 4D 69 78 65 64 20 72 65 63 69 70 69 65 6E " +
		"74 20 6D 65 73 73 61 67 65 20 62 6F 64 79 2E";

	private static final String SUBMIT_SM_REQ4 =
		"00 00 00 4D 00 00 00 04 00 00 00 00 00 00 00 05 " +
		"00 03 01 35 30 30 35 30 00 02 01 30 38 36 32 34 " +
		"36 38 30 30 33 00 03 00 00 00 00 00 00 00 00 1D " +
		"4D 69 78 65 64 20 72 65 63 69 70 69 65 6E 74 20 " +
		"6D 65 73 73 61 67 65 20 62 6F 64 79 2E";

	private static final String SUBMIT_SM_REQ5 = 
		"00 00 00 4F 00 00 00 04 00 00 00 00 00 00 00 06 " +
		"00 03 01 35 30 30 35 30 00 01 01 33 35 33 38 36 " +
		"32 34 36 38 30 30 34 00 03 00 00 00 00 00 00 00 " +
		"00 1D 4D 69 78 65 64 20 72 65 63 69 70 69 65 6E " +
		"74 20 6D 65 73 73 61 67 65 20 62 6F 64 79 2E";

	private static final String SUBMIT_SM_REQ6 =
		"00 00 00 4D 00 00 00 04 00 00 00 00 00 00 00 07 " +
		"00 03 01 35 30 30 35 30 00 02 01 30 38 36 32 34 " +
		"36 38 30 30 35 00 03 00 00 00 00 00 00 00 00 1D " +
		"4D 69 78 65 64 20 72 65 63 69 70 69 65 6E 74 20 " +
		"6D 65 73 73 61 67 65 20 62 6F 64 79 2E";

	private static final String DELIVER_SM_REQ1 =
		"00 00 00 4F 00 00 00 05 00 00 00 00 00 00 00 01 " +
		"00 03 01 35 30 30 35 30 00 01 01 33 35 33 38 36 " +
		"32 34 36 38 30 30 30 00 03 00 00 00 00 00 00 00 " +
		"00 1D 4D 69 78 65 64 20 72 65 63 69 70 69 65 6E " +
		"74 20 6D 65 73 73 61 67 65 20 62 6F 64 79 2E";

	private static final String DELIVER_SM_REQ2 =
		"00 00 00 4D 00 00 00 05 00 00 00 00 00 00 00 02 " +
		"00 03 01 35 30 30 35 30 00 02 01 30 38 36 32 34 " +
		"36 38 30 30 31 00 03 00 00 00 00 00 00 00 00 1D " +
		"4D 69 78 65 64 20 72 65 63 69 70 69 65 6E 74 20 " +
		"6D 65 73 73 61 67 65 20 62 6F 64 79 2E";

	private static final String DELIVER_SM_REQ3 =
		"00 00 00 4F 00 00 00 05 00 00 00 00 00 00 00 03 " +
		"00 03 01 35 30 30 35 30 00 01 01 33 35 33 38 36 " +
		"32 34 36 38 30 30 32 00 03 00 00 00 00 00 00 00 " +
		"00 1D 4D 69 78 65 64 20 72 65 63 69 70 69 65 6E " +
		"74 20 6D 65 73 73 61 67 65 20 62 6F 64 79 2E";

	private static final String DELIVER_SM_REQ4 =
		"00 00 00 4D 00 00 00 05 00 00 00 00 00 00 00 04 " +
		"00 03 01 35 30 30 35 30 00 02 01 30 38 36 32 34 " +
		"36 38 30 30 33 00 03 00 00 00 00 00 00 00 00 1D " +
		"4D 69 78 65 64 20 72 65 63 69 70 69 65 6E 74 20 " +
		"6D 65 73 73 61 67 65 20 62 6F 64 79 2E";

	private static final String DELIVER_SM_REQ5 =
		"00 00 00 4F 00 00 00 05 00 00 00 00 00 00 00 05 " +
		"00 03 01 35 30 30 35 30 00 01 01 33 35 33 38 36 " +
		"32 34 36 38 30 30 34 00 03 00 00 00 00 00 00 00 " +
		"00 1D 4D 69 78 65 64 20 72 65 63 69 70 69 65 6E " +
		"74 20 6D 65 73 73 61 67 65 20 62 6F 64 79 2E";

	private static final String DELIVER_SM_REQ6 =
		"00 00 00 4D 00 00 00 05 00 00 00 00 00 00 00 06 " +
		"00 03 01 35 30 30 35 30 00 02 01 30 38 36 32 34 " +
		"36 38 30 30 35 00 03 00 00 00 00 00 00 00 00 1D " +
		"4D 69 78 65 64 20 72 65 63 69 70 69 65 6E 74 20 " +
		"6D 65 73 73 61 67 65 20 62 6F 64 79 2E";

	/**
	 * Reply reused in all six rounds, set to the sequence number of the request it answers.
	 */
	private static final String SUBMIT_SM_RESP_OK =
		"00 00 00 11 80 00 00 04 00 00 00 00 00 00 00 01 00";

	private static final String DELIVER_SM_RESP_OK =
		"00 00 00 11 80 00 00 05 00 00 00 00 00 00 00 01 00";

	/**
	 * Called with 10, the submit branch matches requests 10 through 15 and returns 16. Assert.fail
	 * throws, so the other branches never reach the return.
	 */
	public int simulate(Simulation simulation, String command, int sequenceNumber) {
		if (command.equals("responder/submit-sm")) {
			// 1st "submit sm" PDU.
			byte[] bytes = simulation.hexToBytes(SUBMIT_SM_REQ1);
			SmppPduUtils.setSequenceNumber(bytes, sequenceNumber);
			simulation.expect(bytes);
			// Timing starts at the first receipt, and there is no earlier request to measure this
			// one against.
			startTimer();
			// 1st "submit sm response" PDU.
			bytes = simulation.hexToBytes(SUBMIT_SM_RESP_OK);
			SmppPduUtils.setSequenceNumber(bytes, sequenceNumber);
			simulation.send(bytes);
			// Incremented after the reply is sent, so the request and its response share one
			// number.
			sequenceNumber++;
			// 2nd "submit sm" PDU.
			bytes = simulation.hexToBytes(SUBMIT_SM_REQ2);
			SmppPduUtils.setSequenceNumber(bytes, sequenceNumber);
			simulation.expect(bytes);
			// Measures the gap since the previous receipt, then restarts the clock at once, so the
			// next interval also covers the time spent sending this reply. Example: previous
			// receipt at 0 ms and this one at 1200 ms passes; at 800 ms the test fails with "Timer
			// value: [800]."
			checkTimer(TEST_INTERMESSAGE_DELAY);
			startTimer();
			// 2nd "submit sm response" PDU.
			bytes = simulation.hexToBytes(SUBMIT_SM_RESP_OK);
			SmppPduUtils.setSequenceNumber(bytes, sequenceNumber);
			simulation.send(bytes);
			sequenceNumber++;
			// 3rd "submit sm" PDU.
			bytes = simulation.hexToBytes(SUBMIT_SM_REQ3);
			SmppPduUtils.setSequenceNumber(bytes, sequenceNumber);
			simulation.expect(bytes);
			checkTimer(TEST_INTERMESSAGE_DELAY);
			startTimer();
			// 3rd "submit sm response" PDU.
			bytes = simulation.hexToBytes(SUBMIT_SM_RESP_OK);
			SmppPduUtils.setSequenceNumber(bytes, sequenceNumber);
			simulation.send(bytes);
			sequenceNumber++;
			// 4th "submit sm" PDU.
			bytes = simulation.hexToBytes(SUBMIT_SM_REQ4);
			SmppPduUtils.setSequenceNumber(bytes, sequenceNumber);
			simulation.expect(bytes);
			checkTimer(TEST_INTERMESSAGE_DELAY);
			startTimer();
			// 4th "submit sm response" PDU.
			bytes = simulation.hexToBytes(SUBMIT_SM_RESP_OK);
			SmppPduUtils.setSequenceNumber(bytes, sequenceNumber);
			simulation.send(bytes);
			sequenceNumber++;
			// 5th "submit sm" PDU.
			bytes = simulation.hexToBytes(SUBMIT_SM_REQ5);
			SmppPduUtils.setSequenceNumber(bytes, sequenceNumber);
			simulation.expect(bytes);
			checkTimer(TEST_INTERMESSAGE_DELAY);
			startTimer();
			// 5th "submit sm response" PDU.
			bytes = simulation.hexToBytes(SUBMIT_SM_RESP_OK);
			SmppPduUtils.setSequenceNumber(bytes, sequenceNumber);
			simulation.send(bytes);
			sequenceNumber++;
			// 6th "submit sm" PDU.
			bytes = simulation.hexToBytes(SUBMIT_SM_REQ6);
			SmppPduUtils.setSequenceNumber(bytes, sequenceNumber);
			simulation.expect(bytes);
			checkTimer(TEST_INTERMESSAGE_DELAY);
			// Last check, so five intervals are verified across the six requests.
			startTimer();
			// 6th "submit sm response" PDU.
			bytes = simulation.hexToBytes(SUBMIT_SM_RESP_OK);
			SmppPduUtils.setSequenceNumber(bytes, sequenceNumber);
			simulation.send(bytes);
			sequenceNumber++;
		}
		else if (command.equals("initiator/deliver-sm")) {
			StringBuffer sb = new StringBuffer(128);
			sb.append("Inappropriate test [").append(command);
			sb.append("] for intermessage delay simulation.");
			Assert.fail(sb.toString());
		}
		else {
			StringBuffer sb = new StringBuffer(128);
			sb.append("Unrecognized command [").append(command);
			sb.append("] for similation.");
			Assert.fail(sb.toString());
		}
		// After the six rounds this is one past the last sequence number used.
		return sequenceNumber;
	}
	
	/**
	 * Must run before each checkTimer, because checkTimer measures from the last value stored
	 * here.
	 */
	private final void startTimer() {
		timer = System.currentTimeMillis();
	}

	// Fails when less than minTimer milliseconds have passed since startTimer().
	private final void checkTimer(long minTimer) {
		long elapsed = System.currentTimeMillis() - timer;
		// The comparison is strict, so an elapsed time exactly equal to minTimer, such as 1000
		// against 1000, passes.
		if (elapsed < minTimer) {
			StringBuffer sb = new StringBuffer(128);
			sb.append("Timer verification failed. Timer value: [");
			sb.append(elapsed).append("].");
			Assert.fail(sb.toString());
		}
	}
}
