package network365.agora.unittest.connector.smsjdk;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Message;
import network365.agora.api.server.Service;
import network365.agora.connector.smsc.smsjdk.SMPPInitiator;
import network365.agora.unittest.connector.smpp.SimulatedSmppResponder;
import network365.agora.unittest.framework.connector.ConnectorTestHarness;
import network365.agora.unittest.framework.message.SmsAddressFactory;
import network365.agora.unittest.framework.protocol.SimulationResponder;

import org.apache.log4j.Category;

/**
 * Tests of SMPPInitiator with SMS JDK handover status messages
 */
public class SmsJdkHandoverStatusTest extends TestCase {

    /**
     * The category is keyed by the SMPPInitiatorTest class of the smpp package.
     */
    private static final Category log = Category.getInstance(network365.agora.unittest.connector.smpp.SMPPInitiatorTest.class);

    /**
     * Mode codes passed to setSMSCMode; the tests here only ever configure the transmitter mode.
     */
    private static final int SMPP_INITIATOR_MODE_TRANSMITTER = 1;
    private static final int SMPP_INITIATOR_MODE_RECEIVER = 2;
    private static final int SMPP_INITIATOR_MODE_TRANSCEIVER = 3;

    public static final String SMPP_SIMULATION_HOST_NAME = "localhost";
    /**
     * The simulated responder listens on this port and the initiator is pointed at localhost on
     * the same port, so the two must stay equal.
     */
    public static final int SMPP_SIMULATION_PORT = 30101;
    public static final int SMPP_SIMULATION_IO_TIMEOUT = 5000; // 5s

    private ConnectorTestHarness testHarness;
    private SimulationResponder responderSimulator;
    private SimulatedSmppResponder smppResponder;

    /**
     * Creates SmsJdkHandoverStatusTest with the given name.
     *
     * @param name Name
     */
    public SmsJdkHandoverStatusTest(final String name) {
        super(name);
    }

    /**
     * Run all the tests provided in this enumeration
     *
     * @param args Command line parameters
     */
    public static void main(final String[] args) {
        TestRunner.run(suite());
    }

    /**
     * Return all tests of this class.
     *
     * @return TestSuite
     */
    public static Test suite() {
        return new TestSuite(SmsJdkHandoverStatusTest.class);
    }

    /**
     * Initialise test harness.
     */
    public void setUp() {
        // getInstance hands back a shared harness, so the account and queue added here are removed
        // again in tearDown before the next test adds them.
        testHarness = network365.agora.unittest.framework.connector.ConnectorTestHarness.getInstance();
        testHarness.addAccount("smscon", "password");
        testHarness.addMessageQueue("smscon", "inbox");
        // A fresh responder simulation is built for every test, and the SMPP responder is
        // registered with it before runSimulation starts it.
        responderSimulator = new SimulationResponder(null, SMPP_SIMULATION_PORT);
        smppResponder = new SimulatedSmppResponder();
        responderSimulator.addSimulation(smppResponder);
    }

    /**
     * Tear down test harness.
     */
    public void tearDown() {
        testHarness.deleteAccount("smscon");
        testHarness = null;
    }

    /**
     * Placeholder test that only logs that the tests in this module are disabled.
     */
    public void testNull() {
        log .info("All tests in this module are currently disabled.");
    }

    /**
     * Test receiving HandoverStatus messages that indicate recipients have
     * all selected a handover.
     */
    public void testSmsjdkHandoverStatusSelectedHexMessages() {
        log.info(this.getClass().getName() + ".testSmsjdkHandoverStatusSelectedHexMessages()");
        // Responder sequence numbers and protocol version are set before the initiator is built,
        // so the first exchange uses these values.
        smppResponder.resetSequenceNumbers(0, 0);
        smppResponder.setProtocolVersion(1);
        // The hex flag given to the initiator must match the one given to the verify method,
        // because the assertion checks the message id in that same form.
        final Service smppInitiator = prepareSmsJdkSmppInitiator(true);
        verifyHandoverStatusSelectedMessages(smppInitiator, true);
    }

    /**
     * Test receiving default settings HandoverStatus messages that indicate recipients have
     * not taken action.
     */
    public void testSmsjdkHandoverStatusDefaultHexMessages() {
        log.info(this.getClass().getName() + ".testSmsjdkHandoverStatusDefaultHexMessages()");
        smppResponder.resetSequenceNumbers(0, 0);
        smppResponder.setProtocolVersion(1);
        final Service smppInitiator = prepareSmsJdkSmppInitiator(true);
        verifyHandoverStatusDefaultMessages(smppInitiator, true);
    }

    /**
     * Test receiving HandoverStatus messages that indicate recipients have
     * all selected a handover.
     */
    public void testSmsjdkHandoverStatusSelectedStringMessages() {
        log.info(this.getClass().getName() + ".testSmsjdkHandoverStatusSelectedStringMessages()");
        smppResponder.resetSequenceNumbers(0, 0);
        smppResponder.setProtocolVersion(1);
        final Service smppInitiator = prepareSmsJdkSmppInitiator(false);
        verifyHandoverStatusSelectedMessages(smppInitiator, false);
    }

    /**
     * Test receiving default settings HandoverStatus messages that indicate recipients have
     * not taken action.
     */
    public void testSmsjdkHandoverStatusDefaultStringMessages() {
        log.info(this.getClass().getName() + ".testSmsjdkHandoverStatusDefaultStringMessages()");
        smppResponder.resetSequenceNumbers(0, 0);
        smppResponder.setProtocolVersion(1);
        final Service smppInitiator = prepareSmsJdkSmppInitiator(false);
        verifyHandoverStatusDefaultMessages(smppInitiator, false);
    }

    /**
     * Prepare SMPPInitiator for SMS JDK handover status tests.
     *
     * @return SMPPInitiator
     */
    private SMPPInitiator prepareSmsJdkSmppInitiator(final boolean treatMessageIdAsHex) {
        // Account, password and queue must match what setUp created, and host and port must match
        // the simulated responder, or the run has nothing to deliver to.
        final SMPPInitiator smppInitiator = new SMPPInitiator();
        smppInitiator.setAccountName("smscon");
        smppInitiator.setAccountPassword("password");
        smppInitiator.setQueueName("inbox");
        smppInitiator.setSMSCHost(SMPP_SIMULATION_HOST_NAME);
        smppInitiator.setSMSCPort(new Integer(SMPP_SIMULATION_PORT));
        smppInitiator.setSMSCMode(new Integer(SMPP_INITIATOR_MODE_TRANSMITTER));
        smppInitiator.setSMSCTreatMessageIdAsHex(new Boolean(treatMessageIdAsHex));
        smppInitiator.setSMSCSystemId("smscon");
        smppInitiator.setSMSCPassword("password");
        return smppInitiator;
    }




    /**
     * Verify Handover Selected Message - messages indicating recipients have
     * all selected a handover.
     */
    private void verifyHandoverStatusSelectedMessages(final Service connector, final boolean treatMessageIdAsHex) {
        // The same test message goes into the harness queue and onto the responder; after the run
        // the account must hold exactly one message, which is checked against the hex flag.
        testHarness.setProtocolConnector(connector);
        final SmsAddressFactory smsAddressFactory = new SmsAddressFactory();
        final SmsJdkHandoverStatusRecipientsSelectedMessage testMessage = new SmsJdkHandoverStatusRecipientsSelectedMessage(smsAddressFactory);
        testHarness.submitMessage("smscon","inbox", testMessage.asMessage());
        smppResponder.queueMessage(testMessage);
        runSimulation();
        final Message[] history = testHarness.getAllMessages("smscon");
        assertEquals("Incorrect number of messages submitted", 1, history.length);
        testMessage.assertHandoverStatus(history[0], treatMessageIdAsHex);
    }


    /**
     * Verify Handover Default Message - messages indicating no recipients have
     * taken action.
     */
    private void verifyHandoverStatusDefaultMessages(final Service connector, final boolean treatMessageIdAsHex) {
        testHarness.setProtocolConnector(connector);
        final SmsAddressFactory smsAddressFactory = new SmsAddressFactory();
        final SmsJdkHandoverStatusRecipientsDefaultMessage testMessage = new SmsJdkHandoverStatusRecipientsDefaultMessage(smsAddressFactory);
        testHarness.submitMessage("smscon","inbox", testMessage.asMessage());
        smppResponder.queueMessage(testMessage);
        runSimulation();
        final Message[] history = testHarness.getAllMessages("smscon");
        assertEquals("Incorrect number of messages submitted", 1, history.length);
        testMessage.assertHandoverStatus(history[0], treatMessageIdAsHex);
    }





    /**
     * The responder starts before the connector so the connection can be made; the one second hold
     * lets the connector finish handling the last response, and the connector stops before the
     * responder.
     */
    private void runSimulation() {
        responderSimulator.start();
        testHarness.startConnector();
        smppResponder.waitUntilComplete();
        holdOn(1);
        testHarness.stopConnector();
        responderSimulator.stop();
    }


    /**
     * Sleeps for the remaining time and re-reads the clock, so an interrupted or early wake still
     * waits the full period; seconds = 1 sets the end 1000 ms ahead.
     */
    private void holdOn(final int seconds) {
        long now = System.currentTimeMillis();
        long endgame = now + (seconds * 1000);
        while (endgame > now) {
            try {
                Thread.sleep(endgame - now);
            } catch (InterruptedException e) {
            }
            now = System.currentTimeMillis();
        }
    }
}
