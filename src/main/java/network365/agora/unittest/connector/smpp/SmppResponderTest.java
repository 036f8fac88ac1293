/*
 * Runs SMPPResponder through end-to-end JUnit cases against a scripted SMPP peer. Each test adds a
 * simulation to the inherited simulator and either queues test messages on that simulation or
 * submits a message into the harness inbox. It then starts the connector, starts the simulator,
 * waits for the simulation to complete, and stops both in that order. Tests that feed messages in
 * through the simulation then read the account's message history and check its length and each
 * entry against the test message that produced it. The pending-delivery tests share
 * runPendingDelivery, which differs only in how its simulation is primed.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Message;
import network365.agora.unittest.framework.message.SmsAddressFactory;
import network365.agora.unittest.framework.message.TestMessage;

import org.apache.log4j.Category;

public class SmppResponderTest extends SmppResponderTestCase {
    private static final Category log = Category.getInstance(SmppResponderTest.class);

    /**
     * A new instance is made in every setUp. Tests reset it before building each message, so no
     * message depends on what an earlier one drew from it.
     */
    private SmsAddressFactory smsAddressFactory;

    public SmppResponderTest(String name) {
        super(name);
    }

    public static void main(String[] args) {
        TestRunner.run(new TestSuite(SmppResponderTest.class));
    }
    
    public void setUp() {
        super.setUp();
        // This must follow super.setUp(), because that is where connector is created. Before that
        // point the field is null, or still holds the previous test's connector until tearDown
        // clears it.
        connector.setSessionMax(new Integer(1));
        smsAddressFactory = new SmsAddressFactory();
    }

    public void testNoMessages() {
        log.info(getClass().getName() + ".testNoMessages()");
        SimulatedSmppInitiator smppInitiator = new SimulatedSmppInitiator();
        simulator.addSimulation(smppInitiator);

        // The connector is configured with the same PORT the simulator was built for, and is
        // started first. The stops run only after waitUntilComplete returns.
        harness.startConnector();
        simulator.start();
        smppInitiator.waitUntilComplete();
        harness.stopConnector();
        simulator.stop();
    }

    public void testShortTextMessage() {
        log.info(getClass().getName() + ".testShortTextMessage()");
        SimulatedSmppInitiator smppInitiator = new SimulatedSmppInitiator();
        simulator.addSimulation(smppInitiator);
        // reset is called before every message is constructed, so each message starts from a
        // freshly reset factory instead of continuing where the previous one left off.
        smsAddressFactory.reset();
        SmppSimpleTextMessage simpleTextMessage = new SmppSimpleTextMessage(smsAddressFactory);
        smppInitiator.queueMessage(simpleTextMessage);
        smsAddressFactory.reset();
        SmppExtendedTextMessage extendedTextMessage = new SmppExtendedTextMessage(smsAddressFactory);
        smppInitiator.queueMessage(extendedTextMessage);
        smsAddressFactory.reset();
        SmppUcs2TextMessage ucs2TextMessage = new SmppUcs2TextMessage(smsAddressFactory);
        smppInitiator.queueMessage(ucs2TextMessage);

        harness.startConnector();
        simulator.start();
        smppInitiator.waitUntilComplete();
        harness.stopConnector();
        simulator.stop();

        // The count is asserted first, so a short history fails with this message before any index
        // is read. Indexes 0, 1 and 2 are matched to the simple, extended and UCS2 messages in the
        // order they were queued.
        Message[] history = harness.getAllMessages(ACCOUNT_NAME);
        assertEquals("Incorrect number of messages submitted", 3, history.length);
        simpleTextMessage.compareTo(history[0]);
        extendedTextMessage.compareTo(history[1]);        
        ucs2TextMessage.compareTo(history[2]);        
    }

    public void testPriorityMessages() {
        log.info(getClass().getName() + ".testPriorityMessages()");
        SimulatedSmppInitiator smppInitiator = new SimulatedSmppInitiator();
        simulator.addSimulation(smppInitiator);
        smsAddressFactory.reset();
        TestMessage lowPriorityMessage = new SmppLowPriorityMessage(smsAddressFactory);
        smppInitiator.queueMessage(lowPriorityMessage);
        smsAddressFactory.reset();
        TestMessage normalPriorityMessage = new SmppNormalPriorityMessage(smsAddressFactory);
        smppInitiator.queueMessage(normalPriorityMessage);
        smsAddressFactory.reset();
        TestMessage highPriorityMessage = new SmppHighPriorityMessage(smsAddressFactory);
        smppInitiator.queueMessage(highPriorityMessage);

        harness.startConnector();
        simulator.start();
        smppInitiator.waitUntilComplete();
        harness.stopConnector();
        simulator.stop();

        // History entries are matched to the messages in queue order (low, normal, high), not in
        // priority order.
        Message[] history = harness.getAllMessages(ACCOUNT_NAME);
        assertEquals("Incorrect number of messages submitted", 3, history.length);
        lowPriorityMessage.compareTo(history[0]);
        normalPriorityMessage.compareTo(history[1]);
        highPriorityMessage.compareTo(history[2]);
    }

    public void testQOSMessages() {
        log.info(getClass().getName() + ".testQOSMessages()");
        SimulatedSmppInitiator smppInitiator = new SimulatedSmppInitiator();
        simulator.addSimulation(smppInitiator);
        smsAddressFactory.reset();
        TestMessage lowQOSMessage = new SmppLowQOSMessage(smsAddressFactory);
        smppInitiator.queueMessage(lowQOSMessage);
        smsAddressFactory.reset();
        TestMessage normalQOSMessage = new SmppNormalQOSMessage(smsAddressFactory);
        smppInitiator.queueMessage(normalQOSMessage);
        smsAddressFactory.reset();
        TestMessage highQOSMessage = new SmppHighQOSMessage(smsAddressFactory);
        smppInitiator.queueMessage(highQOSMessage);

        harness.startConnector();
        simulator.start();
        smppInitiator.waitUntilComplete();
        harness.stopConnector();
        simulator.stop();

        // As with priority, entries are matched to the low, normal and high messages in the order
        // they were queued.
        Message[] history = harness.getAllMessages(ACCOUNT_NAME);
        assertEquals("Incorrect number of messages submitted", 3, history.length);
        lowQOSMessage.compareTo(history[0]);
        normalQOSMessage.compareTo(history[1]);
        highQOSMessage.compareTo(history[2]);
    }

    public void testScheduledMessages() {
        log.info(getClass().getName() + ".testScheduledMessages()");
        SimulatedSmppInitiator smppInitiator = new SimulatedSmppInitiator();
        simulator.addSimulation(smppInitiator);
        smsAddressFactory.reset();
        TestMessage testMessage = new SmppScheduledMessage(smsAddressFactory);
        smppInitiator.queueMessage(testMessage);

        harness.startConnector();
        simulator.start();
        smppInitiator.waitUntilComplete();
        harness.stopConnector();
        simulator.stop();

        Message[] history = harness.getAllMessages(ACCOUNT_NAME);
        assertEquals("Incorrect number of messages submitted", 1, history.length);
        testMessage.compareTo(history[0]);
    }

    public void testBinaryMessages() {
        log.info(getClass().getName() + ".testBinaryMessages()");
        SimulatedSmppInitiator smppInitiator = new SimulatedSmppInitiator();
        simulator.addSimulation(smppInitiator);
        smsAddressFactory.reset();
        TestMessage testMessage = new SmppSimpleBinaryMessage(smsAddressFactory);
        smppInitiator.queueMessage(testMessage);

        harness.startConnector();
        simulator.start();
        smppInitiator.waitUntilComplete();
        harness.stopConnector();
        simulator.stop();

        Message[] history = harness.getAllMessages(ACCOUNT_NAME);
        assertEquals("Incorrect number of messages submitted", 1, history.length);
        testMessage.compareTo(history[0]);
    }
    
    public void testMultiRecipientMessages() {
        log.info(getClass().getName() + ".testMultiRecipientMessages()");
        SimulatedSmppInitiator smppInitiator = new SimulatedSmppInitiator();
        simulator.addSimulation(smppInitiator);
        smsAddressFactory.reset();
        TestMessage multiRecipientMessage = new SmppMultiRecipientMessage(smsAddressFactory);
        smppInitiator.queueMessage(multiRecipientMessage);
        smsAddressFactory.reset();
        TestMessage partiallyRoutedMessage = new SmppPartiallyRoutedMessage(smsAddressFactory);
        smppInitiator.queueMessage(partiallyRoutedMessage);

        harness.startConnector();
        simulator.start();
        smppInitiator.waitUntilComplete();
        harness.stopConnector();
        simulator.stop();

        // Two messages were queued and two entries are expected. This means a message with several
        // recipients is still counted as a single history entry.
        Message[] history = harness.getAllMessages(ACCOUNT_NAME);
        assertEquals("Incorrect number of messages submitted", 2, history.length);
        multiRecipientMessage.compareTo(history[0]);
        partiallyRoutedMessage.compareTo(history[1]);
    }

    public void testMixedRecipientMessages() {
        log.info(getClass().getName() + ".testMixedRecipientMessages()");
        SimulatedSmppInitiator smppInitiator = new SimulatedSmppInitiator();
        simulator.addSimulation(smppInitiator);
        smsAddressFactory.reset();
        TestMessage mixedRecipientMessage = new SmppMixedRecipientMessage(smsAddressFactory);
        smppInitiator.queueMessage(mixedRecipientMessage);

        harness.startConnector();
        simulator.start();
        smppInitiator.waitUntilComplete();
        harness.stopConnector();
        simulator.stop();

        Message[] history = harness.getAllMessages(ACCOUNT_NAME);
        assertEquals("Incorrect number of messages submitted", 1, history.length);
        mixedRecipientMessage.compareTo(history[0]);
    }

    public void testBatching() {
        log.info(getClass().getName() + ".testBatching()");
        // This is the only test that uses the transceiver simulation. The same message is also
        // submitted to the inbox, so the connector has one to deliver while the simulation submits
        // its own. No history check follows; the test ends once the simulation completes.
        SimulatedSmppInitiatorTransceiver smppInitiator = new SimulatedSmppInitiatorTransceiver();
        simulator.addSimulation(smppInitiator);
        smsAddressFactory.reset();
        TestMessage testMessage = new SmppBatchedOneRecipientMessage(smsAddressFactory);
        harness.submitMessage(ACCOUNT_NAME, QUEUE_NAME, testMessage.asMessage());
        smppInitiator.queueMessage(testMessage);

        harness.startConnector();
        simulator.start();
        smppInitiator.waitUntilComplete();
        harness.stopConnector();
        simulator.stop();
    }

    public void testStopWithPendingDeliverSm() {
        log.info(getClass().getName() + ".testStopWithPendingDeliverSm()");
        ResponderUnbindSimulation simulation = new ResponderUnbindSimulation();
        // This test and the next differ only here: one primes the simulation with expectUnbind,
        // the other with initiateUnbind, and both then use the same pending-delivery run.
        simulation.expectUnbind();
        runPendingDelivery(simulation);
    }

    public void testUnbindWithPendingDeliverSm() {
        log.info(getClass().getName() + ".testUnbindWithPendingDeliverSm()");
        ResponderUnbindSimulation simulation = new ResponderUnbindSimulation();
        simulation.initiateUnbind();
        runPendingDelivery(simulation);
    }

    /**
     * The peer refuses the first deliver_sm; the responder sends it again after RetryInterval
     * instead of dropping the message.
     */
    public void testRefusedDeliverSmIsSentAgain() {
        log.info(getClass().getName() + ".testRefusedDeliverSmIsSentAgain()");
        // The retry interval is set before runPendingDelivery starts the connector, so it is
        // already in effect when the first delivery is refused.
        connector.setRetryInterval(new Integer(1));
        ResponderUnbindSimulation simulation = new ResponderUnbindSimulation();
        simulation.refuseFirstDelivery();
        simulation.initiateUnbind();
        runPendingDelivery(simulation);
    }

    /**
     * Queues one simple text message before the connector starts, so a delivery is pending
     * when the simulation binds, then runs the simulation to its end.
     */
    private void runPendingDelivery(ResponderUnbindSimulation simulation) {
        smsAddressFactory.reset();
        SmppSimpleTextMessage simpleTextMessage = new SmppSimpleTextMessage(smsAddressFactory);
        // The message goes into the account's inbox, not onto the simulation, so the connector
        // itself has to deliver it.
        harness.submitMessage(ACCOUNT_NAME, QUEUE_NAME, simpleTextMessage.asMessage());
        simulator.addSimulation(simulation);

        harness.startConnector();
        simulator.start();
        // The wait is on the simulation passed in, because no separate initiator exists in this
        // path.
        simulation.waitUntilComplete();
        harness.stopConnector();
        simulator.stop();
    }

    public void x_testMmtSimpleTextMessage() {
        log.info(getClass().getName() + ".x_testMmtSimpleTextMessage()");
        smsAddressFactory.reset();
        // Unlike runPendingDelivery, no simulation is added and the simulator is never started.
        // The connector runs alone with one inbox message for the 300 seconds given to holdOn.
        TestMessage simpleTextMessage = new SmppBatchedOneRecipientMessage(smsAddressFactory);
        harness.submitMessage(ACCOUNT_NAME, QUEUE_NAME, simpleTextMessage.asMessage());
        harness.startConnector();
        holdOn(300);
        harness.stopConnector();
    }

    /**
     * Blocks for the given number of seconds, even if interrupted. Each pass sleeps only the time
     * still left and then rereads the clock, and an InterruptedException just leads to another
     * pass. For example, holdOn(300) sets endgame 300000 ms ahead. Zero or a negative value
     * returns at once. The product seconds * 1000 is an int, so seconds must stay below 2147484.
     */
    private void holdOn(int seconds) {
        long now = System.currentTimeMillis();
        long endgame = now + (seconds * 1000);
        while (endgame > now) {
            try {
                Thread.sleep(endgame - now);
            } catch (InterruptedException ignored) {
            }
            now = System.currentTimeMillis();
        }
    }
}
