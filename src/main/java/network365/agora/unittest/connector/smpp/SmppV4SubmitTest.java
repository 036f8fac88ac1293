/*
 * Runs SMPPV4Initiator connectors against an SmppV4Smsc served on its own thread, through the
 * shared ConnectorTestHarness. setUp starts the SMSC and creates the accounts, and tearDown
 * deletes them and closes the SMSC, so each test begins with fresh accounts. In
 * testSubmitAndDeliver the transmitter, installed as the harness's connector, takes the message
 * from queue "inbox" of "smscon" and queues the handover status back there. A receiver bound for
 * "smsrcv" queues what the SMSC sends it: the receipts, then a message delivered on demand.
 * testWrongPasswordRefused captures the initiator's log output to check the bind refusal.
 */
package network365.agora.unittest.connector.smpp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Category;
import org.apache.log4j.spi.LoggingEvent;

import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertySet;
import network365.agora.api.extensions.sms.SMSAddress;
import network365.agora.connector.smsc.smpp.SMPPInitiator;
import network365.agora.connector.smsc.smpp.SMPPV4Initiator;
import network365.agora.unittest.framework.connector.ConnectorTestHarness;
import network365.agora.unittest.framework.protocol.SimulationConnector;
import network365.standin.SmppV4Smsc;

/**
 * SMPPV4Initiators on the stand-in V4 SMSC over loopback: a transmitter submits a queued message to
 * two recipients and the handover status carries the SMSC's message id; a receiver gets the
 * receipts and a delivered message; a wrong password is refused.
 */
public class SmppV4SubmitTest extends TestCase {

    /**
     * The SMSC listens on this port, and initiator() points every initiator at it.
     */
    private static final int PORT = SimulationConnector.SIMULATION_PORT4;

    private ConnectorTestHarness testHarness;
    private SmppV4Smsc smsc;
    private Thread smscThread;

    public SmppV4SubmitTest(String name) {
        super(name);
    }

    public static void main(String[] args) {
        TestRunner.run(new TestSuite(SmppV4SubmitTest.class));
    }

    /**
     * serve() blocks, so the SMSC runs on its own thread, started before any connector tries to
     * bind. "smscon" gets the "inbox" queue that the transmitter reads.
     */
    public void setUp() throws Exception {
        smsc = new SmppV4Smsc(PORT, "agora", "secret");
        smscThread = new Thread() {
            public void run() {
                try { smsc.serve(); } catch (IOException e) { /* closed by tearDown */ }
            }
        };
        smscThread.start();

        testHarness = ConnectorTestHarness.getInstance();
        testHarness.addAccount("smscon", "password");
        testHarness.addMessageQueue("smscon", "inbox");
        testHarness.addAccount("smsrcv", "password");
    }

    /**
     * The accounts are deleted before the SMSC is closed. join waits at most 5000 ms for the
     * serving thread, so a serve loop that does not end cannot hang tearDown.
     */
    public void tearDown() throws Exception {
        testHarness.deleteAccount("smscon");
        testHarness.deleteAccount("smsrcv");
        smsc.close();
        smscThread.join(5000);
    }

    /**
     * Every initiator binds to localhost:PORT with system id "agora" and reads queue "inbox" with
     * account password "password". Only the account, the mode and the SMPP password vary, which
     * lets testWrongPasswordRefused pass "wrong" where the SMSC expects "secret".
     */
    private static SMPPV4Initiator initiator(String account, int mode, String password) {
        SMPPV4Initiator initiator = new SMPPV4Initiator();
        initiator.setAccountName(account);
        initiator.setAccountPassword("password");
        initiator.setQueueName("inbox");
        initiator.setSMSCHost("localhost");
        initiator.setSMSCPort(new Integer(PORT));
        initiator.setSMSCMode(new Integer(mode));
        initiator.setSMSCSystemId("agora");
        initiator.setSMSCPassword(password);
        return initiator;
    }

    /**
     * The message goes from 15550100000 to two recipients and asks for both handover and delivery
     * status. The handover status therefore has one entry per recipient, and the receiver later
     * gets a receipt per recipient.
     */
    public void testSubmitAndDeliver() throws Exception {
        Message msg = MessageFactory.createMessage();
        msg.setFromList(Collections.singletonList(new SMSAddress("15550100000").toAddress()));
        msg.setToList(Arrays.asList(new Object[] {new SMSAddress("15550100001").toAddress(),
                                                  new SMSAddress("15550100002").toAddress()}));
        msg.setString(Prop.CONTENT_TYPE, "text/plain");
        msg.setString(Prop.TEXT_CONTENT, "Hello over SMPP V4");
        msg.setBoolean(Prop.HANDOVER_STATUS_REQUESTED, true);
        msg.setBoolean(Prop.DELIVERY_STATUS_REQUESTED, true);

        // The receiver is started directly, with the harness as its service context, because the
        // harness holds only one protocol connector, here the transmitter.
        SMPPV4Initiator receiver = initiator("smsrcv", SMPPInitiator.MODE_RECEIVER, "secret");
        receiver.setServiceContext(testHarness);
        testHarness.setProtocolConnector(initiator("smscon", SMPPInitiator.MODE_TRANSMITTER,
                                                   "secret"));
        // The nested finally blocks stop the connectors in the reverse order of starting, so the
        // receiver is stopped even if startConnector or a check fails.
        receiver.start();
        try {
            testHarness.startConnector();
            try {
                submitAndDeliver(receiver, msg);
            }
            finally {
                testHarness.stopConnector();
            }
        }
        finally {
            receiver.stop();
        }
    }

    /**
     * Precondition: the receiver is already bound, which the first assertion checks through its
     * connection status text.
     */
    private void submitAndDeliver(SMPPV4Initiator receiver, Message msg) throws Exception {
        assertEquals("Bound to localhost:" + PORT + ".", receiver.getSMPPConnectionStatus());
        testHarness.submitMessage("smscon", "inbox", msg);
        // The first message queued back on "smscon" is the handover status, with one property set
        // per recipient.
        PropertySet[] status = testHarness.waitForMessages("smscon", 1)[0]
            .getPropertySetArrayReadOnly(Prop.DELIVERY_STATUS_RECIPIENTS);
        assertEquals(2, status.length);
        String messageId = null;
        for (int i = 0; i < 2; i++) {
            assertEquals(3, status[i].getInt(Prop.DELIVERY_STATUS));
            String id = status[i].getStringArray(Prop.DELIVERY_CORRELATION_ID)[0];
            // Entry i must name recipient i+1, so entry 0 must match, for example,
            // SMPP:15550100000:15550100001:12345678. The eight digits after the last colon are the
            // SMSC's message id; the loop keeps the one from the second entry.
            assertTrue(id, id.matches("SMPP:15550100000:1555010000" + (i + 1) + ":[0-9]{8}"));
            messageId = id.substring(id.lastIndexOf(':') + 1);
        }

        // A receipt for each recipient, then the message delivered.
        Message[] received = testHarness.waitForMessages("smsrcv", 2);
        // Both receipts must carry the message id taken from the second status entry.
        for (int i = 0; i < 2; i++) {
            assertEquals(messageId, received[i].getStringArray(Prop.DELIVERY_CORRELATION_ID)[0]);
        }
        // deliver makes the SMSC send a message from 15550100009 to 15550100000. A count of 3 then
        // waits past the two receipts, and [2] picks this third message.
        smsc.deliver("15550100009", "15550100000", "Hello back");
        Message delivered = testHarness.waitForMessages("smsrcv", 3)[2];
        assertEquals("Hello back", delivered.getString(Prop.TEXT_CONTENT));
        PropertySet from = delivered.getPropertySetArrayReadOnly(Prop.FROM)[0];
        assertEquals("15550100009", from.getString(Prop.ADDRESS));
    }

    /**
     * The appender collects the rendered text of each event logged on the SMPPV4Initiator
     * category. It is added before startConnector so the bind attempt is captured, and removed in
     * finally so the list stops growing after the test.
     */
    public void testWrongPasswordRefused() throws Exception {
        final List logged = new ArrayList();
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                logged.add(event.getRenderedMessage());
            }
            public void close() { }
            public boolean requiresLayout() { return false; }
        };
        Category log = Category.getInstance(SMPPV4Initiator.class.getName());
        SMPPV4Initiator initiator = initiator("smscon", SMPPInitiator.MODE_TRANSMITTER, "wrong");
        testHarness.setProtocolConnector(initiator);
        log.addAppender(appender);
        testHarness.startConnector();
        try {
            // Once startConnector returns, the refused bind leaves the initiator disconnected.
            // logged.toString() is also the assertion message, so a failure shows everything
            // captured.
            assertEquals("Disconnected.", initiator.getSMPPConnectionStatus());
            assertTrue(logged.toString(),
                       logged.toString().indexOf("refuses the bind with status 0xe") >= 0);
        }
        finally {
            testHarness.stopConnector();
            log.removeAppender(appender);
        }
    }
}
