/*
 * Runs the SMPP initiator as a transmitter against a simulated SMSC and checks that a message set
 * to ISO-8859-1 arrives with the expected bytes. setUp adds a responder simulation to the shared
 * simulator. The test sets the charset, submits the message to the harness queue and gives the
 * same message to the responder to expect, then runs the simulation.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.unittest.framework.message.SmsAddressFactory;

import org.apache.log4j.Category;

public class SmppInitiatorCharsetTest extends SmppInitiatorTestCase {

    private static final Category log =
        Category.getInstance(SmppInitiatorCharsetTest.class);
    private SimulatedSmppResponder simulatedResponder;

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
    
    public static Test suite() {
        return new TestSuite(SmppInitiatorCharsetTest.class);
    }
    
    public SmppInitiatorCharsetTest(String name) {
        super(name);
    }

    public void setUp() {
        super.setUp();
        simulatedResponder = new SimulatedSmppResponder();
        simulator.addSimulation(simulatedResponder);
        connector.setSMSCMode(new Integer(SMPP_INITIATOR_MODE_TRANSMITTER));
    }

    public void testIsoLatin1Encode34() {
        log.info(getClass().getName() + ".testIsoLatin1Encode34()");
        // Set the charset.
        connector.setSMSCCharset(new Integer(2));
        connector.setAlternativeSMSCCharset("ISO-8859-1");
        // Queue the message, and then send it.
        SmppIsoLatin1TextMessage testMsg =
            new SmppIsoLatin1TextMessage(new SmsAddressFactory());
        harness.submitMessage(ACCOUNT_NAME, QUEUE_NAME, testMsg.asMessage());
        // The responder must hold the message before the simulator starts, so it can expect the
        // matching submit-sm when the connector sends it.
        simulatedResponder.queueMessage(testMsg);
        runSimulation();
    }

    /**
     * The simulated SMSC starts before the connector so it is up when the connector connects.
     * waitUntilComplete blocks until the responder has finished its exchanges, and shutdown runs
     * in reverse order.
     */
    private void runSimulation() {
        simulator.start();
        harness.startConnector();
        simulatedResponder.waitUntilComplete();
        harness.stopConnector();
        simulator.stop();
    }

}
