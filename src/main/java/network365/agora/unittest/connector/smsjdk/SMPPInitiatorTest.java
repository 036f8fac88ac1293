/*
 * Checks that an SMPP initiator connector can be started and stopped through the harness returned
 * by getInstance. setUp adds an account and an inbox queue to the harness, gives the initiator
 * those same credentials and that queue plus SMSC login details, and hands it to the harness.
 * tearDown deletes the account again so the next test can add it afresh.
 */
package network365.agora.unittest.connector.smsjdk;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smsjdk.SMPPInitiator;
import network365.agora.unittest.framework.connector.ConnectorTestHarness;

public class SMPPInitiatorTest extends TestCase {
    public static final int SMPP_SIMULATION_PORT = 4096;

    private ConnectorTestHarness testHarness;
    private SMPPInitiator smppInitiator;

    public SMPPInitiatorTest(String name) {
        super(name);
    }

    public static void main(String[] args) {
        TestRunner.run(new TestSuite(SMPPInitiatorTest.class));
    }

    public void setUp() {
        testHarness = ConnectorTestHarness.getInstance();
        testHarness.addAccount("smscon", "password");
        testHarness.addMessageQueue("smscon", "inbox");
        smppInitiator = new network365.agora.connector.smsc.smsjdk.SMPPInitiator();
        smppInitiator.setAccountName("smscon");
        smppInitiator.setAccountPassword("password");
        smppInitiator.setQueueName("inbox");
        smppInitiator.setSMSCSystemType("system-type");
        smppInitiator.setSMSCSystemId("system-id");
        smppInitiator.setSMSCPassword("password");
        testHarness.setProtocolConnector(smppInitiator);
    }

    public void tearDown() {
        testHarness.deleteAccount("smscon");
        smppInitiator = null;
    }

    /**
     * No assertion is made: the test passes as long as start, the pause and stop throw nothing.
     */
    public void testStartStop() {
        smppInitiator.setSMSCMode(new Integer(1));
        testHarness.startConnector();
        pause(1);
        testHarness.stopConnector();
    }

    /**
     * Loops on the wall clock until the deadline passes, so the total wait is about seconds times
     * 1000 milliseconds whatever each sleep lasts; an interrupt is ignored and the wait carries
     * on.
     */
    private void pause(int seconds) {
        long endTime = System.currentTimeMillis() + seconds * 1000;
        while (endTime > System.currentTimeMillis()) {
            try {
                Thread.sleep(seconds);
            } catch (InterruptedException e) { /* Do nothing. */ }
        }
    }
}
