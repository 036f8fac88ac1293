/*
 * Runs a GsmModem on SIMULATION_PORT4 in a thread of its own and points a GsmTerminalInitiator at
 * it. The test then checks that a message sent with a handover status request produces one status
 * entry, queued back to the same account. setUp starts the modem before the connector is
 * configured. tearDown deletes the account, closes the modem and waits for its thread; since the
 * harness comes from getInstance, the account is removed after each test.
 */
package network365.agora.unittest.connector.gsmterm;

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
import network365.agora.connector.gsmterm.GsmTerminalInitiator;
import network365.agora.unittest.framework.connector.ConnectorTestHarness;
import network365.agora.unittest.framework.protocol.SimulationConnector;
import network365.standin.GsmModem;

/**
 * A GsmTerminalInitiator sends a queued message through the stand-in GSM modem on loopback; the
 * handover status it queues back carries the modem's message reference.
 */
public class GsmTerminalSendTest extends TestCase {

    private ConnectorTestHarness testHarness;
    private GsmModem modem;
    private Thread modemThread;

    public GsmTerminalSendTest(String name) {
        super(name);
    }

    public static void main(String[] args) {
        TestRunner.run(new TestSuite(GsmTerminalSendTest.class));
    }

    public void setUp() throws Exception {
        modem = new GsmModem(SimulationConnector.SIMULATION_PORT4);
        // serve runs in this thread so that setUp is not held up by it; an IOException simply ends
        // the thread.
        modemThread = new Thread() {
            public void run() {
                try { modem.serve(); } catch (IOException e) { /* closed by tearDown */ }
            }
        };
        modemThread.start();

        testHarness = ConnectorTestHarness.getInstance();
        testHarness.addAccount("smscon", "password");
        testHarness.addMessageQueue("smscon", "inbox");
        GsmTerminalInitiator initiator = new GsmTerminalInitiator();
        initiator.setAccountName("smscon");
        initiator.setAccountPassword("password");
        initiator.setQueueName("inbox");
        initiator.setModemPort("localhost:" + SimulationConnector.SIMULATION_PORT4);
        testHarness.setProtocolConnector(initiator);
    }

    public void tearDown() throws Exception {
        testHarness.deleteAccount("smscon");
        modem.close();
        // The join is bounded at 5000 ms, so a serve that does not return cannot hang the test
        // run.
        modemThread.join(5000);
    }

    public void testSendThroughModem() throws Exception {
        Message msg = MessageFactory.createMessage();
        msg.setFromList(Collections.singletonList(new SMSAddress("15550100000").toAddress()));
        msg.setToList(Collections.singletonList(new SMSAddress("+15550100001").toAddress()));
        msg.setString(Prop.TEXT_CONTENT, "Hello through the modem");
        msg.setBoolean(Prop.HANDOVER_STATUS_REQUESTED, true);

        testHarness.startConnector();
        try {
            testHarness.submitMessage("smscon", "inbox", msg);
            // The status is awaited on smscon, the same account the message was submitted to, so
            // one account covers both directions.
            Message[] arrived = testHarness.waitForMessages("smscon", 1);
            PropertySet[] status = arrived[0].getPropertySetArrayReadOnly(Prop.DELIVERY_STATUS_RECIPIENTS);
            assertEquals(1, status.length);
            // The correlation ID checked next joins GSM, the sender, the recipient and the modem's
            // reference with colons, and it shows the sender exactly as it was given, without a
            // plus.
            assertEquals(3, status[0].getInt(Prop.DELIVERY_STATUS));
            // The modem answered "+CMGS: 1" to the first message it sent.
            assertEquals("GSM:15550100000:+15550100001:1",
                         status[0].getStringArray(Prop.DELIVERY_CORRELATION_ID)[0]);
        }
        finally {
            testHarness.stopConnector();
        }
    }
}
