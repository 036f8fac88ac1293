/*
 * Runs a UCPInitiator against a UcpSmsc served on its own thread on SIMULATION_PORT3, through the
 * shared ConnectorTestHarness. setUp starts the SMSC and configures the initiator with user
 * "agora" and password "secret", matching the SMSC's constructor arguments. The test submits a
 * message to queue "inbox" of "smscon"; it has one recipient and asks for handover status. It then
 * reads the status message that the initiator queues back on the same account. tearDown deletes
 * the account and closes the SMSC.
 */
package network365.agora.unittest.connector.ucp;

import java.io.IOException;
import java.util.Collections;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertySet;
import network365.agora.api.extensions.sms.SMSAddress;
import network365.agora.connector.smsc.ucp.UCPInitiator;
import network365.agora.unittest.framework.connector.ConnectorTestHarness;
import network365.agora.unittest.framework.protocol.SimulationConnector;
import network365.standin.UcpSmsc;

/**
 * A UCPInitiator logs in to the stand-in UCP SMSC on loopback and submits a queued message; the
 * handover status it queues back carries the SMSC's acknowledgement.
 */
public class UCPSubmitTest extends TestCase {

    private ConnectorTestHarness testHarness;
    private UcpSmsc smsc;
    private Thread smscThread;

    public UCPSubmitTest(String name) {
        super(name);
    }

    public static void main(String[] args) {
        TestRunner.run(new TestSuite(UCPSubmitTest.class));
    }

    public void setUp() throws Exception {
        smsc = new UcpSmsc(SimulationConnector.SIMULATION_PORT3, "agora", "secret");
        smscThread = new Thread() {
            public void run() {
                try { smsc.serve(); } catch (IOException e) { /* closed by tearDown */ }
            }
        };
        smscThread.start();

        // The harness is the shared instance; the account and its "inbox" queue are created here
        // and deleted in tearDown.
        testHarness = ConnectorTestHarness.getInstance();
        testHarness.addAccount("smscon", "password");
        testHarness.addMessageQueue("smscon", "inbox");
        UCPInitiator ucpInitiator = new UCPInitiator();
        ucpInitiator.setAccountName("smscon");
        ucpInitiator.setAccountPassword("password");
        ucpInitiator.setQueueName("inbox");
        ucpInitiator.setSMSCHost("localhost");
        ucpInitiator.setSMSCPort(new Integer(SimulationConnector.SIMULATION_PORT3));
        ucpInitiator.setSMSCUserId("agora");
        ucpInitiator.setSMSCPassword("secret");
        testHarness.setProtocolConnector(ucpInitiator);
    }

    public void tearDown() throws Exception {
        testHarness.deleteAccount("smscon");
        smsc.close();
        // join waits at most 5000 ms for the serving thread to end after close.
        smscThread.join(5000);
    }

    public void testSubmitAccepted() throws Exception {
        Message msg = MessageFactory.createMessage();
        msg.setFromList(Collections.singletonList(new SMSAddress("15550100000").toAddress()));
        msg.setToList(Collections.singletonList(new SMSAddress("15550100001").toAddress()));
        msg.setString(Prop.TEXT_CONTENT, "Hello over UCP");
        msg.setBoolean(Prop.HANDOVER_STATUS_REQUESTED, true);

        // The connector is stopped in finally, so a failed assertion does not leave it running.
        testHarness.startConnector();
        try {
            testHarness.submitMessage("smscon", "inbox", msg);
            // Waits for the first message on "smscon", which is the handover status for the
            // submitted message.
            Message[] arrived = testHarness.waitForMessages("smscon", 1);
            PropertySet[] status = arrived[0].getPropertySetArrayReadOnly(Prop.DELIVERY_STATUS_RECIPIENTS);
            assertEquals(1, status.length);
            assertEquals("15550100001", status[0].getString(Prop.ADDRESS));
            assertEquals(3, status[0].getInt(Prop.DELIVERY_STATUS));
            // The SMSC's acknowledgement gives the service centre time stamp (SCTS).
            String id = status[0].getStringArray(Prop.DELIVERY_CORRELATION_ID)[0];
            // The id is "UCP:", the sender, the recipient and twelve digits, e.g.
            // UCP:15550100000:15550100001:123456789012.
            assertTrue(id, id.matches("UCP:15550100000:15550100001:[0-9]{12}"));
        }
        finally {
            testHarness.stopConnector();
        }
    }
}
