/*
 * Smoke test for a GsmTerminalInitiator that checks the connector can be started and stopped
 * through the shared connector test harness without throwing. Before each test, setUp registers an
 * account and inbox queue in the harness and gives the harness an initiator configured with the
 * same account, password and queue. tearDown deletes the account again.
 */
package network365.agora.unittest.connector.gsmterm;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.gsmterm.GsmTerminalInitiator;
import network365.agora.unittest.framework.connector.ConnectorTestHarness;

public class GsmTerminalInitiatorTest extends TestCase {

    private GsmTerminalInitiator smppInitiator;
    private ConnectorTestHarness testHarness;

    //-------------------------------------------------------------------------
    // TestCase boilerplate
    //-------------------------------------------------------------------------
    
    public static void main(String [] args) {
        TestRunner.run(new TestSuite(GsmTerminalInitiatorTest.class));
    }
    
    public GsmTerminalInitiatorTest(String name) {
        super(name);
    }

    public void setUp() {
        testHarness = ConnectorTestHarness.getInstance();
        testHarness.addAccount("smscon", "password");
        testHarness.addMessageQueue("smscon", "inbox");
        
        smppInitiator = new GsmTerminalInitiator();
        smppInitiator.setAccountName("smscon");
        smppInitiator.setAccountPassword("password");
        smppInitiator.setQueueName("inbox");

        // Hands the initiator to the harness, so that the harness's startConnector and
        // stopConnector calls act on it.
        testHarness.setProtocolConnector(smppInitiator);
    }
    
    public void tearDown() {
        testHarness.deleteAccount("smscon");
        smppInitiator = null;
    }

    //-------------------------------------------------------------------------
    // Primitive tests
    //-------------------------------------------------------------------------

    public void testStartStop() {
        testHarness.startConnector();
        pause(1);
        testHarness.stopConnector();
    }
    
    /**
     * Blocks for about pause seconds. With pause = 1 the loop sleeps 1 ms at a time until 1000 ms
     * have passed. An interrupt is swallowed, and the loop keeps going until the end time is
     * reached.
     */
    private void pause(int pause) {
        long endTime = System.currentTimeMillis() + pause*1000;
        while (endTime > System.currentTimeMillis()){
            try { Thread.sleep(pause); } catch(InterruptedException x) {}
        }
    }

}
