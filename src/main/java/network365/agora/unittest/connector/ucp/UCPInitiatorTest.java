package network365.agora.unittest.connector.ucp;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.ucp.UCPInitiator;
import network365.agora.unittest.framework.connector.ConnectorTestHarness;

/**
 * Unit test for UCPInitiator
 *
 */
public class UCPInitiatorTest extends TestCase {
    public final static int UCP_SIMULATION_PORT = 4096;

    private UCPInitiator ucpInitiator;
    private ConnectorTestHarness testHarness;

    /**
     * Constructor
     *
     * @param name  Test names
     */
    public UCPInitiatorTest(String name) {
        super(name);
    }

    /**
     * Run directly from class
     */
    public static void main(String[] args) {
        TestRunner.run(new TestSuite(UCPInitiatorTest.class));
    }

    /**
     * JUnit setup method; called before execution of each test
     */
    public void setUp() {
        // The account and queue names must match the ones given to the initiator below, so it can
        // log in and deliver to that queue.
        testHarness = ConnectorTestHarness.getInstance();
        testHarness.addAccount("smscon", "password");
        testHarness.addMessageQueue("smscon", "inbox");

        ucpInitiator = new UCPInitiator();
        ucpInitiator.setAccountName("smscon");
        ucpInitiator.setAccountPassword("password");
        ucpInitiator.setQueueName("inbox");

        // add UCPInitiator to test harness
        testHarness.setProtocolConnector(ucpInitiator);
    }

    /**
     * JUnit tear down method; called at end of execution of each test
     */
    public void tearDown() {
        // The account is removed after each test so the next setUp can add it again.
        testHarness.deleteAccount("smscon");
        ucpInitiator = null;
    }

    /**
     * Test starting up and shutting down the UCPInitiator
     */
    public void testStartStop() {
        // Passes if starting and stopping raise nothing. The pause gives the connector a moment to
        // run in between.
        testHarness.startConnector();

        this.pause(1);

        testHarness.stopConnector();
    }

    /**
     * utility method to pause test
     *
     * @param seconds Time to pause in seconds
     */
    private void pause(int seconds) {
        // Deadline in milliseconds: pause(1) waits until 1000 ms after the call.
        long endTime = System.currentTimeMillis() + (seconds * 1000);

        // The loop keeps going until the deadline passes, even when a sleep is interrupted.
        while (endTime > System.currentTimeMillis()) {
            try {
                Thread.sleep(seconds);
            }
            catch (InterruptedException ex) {
            }
        }
    }
}
