package network365.agora.unittest.framework.connector;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class AccountTest extends TestCase {

    /**
     * Constructor
     * @param name
     */
    public AccountTest(String name) {
        super(name);
    }

    /**
     * Unit test harness.
     * @param args
     */
    public static void main (String[] args) {
		TestRunner.run (suite());
	}

    /**
     * Generates test suite.
     * @return suite
     */
	public static Test suite() {
		return new TestSuite(AccountTest.class);
	}

    /**
     * Tests the linking of the inbound queue to an outbound
     * queue with the special name 'inbox'.
     */
    public void testLinkedQueues() {
        Account a1 = new Account("name");

        MessageQueue inQueue = a1.getInboundQueue();
        // Linking the account's own inbound queue as "inbox" makes the default outbound queue and
        // the inbound queue one object. Messages committed by sending sessions are then readable
        // by a receiving session on the default queue.
        MessageQueue queue = a1.linkOutboundQueue("inbox",inQueue);

        assertEquals("Linking should return the supplied queue",
                     inQueue, queue);

        assertEquals("Inbox should match outbound queue",
                     inQueue, a1.getOutboundQueue("inbox"));

        // Ensure second link of inbox raises an assertion exception
        boolean linked = false;
        try {
            // Rejection depends only on the name, so a different queue under "inbox" must still
            // fail.
            a1.linkOutboundQueue("inbox", new MessageQueue());
            linked = true;
        }
        catch (AssertionFailedError ex) {
            // ** Intentionally ignored **
        }
        if (linked) fail("Expected second link of inbox to fail");

        // Ensure second link using addOutboundQueue() raises assertion exception
        try {
            // addOutboundQueue goes through the same duplicate check.
            a1.addOutboundQueue("inbox");
            linked = true;
        }
        catch (AssertionFailedError ex) {
            // ** Intentionally ignored **
        }
        if (linked) fail("Expected second link of inbox to fail");
    }
}
