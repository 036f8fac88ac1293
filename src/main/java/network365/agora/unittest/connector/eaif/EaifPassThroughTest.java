/*
 * Checks that an MM keeps its sender, recipient, subject and text when carried over EAIF between
 * two connectors on the loopback port SIMULATION_PORT2. setUp builds a separate harness for each
 * side, with the initiator aimed at the port the responder is given. The test starts the responder
 * before the initiator and stops them in reverse order. A second copy of the message with an empty
 * subject must arrive with the empty string as its subject.
 */
package network365.agora.unittest.connector.eaif;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.extensions.mm7.MMSAddress;
import network365.agora.connector.mmsc.eaif.EaifInitiator;
import network365.agora.connector.mmsc.eaif.EaifResponder;
import network365.agora.unittest.framework.connector.ConnectorTestHarness;
import network365.agora.unittest.framework.protocol.SimulationConnector;

/**
 * An EaifInitiator posts an MM of account "mmsout" over loopback EAIF to an EaifResponder, which
 * queues it for account "mmsin". Each connector has its own harness.
 */
public class EaifPassThroughTest extends TestCase {

	private ConnectorTestHarness initiatorHarness;

	private ConnectorTestHarness responderHarness;

	public EaifPassThroughTest(String name) {
		super(name);
	}

	public static void main(String[] args) {
		TestRunner.run(new TestSuite(EaifPassThroughTest.class));
	}

	public void setUp() {
		responderHarness = new ConnectorTestHarness();
		// Only the account is added on the responder side; the messages the responder receives are
		// read back from this account by waitForMessages.
		responderHarness.addAccount("mmsin", "password");
		EaifResponder responder = new EaifResponder();
		responder.setAccountName("mmsin");
		responder.setAccountPassword("password");
		responder.setAccountQueue("inbox");
		responder.setPort(new Integer(SimulationConnector.SIMULATION_PORT2));
		responderHarness.setProtocolConnector(responder);

		initiatorHarness = new ConnectorTestHarness();
		initiatorHarness.addAccount("mmsout", "password");
		// The initiator's side also gets an inbox queue for mmsout; submitMessage puts the
		// outgoing message there, and the initiator is set to read that same queue.
		initiatorHarness.addMessageQueue("mmsout", "inbox");
		EaifInitiator initiator = new EaifInitiator();
		initiator.setAccountName("mmsout");
		initiator.setAccountPassword("password");
		initiator.setAccountQueue("inbox");
		initiator.setMmscHostname("localhost");
		// Must match the port given to the responder above.
		initiator.setMmscPort(new Integer(SimulationConnector.SIMULATION_PORT2));
		initiatorHarness.setProtocolConnector(initiator);
	}

	public void testMessagePassesThrough() throws Exception {
		Message msg = MessageFactory.createMessage();
		msg.setFromList(Collections.singletonList(new MMSAddress(0, 1, "+15550100000").toAddress()));
		msg.setToList(Collections.singletonList(new MMSAddress(0, 1, "+15550100001").toAddress()));
		msg.setString(Prop.SUBJECT, "Greeting");
		msg.setString(Prop.TEXT_CONTENT, "Hello over EAIF");

		responderHarness.startConnector();
		initiatorHarness.startConnector();
		try {
			initiatorHarness.submitMessage("mmsout", "inbox", msg);
			// The count is cumulative: the second wait below asks for 2 and reads the second
			// element.
			Message[] arrived = responderHarness.waitForMessages("mmsin", 1);
			assertEquals("Hello over EAIF", arrived[0].getString(Prop.TEXT_CONTENT));
			assertEquals("Greeting", arrived[0].getString(Prop.SUBJECT));
			List from = new ArrayList();
			List to = new ArrayList();
			arrived[0].getFromList(from);
			arrived[0].getToList(to);
			assertEquals("+15550100000", ((Address) from.get(0)).getString(Prop.ADDRESS));
			assertEquals(1, to.size());
			assertEquals("+15550100001", ((Address) to.get(0)).getString(Prop.ADDRESS));

			// An empty subject travels as a lone terminator.
			Message empty = MessageFactory.createMessage();
			// Copying the first message keeps the addresses and text equal, so the subject is the
			// only difference between the two messages.
			msg.copyTo(empty);
			empty.setString(Prop.SUBJECT, "");
			initiatorHarness.submitMessage("mmsout", "inbox", empty);
			arrived = responderHarness.waitForMessages("mmsin", 2);
			assertEquals("", arrived[1].getString(Prop.SUBJECT));
			assertEquals("Hello over EAIF", arrived[1].getString(Prop.TEXT_CONTENT));
		}
		finally {
			// Stopped in finally, in reverse start order, so both connectors stop even when an
			// assertion fails.
			initiatorHarness.stopConnector();
			responderHarness.stopConnector();
		}
	}
}
