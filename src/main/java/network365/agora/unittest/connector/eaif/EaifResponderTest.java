/*
 * JUnit test that registers an account and inbox queue in the connector test harness, gives an
 * EaifResponder the matching credentials and queue, then starts it, waits about a second and stops
 * it. Unlike the initiator test, no MMSC host or port is set before the connector is handed to the
 * harness.
 */
package network365.agora.unittest.connector.eaif;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.mmsc.eaif.EaifResponder;
import network365.agora.unittest.framework.connector.ConnectorTestHarness;

public class EaifResponderTest extends TestCase {

	private ConnectorTestHarness testHarness;

	private EaifResponder eaifResponder;

	/**
	 * Constructor for EaifResponderTest.
	 * 
	 * @param name
	 */
	public EaifResponderTest(String name) {
		super(name);
	}

	public static void main(String[] args) {
		TestRunner.run(new TestSuite(EaifResponderTest.class));
	}

	/*
	 * @see TestCase#setUp()
	 */
	public void setUp() {
		
		testHarness = ConnectorTestHarness.getInstance();
		
		/* Setup Test Account and messagequeue */
		testHarness.addAccount("mmscon", "password");
		testHarness.addMessageQueue("mmscon", "inbox");
		
		/* Setup EaifResponder */
		eaifResponder = new EaifResponder();
		eaifResponder.setAccountName("mmscon");
		eaifResponder.setAccountPassword("password");
		eaifResponder.setAccountQueue("inbox");
		// The name, password and queue set above must match the account and queue registered with
		// the harness at the start of setUp.
		testHarness.setProtocolConnector(eaifResponder);
	}

	/*
	 * @see TestCase#tearDown()
	 */
	public void tearDown() {
		// Deleting the account undoes setUp, so every test method registers it afresh.
		testHarness.deleteAccount("mmscon");
		eaifResponder = null;
	}

	public void testStartStop() {

		testHarness.startConnector();
		pause(1);
		testHarness.stopConnector();

	}

	/**
	 * Sleeps sec milliseconds per turn until sec*1000 ms have elapsed; interrupts are swallowed
	 * and the wait continues to the deadline.
	 */
	private void pause(int sec) {

		long expires = System.currentTimeMillis() + sec * 1000;
		while (expires > System.currentTimeMillis()) {
			try {
				Thread.sleep(sec);
			} catch (InterruptedException e) {
				/* Ignore */
			}
		}
	}
}
