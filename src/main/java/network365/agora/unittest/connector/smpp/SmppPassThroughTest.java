package network365.agora.unittest.connector.smpp;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.SMPPInitiator;
import network365.agora.connector.smsc.smpp.SMPPResponder;
import network365.agora.unittest.framework.connector.Account;
import network365.agora.unittest.framework.connector.ConnectorTestHarness;
import network365.agora.unittest.framework.connector.MessageQueue;
import network365.agora.unittest.framework.message.SmsAddressFactory;
import network365.agora.unittest.framework.protocol.SimulationInitiator;
import network365.agora.unittest.framework.protocol.SimulationResponder;

import org.apache.log4j.Category;

/**
 * A series of basic smoke tests for verifying that the SMPP family of protocol handlers
 * is wired up correctly.
 */
public class SmppPassThroughTest extends TestCase {
    /**
     * The simulated ESME connects to this port, where the SMPP responder listens. The port must be
     * free on the test host.
     */
    public static final int SMPP_RESPONDER_PORT = 30101;

    /**
     * The SMPP initiator connects to the simulated SMSC on this port. It must differ from
     * SMPP_RESPONDER_PORT.
     */
    public static final int SMPP_INITIATOR_PORT = 30102;

    /**
     * Simulation attached to the internet 'initiator'.
     */
    SimulationInitiator initiatorSim;

    /**
     * Script for simulation attached to the internet 'initiator'.
     */
    SimulatedSmppInitiator simulatedEsme;

    /**
     * Test harness for the responder connector.
     */
    ConnectorTestHarness responderHarness;

    /**
     * This is the SMPP responder. It will be configured to listen locally and accept
     * inbound SMPP sessions from our simulated ESME.
     */
    SMPPResponder smppResponder;

    /**
     * Test harness for the initiator connector.
     */
    ConnectorTestHarness initiatorHarness;

    /**
     * This is the SMPP initiator. It will be configured to start an SMPP session with a
     * remote SMPP SMSC.
     */
    SMPPInitiator smppInitiator;

    /**
     * Simulation attached to the internet 'responder'.
     */
    SimulationResponder responderSim;

    /**
     * Script for simulation attached to the internet 'responder'.
     */
    SimulatedSmppResponder simulatedSmsc;

    /**
     * The log category is named after SmppInitiatorCharsetTest.
     */
    private static final Category log = Category.getInstance(SmppInitiatorCharsetTest.class);

    /**
     * test runner
     */
    public static void main(String[] argv) {
        TestRunner.run(suite());
    }

    public static Test suite() {
        return new TestSuite(SmppPassThroughTest.class);
    }

    /**
     * ctor
     */
    public SmppPassThroughTest(String name) {
        super(name);
    }

    /**
     * Set up the test configurations. Constructs several logical components and wires
     * them up.
     */
    public void setUp() {
        // create the simulation attached to the internet 'initiator'
        initiatorSim = new SimulationInitiator(null, SMPP_RESPONDER_PORT);

        // Create the script for the simulation attached to 'initiator'
        simulatedEsme = new SimulatedSmppInitiator();
        // The script must be attached before initiatorSim is started.
        initiatorSim.addSimulation(simulatedEsme);

        // Create the 'responder' side harness.
        responderHarness = ConnectorTestHarness.getInstance(true);
        // The account name must match the system id given to the responder, and the name used for
        // the queue links below.
        responderHarness.addAccount("smscon", "password");

        // create the responder SMPP handler
        smppResponder = new SMPPResponder();
        // The responder listens where initiatorSim connects.
        smppResponder.setPort(new Integer(SMPP_RESPONDER_PORT));
        smppResponder.setSystemId("smscon");
        smppResponder.setScInterfaceVersion(new Integer(2));

        // and wire up the responder connector.
        responderHarness.setProtocolConnector(smppResponder);

        // Create the 'initiator' side harness.
        initiatorHarness = new ConnectorTestHarness();
        initiatorHarness.addAccount("smscon", "password");

        // create the initiator SMPP handler
        smppInitiator = new SMPPInitiator();
        smppInitiator.setAccountName("smscon");
        smppInitiator.setAccountPassword("password");
        // The initiator connects locally to the port where responderSim listens.
        smppInitiator.setSMSCHost("localhost");
        smppInitiator.setSMSCPort(new Integer(SMPP_INITIATOR_PORT));
        smppInitiator.setSMSCSystemId("smscon");
        smppInitiator.setSMSCSystemType("");
        smppInitiator.setSMSCPassword("password");
        smppInitiator.setEsmeInterfaceVersion(new Integer(2));

        // and wire up the initiator connector.
        initiatorHarness.setProtocolConnector(smppInitiator);

        // create the simulation attached to the internet 'responder'
        responderSim = new SimulationResponder(null, SMPP_INITIATOR_PORT);

        // Create the script for the simulation attached to 'responder'
        simulatedSmsc = new SimulatedSmppResponder();
        // Attaches the script the simulated SMSC runs when the initiator connects.
        responderSim.addSimulation(simulatedSmsc);

        // Retrieve references to the 2 message queues for "smscon".
        Account responderAc = responderHarness.getAccount("smscon");
        MessageQueue responderQueue = responderAc.getInboundQueue();
        Account initiatorAc = initiatorHarness.getAccount("smscon");
        MessageQueue initiatorQueue = initiatorAc.getInboundQueue();

        // configure pass-through
        responderHarness.linkMessageQueue("smscon", "inbox", initiatorQueue);
        initiatorHarness.linkMessageQueue("smscon", "inbox", responderQueue);
    }

    /**
     * Resets the shared harness, so account "smscon" does not carry into later test classes.
     */
    public void tearDown() {
        responderHarness.reset();
    }


    /**
     * SMPP Delivery Status Message test. Start up and shutdown the SMPP
     * responder connector.
     */
    public void testStartStop() {
        // Only the responder side is started in this test.
        log.info(this.getClass().getName() + ".testStartStop()");

        // get a deliver status message
        SmppDeliveryStatusMessage testMessage = new SmppDeliveryStatusMessage(new SmsAddressFactory());

        // queue it for delivery
        simulatedEsme.queueMessage(testMessage);

        // start the listener
        responderHarness.startConnector();

        // start our simulation
        initiatorSim.start();

        // and wait for the simulation to complete
        simulatedEsme.waitUntilComplete();

        // stop the simulated ESME
        initiatorSim.stop();

        // then stop the connector
        responderHarness.stopConnector();
    }


}
