/*
 * Sends one message from an SMTPInitiator to an SMTPResponder over loopback; each connector runs
 * under its own ConnectorTestHarness, created with new rather than shared. setUp sets up the
 * responder to listen on SIMULATION_PORT1 for account "smtpin". It sets up the initiator to read
 * queue "inbox" of "smtpout" and connect to localhost on that same port. The test starts the
 * responder before the initiator and submits to the initiator's queue. It then waits on the
 * responder's account and checks the text, subject, sender and single recipient.
 */
package network365.agora.unittest.connector.smtp;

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
import network365.agora.api.extensions.smtp.SMTPAddress;
import network365.agora.connector.smtp.SMTPInitiator;
import network365.agora.connector.smtp.SMTPResponder;
import network365.agora.unittest.framework.connector.ConnectorTestHarness;
import network365.agora.unittest.framework.protocol.SimulationConnector;

/**
 * An SMTPInitiator sends a text message of account "smtpout" over loopback SMTP to an
 * SMTPResponder, which queues it for account "smtpin". Each connector has its own harness.
 */
public class SMTPPassThroughTest extends TestCase {

    private ConnectorTestHarness initiatorHarness;
    private ConnectorTestHarness responderHarness;

    public SMTPPassThroughTest(String name) {
        super(name);
    }

    public static void main(String[] args) {
        TestRunner.run(new TestSuite(SMTPPassThroughTest.class));
    }

    public void setUp() {
        // The responder has only an account and a port; it queues what arrives for "smtpin", whose
        // harness has no queue created here.
        responderHarness = new ConnectorTestHarness();
        responderHarness.addAccount("smtpin", "password");
        SMTPResponder responder = new SMTPResponder();
        responder.setAccountName("smtpin");
        responder.setAccountPassword("password");
        responder.setPort(new Integer(SimulationConnector.SIMULATION_PORT1));
        responderHarness.setProtocolConnector(responder);

        // The initiator's harness is separate, so submitting to "smtpout" and waiting on "smtpin"
        // go through different harnesses.
        initiatorHarness = new ConnectorTestHarness();
        initiatorHarness.addAccount("smtpout", "password");
        initiatorHarness.addMessageQueue("smtpout", "inbox");
        SMTPInitiator initiator = new SMTPInitiator();
        initiator.setAccountName("smtpout");
        initiator.setAccountPassword("password");
        initiator.setQueueName("inbox");
        initiator.setDefaultFrom("");
        initiator.setHostName("localhost");
        initiator.setPort(new Integer(SimulationConnector.SIMULATION_PORT1));
        initiatorHarness.setProtocolConnector(initiator);
    }

    public void testTextMessagePassesThrough() throws Exception {
        Message msg = MessageFactory.createMessage();
        msg.setFromList(Collections.singletonList(new SMTPAddress("alice@example.com", null).toAddress()));
        msg.setToList(Collections.singletonList(new SMTPAddress("bob@example.org", null).toAddress()));
        msg.setString(Prop.SUBJECT, "Greeting");
        msg.setString(Prop.TEXT_CONTENT, "Hello over SMTP");

        // The responder is started first, so its port is open before the initiator can send.
        responderHarness.startConnector();
        initiatorHarness.startConnector();
        try {
            // The message is submitted to the initiator's harness but read back from the
            // responder's, so it must cross the SMTP connection.
            initiatorHarness.submitMessage("smtpout", "inbox", msg);
            Message[] arrived = responderHarness.waitForMessages("smtpin", 1);
            // SMTP ends the mail body with a line break.
            assertEquals("Hello over SMTP", arrived[0].getString(Prop.TEXT_CONTENT).trim());
            assertEquals("Greeting", arrived[0].getString(Prop.SUBJECT));
            List from = new ArrayList();
            List to = new ArrayList();
            // getFromList and getToList fill the lists passed in. Only the first sender is
            // checked, while the recipient list must hold exactly one entry.
            arrived[0].getFromList(from);
            arrived[0].getToList(to);
            assertEquals("alice@example.com", ((Address) from.get(0)).getString(Prop.ADDRESS));
            assertEquals(1, to.size());
            assertEquals("bob@example.org", ((Address) to.get(0)).getString(Prop.ADDRESS));
        }
        finally {
            // The connectors are stopped in the reverse order of starting, in finally, so neither
            // is left running when an assertion fails.
            initiatorHarness.stopConnector();
            responderHarness.stopConnector();
        }
    }
}
