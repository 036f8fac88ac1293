/*
 * Drives the SMPP v4 connector in transmitter mode against a simulated SMSC responder and checks
 * what it sends and what status messages it reports. Each test submits messages to the "smscon"
 * connector's "inbox" through the harness and queues the expected exchanges on the responder. It
 * then calls runSimulation, which starts the simulator and connector, blocks until the responder
 * finishes, and stops both. Results are read back as the status messages the harness holds for
 * "smscon" and as the connector's sent-message count. assertStatusMsgValid compares each status
 * message with the message that caused it.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.api.extensions.sms.SMSProp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4SmeAddress;
import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.EmptyMessage;
import network365.agora.unittest.framework.message.InvalidOriginatorMessage;
import network365.agora.unittest.framework.message.InvalidRecipientsMessage;
import network365.agora.unittest.framework.message.SimpleTextMessage;
import network365.agora.unittest.framework.message.TestMessage;
import network365.agora.unittest.framework.protocol.Simulation;

import org.apache.log4j.Category;

public class SmppV4InitiatorTransmitterTest extends SmppV4InitiatorTestCase {
	/**
	 * Shared by all tests; each test logs its own name at info level so runs can be told apart in
	 * the log.
	 */
	private static final Category log = Category.getInstance(SmppV4InitiatorTransmitterTest.class);
	
	/**
	 * Replaced in every setUp, so queued messages never carry over between tests; runSimulation
	 * blocks on this instance's waitUntilComplete.
	 */
	private SimulatedSmppResponder simulatedResponder;

	/**
	 * Runs the test.
	 *
	 * @param args command line parameters (not used)
	 */
	public static void main(String[] args) {
		// Runs the whole suite in the text runner and prints results to the console.
		TestRunner.run(suite());
	}


	/**
	 * Returns a test suite
	 *
	 * @return the test suite
	 */
	public static Test suite() {
		// Built by reflection, so every public method whose name starts with "test" becomes one
		// test case.
		return new TestSuite(SmppV4InitiatorTransmitterTest.class);
	}


	/**
	 * Creates the test.
	 *
	 * @param name name of test
	 */
	public SmppV4InitiatorTransmitterTest(String name) {
		super(name);
	}


	/**
	 * Sets up test data. The simulation is also added to the simulator here.
	 */
	public void setUp() {
		// The simulator and connector used below are inherited fields, so the base setup runs
		// first.
		super.setUp();

		simulatedResponder = new SimulatedSmppV4Responder();
		// Registered before any test calls runSimulation, so the responder is part of the
		// simulator when it starts.
		simulator.addSimulation(simulatedResponder);
		
		// Applied before any test starts the connector; tests may override other connector
		// settings afterwards, but not this mode.
		connector.setSMSCMode(new Integer(1)); // Transmitter mode.
	}


	public void testNoMessage() {
		log.info(getClass().getName() + ".testNoMessage()");
		
		runSimulation();
		
		// Everything is OK if no exception is thrown.
	}
	
	
	public void testBadMessages() {
		log.info(getClass().getName() + ".testBadMessages()");
		
		// reset() is called before each message built from this factory, so each message starts
		// from the factory's reset state.
		AddressFactory fact = new PdcSmsAddressFactory();
		
		// These messages are expected to be rejected before being sent to the SMSC.
		TestMessage msg = new EmptyMessage();
		harness.submitMessage("smscon", "inbox", msg.asMessage());
		
		fact.reset();
		TestMessage msg2 = new InvalidOriginatorMessage(fact);
		harness.submitMessage("smscon", "inbox", msg2.asMessage());
		
		fact.reset();
		TestMessage msg3 = new InvalidRecipientsMessage(fact);
		harness.submitMessage("smscon", "inbox", msg3.asMessage());
		
		// The only valid message here and the only one queued on the responder, so it is the only
		// exchange the responder expects.
		TestMessage msg4 = new SmppV4TextMessage((byte) 1, "ASCII");
		harness.submitMessage("smscon", "inbox", msg4.asMessage());
		
		simulatedResponder.queueMessage(msg4);
		
		runSimulation();
		
		Message[] msgs = harness.getAllMessages("smscon");
		// The empty message and msg4 yield no status message; msg2 and msg3 yield one each,
		// expected in submission order at index 0 and 1.
		assertEquals("Incorrect number of messages submitted", 2, msgs.length);
		assertStatusMsgValid(msg2.asMessage(), new SmppV4SmeAddress[] {new SmppV4SmeAddress(9, 0, "09098179670")}, 2, msgs[0]);
		// Five recipient entries, each expected with status 2 and checked by position, including
		// one with an empty address and one with a 65-character address.
		assertStatusMsgValid(msg3.asMessage(), new SmppV4SmeAddress[] {
				new SmppV4SmeAddress(1, 59, "09098179770"),
				new SmppV4SmeAddress(2, 59, "09098179771"),
				new SmppV4SmeAddress(27, 1, "09098179772"),
				new SmppV4SmeAddress(1, 1, ""),
				new SmppV4SmeAddress(1, 1, "12345678911234567892123456789312345678941234567895123456789612345")},
				2, msgs[1]);
		
		// Only msg4 counts as sent; the rejected messages never add to the count.
		assertEquals("Incorrect count of messages sent. ", 1, connector.getCountOfMessagesSent().intValue());
	}
	
	
	public void testInvalidLengthTextMessage() {
		log.info(getClass().getName() + ".testInvalidLengthTextMessage()");
		
		AddressFactory fact = new PdcSmsAddressFactory();
		
		fact.reset();
		// The subclass replaces the simulated exchange with a one-second pause and returns
		// nextSequence + 1 without answering anything.
		TestMessage msg = new SimpleTextMessage(fact, 4097) {
			public int simulate(Simulation simulation, String cmdId, int nextSequence) {
				try {
					Thread.sleep(1000);		// Keep the connector occupied long enough to complete test.
				} catch (InterruptedException ignore) {
				}
				return nextSequence + 1;
			}
		};
		harness.submitMessage("smscon", "inbox", msg.asMessage());
		
		simulatedResponder.queueMessage(msg);
		
		runSimulation();
		
		Message[] msgs = harness.getAllMessages("smscon");
		
		assertEquals("Incorrect number of status messages. ", 1, msgs.length);
		// The message is refused with a single status message, status 6, for the one originator
		// address.
		assertStatusMsgValid(msg.asMessage(), new SmppV4SmeAddress[] {new SmppV4SmeAddress(9, 0, "09098179670")}, 6, msgs[0]);
		
		// Zero sent confirms the message never passed to the SMSC.
		assertEquals("Incorrect count of messages sent. ", 0, connector.getCountOfMessagesSent().intValue());
	}
	
	
	public void testDefaultOriginatorMessage() {
		log.info(getClass().getName() + ".testDefaultOriginatorMessage()");
		
		TestMessage msg = new SmppV4DefaultOriginatorMessage();
		harness.submitMessage("smscon", "inbox", msg.asMessage());
		
		simulatedResponder.queueMessage(msg);
		
		runSimulation();
		
		assertEquals("Incorrect count of messages sent. ", 1, connector.getCountOfMessagesSent().intValue());
	}
	
	
	public void testGsm7BitTextMessage() {
		log.info(getClass().getName() + ".testGsm7BitTextMessage()");
		
		// An empty default charset is paired with data coding byte 0 and an empty charset name in
		// the message.
		connector.setDefaultSMSCCharset("");
		TestMessage msg = new SmppV4TextMessage((byte) 0, "");
		harness.submitMessage("smscon", "inbox", msg.asMessage());
		
		simulatedResponder.queueMessage(msg);
		
		runSimulation();
		
		assertEquals("Incorrect count of messages sent. ", 1, connector.getCountOfMessagesSent().intValue());
	}
	
	
	public void testIA5ASCIITextMessage() {
		log.info(getClass().getName() + ".testIA5ASCIITextMessage()");
		
		TestMessage msg = new SmppV4TextMessage((byte) 1, "ASCII");
		harness.submitMessage("smscon", "inbox", msg.asMessage());
		
		simulatedResponder.queueMessage(msg);
		
		runSimulation();
		
		assertEquals("Incorrect count of messages sent. ", 1, connector.getCountOfMessagesSent().intValue());
	}
	
	
	public void testJapaneseJISMessage() {
		log.info(getClass().getName() + ".testJapaneseJISMessage()");
		
		TestMessage msg = new SmppV4JISMessage(0);
		harness.submitMessage("smscon", "inbox", msg.asMessage());
		
		simulatedResponder.queueMessage(msg);
		
		runSimulation();
		
		assertEquals("Incorrect count of messages sent. ", 1, connector.getCountOfMessagesSent().intValue());
	}
	
	
	public void testJapaneseShiftJISMessage() {
		log.info(getClass().getName() + ".testJapaneseShiftJISMessage()");
		
		// Set before submitting so the connector already has this secondary charset when the JIS
		// message built with 1 is handled.
		connector.setSecondarySMSCCharset("SHIFT_JIS");
		TestMessage msg = new SmppV4JISMessage(1);
		harness.submitMessage("smscon", "inbox", msg.asMessage());
		
		simulatedResponder.queueMessage(msg);
		
		runSimulation();
		
		assertEquals("Incorrect count of messages sent. ", 1, connector.getCountOfMessagesSent().intValue());
	}
	
	
	public void testJapaneseUCS2Message() {
		log.info(getClass().getName() + ".testJapaneseUCS2Message()");
		
		// Same pattern as the Shift_JIS test, with UTF-16BE as the secondary charset and the JIS
		// message built with 2.
		connector.setSecondarySMSCCharset("UTF-16BE");
		TestMessage msg = new SmppV4JISMessage(2);
		harness.submitMessage("smscon", "inbox", msg.asMessage());
		
		simulatedResponder.queueMessage(msg);
		
		runSimulation();
		
		assertEquals("Incorrect count of messages sent. ", 1, connector.getCountOfMessagesSent().intValue());
	}
	
	
	public void testThrottlingRetry() {
		log.info(getClass().getName() + ".testThrottlingRetry()");
		
		// Listing "58" as transient lets the throttled submission be retried; a retry interval of
		// 2 keeps the run short, and the test expects exactly one send to count.
		connector.setTransientSmppErrorCodes("58");
		connector.setRetryInterval(new Integer(2));	// Short retry interval.
		TestMessage msg = new SmppV4ThrottlingTestMessage(true);
		harness.submitMessage("smscon", "inbox", msg.asMessage());
		
		simulatedResponder.queueMessage(msg);
		
		runSimulation();
		
		assertEquals("Incorrect count of messages sent. ", 1, connector.getCountOfMessagesSent().intValue());
	}
	

	public void testThrottlingNDR() {
		log.info(getClass().getName() + ".testThrottlingNDR()");
		
		// With an empty transient list, the same throttling case is not retried and ends as a
		// status 6 report with nothing sent.
		connector.setTransientSmppErrorCodes("");
		SmppV4ThrottlingTestMessage msg = new SmppV4ThrottlingTestMessage(false);
		harness.submitMessage("smscon", "inbox", msg.asMessage());
		
		simulatedResponder.queueMessage(msg);
		
		runSimulation();
		
		Message[] msgs = harness.getAllMessages("smscon");
		assertEquals("Incorrect number of messages submitted", 1, msgs.length);
		assertStatusMsgValid(msg.asMessage(), new SmppV4SmeAddress[] {new SmppV4SmeAddress(9, 0, "09098179670")}, 6, msgs[0]);
		
		assertEquals("Incorrect count of messages sent. ", 0, connector.getCountOfMessagesSent().intValue());
	}
	

	public void testDeliveryStatusRecipientsMessage() {
		log.info(getClass().getName() + ".testDeliveryStatusRecipientsMessage()");
		
		SmppV4DeliveryStatusRecipientsMessage msg = new SmppV4DeliveryStatusRecipientsMessage();
		harness.submitMessage("smscon", "inbox", msg.asMessage());
		
		simulatedResponder.queueMessage(msg);
		
		runSimulation();
		
		Message[] msgs = harness.getAllMessages("smscon");
		// No status messages are expected here, yet two sends are counted.
		assertEquals("Incorrect number of status messages. ", 0, msgs.length);
		
		assertEquals("Incorrect count of messages sent. ", 2, connector.getCountOfMessagesSent().intValue());
	}
	
	
	public void testHandoverStatusMessage() {
		log.info(getClass().getName() + ".testHandoverStatusMessage()");
		
		SmppV4HandoverStatusMessage msg = new SmppV4HandoverStatusMessage();
		harness.submitMessage("smscon", "inbox", msg.asMessage());
		
		simulatedResponder.queueMessage(msg);
		
		runSimulation();
		
		Message[] msgs = harness.getAllMessages("smscon");
		assertEquals("Incorrect number of messages submitted", 1, msgs.length);
		// One status message covers three recipient entries, each expected with status 3.
		assertStatusMsgValid(msg.asMessage(), new SmppV4SmeAddress[] {
				new SmppV4SmeAddress(9, 0, "09098179670"),
				new SmppV4SmeAddress(9, 0, "09098179671"),
				new SmppV4SmeAddress(9, 0, "09098179672")},
				3, msgs[0]);
		
		assertEquals("Incorrect count of messages sent. ", 1, connector.getCountOfMessagesSent().intValue());
	}
	
	
	public void testRejectedRecipients() {
		log.info(getClass().getName() + ".testRejectedRecipients()");
		
		SmppV4RejectedMessage msg = new SmppV4RejectedMessage();
		harness.submitMessage("smscon", "inbox", msg.asMessage());
		
		simulatedResponder.queueMessage(msg);
		
		runSimulation();
		
		Message[] msgs = harness.getAllMessages("smscon");
		assertEquals("Incorrect number of messages submitted", 1, msgs.length);
		// Even though a recipient is reported with status 6, the connector still counts one
		// message as sent.
		assertStatusMsgValid(msg.asMessage(), new SmppV4SmeAddress[] {new SmppV4SmeAddress(9, 0, "09098179670")}, 6, msgs[0]);
		
		assertEquals("Incorrect count of messages sent. ", 1, connector.getCountOfMessagesSent().intValue());
	}
	
	
	public void testRejectedMessage() {
		log.info(getClass().getName() + ".testRejectedMessage()");
		
		SmppV4FailedTextMessage msg = new SmppV4FailedTextMessage((byte) 1, "ASCII");
		harness.submitMessage("smscon", "inbox", msg.asMessage());
		
		simulatedResponder.queueMessage(msg);
		
		runSimulation();
		
		Message[] msgs = harness.getAllMessages("smscon");
		assertEquals("Incorrect number of messages submitted", 1, msgs.length);
		// Unlike the other rejection tests, the sent count is not checked here.
		assertStatusMsgValid(msg.asMessage(), new SmppV4SmeAddress[] {new SmppV4SmeAddress(9, 0, "09098179670")}, 6, msgs[0]);
	}

		
	/**
	 * Runs the simulation. Starts the simulated server and connector, waits until
	 * the responder has completed, then stops both.
	 */
	private void runSimulation() {
		// The simulator starts first so the simulated server is running before the connector
		// starts; shutdown runs in the reverse order.
		simulator.start();

		harness.startConnector();

		// Blocks until the responder has handled what was queued, so tests must submit and queue
		// before calling this method.
		simulatedResponder.waitUntilComplete();

		harness.stopConnector();

		simulator.stop();
	}
	
	
	/**
	 * Checks statusMsg against the original msg: content type "message/delivery-status", an
	 * optional message-level DELIVERY_STATUS that must equal 2, a TO list matching the original
	 * FROM list, and DELIVERY_STATUS_RECIPIENTS matching relatedRecipients with expectedStatus.
	 */
	private void assertStatusMsgValid(Message msg, SmppV4SmeAddress[] relatedRecipients, int expectedStatus, Message statusMsg) {
		try {
			if (!msg.containsProperty(Prop.FROM))
				Assert.fail("Missing FROM in original message.");
			if (!msg.containsProperty(Prop.TO))
				Assert.fail("Missing TO in original message.");
				
			// Same set of addresses in TO as in FROM in the original message!
			if (!statusMsg.containsProperty(Prop.TO))
				Assert.fail("Missing TO in status message.");
			if (!statusMsg.containsProperty(Prop.DELIVERY_STATUS_RECIPIENTS))
				Assert.fail("Missing DELIVERY_STATUS_RECIPIENTS in status message.");
			if (!statusMsg.containsProperty(Prop.CONTENT_TYPE))
				Assert.fail("Missing CONTENT_TYPE in status message.");
			Assert.assertEquals("Incorrect content type instatus message. ", "message/delivery-status", statusMsg.getString(Prop.CONTENT_TYPE));
			
			// DELIVERY_STATUS at message level is optional; it is compared only when present.
			if (statusMsg.containsProperty(Prop.DELIVERY_STATUS))
				Assert.assertEquals("Incorrect delivery status in message. ", 2, statusMsg.getInt(Prop.DELIVERY_STATUS));

			PropertySet[] fromList = msg.getPropertySetArrayReadOnly(Prop.FROM);
			PropertySet[] toList = statusMsg.getPropertySetArrayReadOnly(Prop.TO);
			Assert.assertEquals("Status message TO list length is incorrect. ", fromList.length, toList.length);
			// Compared by index, so the order of addresses matters as well as their type and
			// value; for example, a single FROM entry needs exactly one TO entry at position 0
			// with the same ADDRESS_TYPE and ADDRESS.
			for (int i = 0; i < fromList.length; i++) {
				Assert.assertEquals("Incorrect address type in ststus message TO list. ", fromList[i].getString(Prop.ADDRESS_TYPE), toList[i].getString(Prop.ADDRESS_TYPE));
				Assert.assertEquals("Incorrect address in ststus message TO list. ", fromList[i].getString(Prop.ADDRESS), toList[i].getString(Prop.ADDRESS));
			}
			
			PropertySet[] recipList = statusMsg.getPropertySetArrayReadOnly(Prop.DELIVERY_STATUS_RECIPIENTS);
			Assert.assertEquals("DELIVERY_STATUS_RECIPIENTS list length is incorrect. ", relatedRecipients.length, recipList.length);
			// Each entry must carry DELIVERY_STATUS equal to expectedStatus and the ADDRESS,
			// SMS_TON and SMS_NPI of the entry at the same index in relatedRecipients.
			for (int i = 0; i < recipList.length; i++) {
				PropertySet ps = recipList[i];
				if (!ps.containsProperty(Prop.DELIVERY_STATUS))
					Assert.fail("Status recipient missing DELIVERY_STATUS.");
				Assert.assertEquals("Status recipient has incorrect DELIVERY_STATUS. ", expectedStatus, ps.getInt(Prop.DELIVERY_STATUS));
				Assert.assertEquals("Status recipient has incorrect ADDRESS. ", relatedRecipients[i].getAddress(), ps.getString(Prop.ADDRESS));
				Assert.assertEquals("Status recipient has incorrect SMS_TON. ", relatedRecipients[i].getTon(), ps.getInt(SMSProp.SMS_TON));
				Assert.assertEquals("Status recipient has incorrect SMS_NPI. ", relatedRecipients[i].getNpi(), ps.getInt(SMSProp.SMS_NPI));
			}
		} catch (PropertyNotFoundException ignored) {
			// Any property missing while reading either message becomes a test failure that
			// includes the exception text, not an error.
			Assert.fail(new StringBuffer(128).append("Unexpected PropertyNotFoundException thrown. ").append(ignored.toString()).toString());
		} 
	}
}
