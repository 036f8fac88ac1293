/*
 * JUnit test that registers an account with an inbox queue in the connector test harness, then
 * configures an EaifInitiator with the same name, password and queue plus a localhost MMSC host
 * and port. The initiator is handed to the harness and started, left running for about a second,
 * then stopped. setUp and tearDown add and delete the account around each test method.
 */
package network365.agora.unittest.connector.eaif;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.mmsc.eaif.EaifInitiator;
import network365.agora.unittest.framework.connector.ConnectorTestHarness;

public class EaifInitiatorTest extends TestCase {

	/**
	 * Passed to the initiator as its MMSC port on localhost; it is public so code outside this
	 * test can use the same number.
	 */
	public static final int EAIF_SIMULATION_PORT = 4096;

	private ConnectorTestHarness testHarness;

	private EaifInitiator eaifInitiator;

	/**
	 * Constructor for EaifInitiatorTest.
	 * 
	 * @param name
	 */
	public EaifInitiatorTest(String name) {
		super(name);
	}

	public static void main(String[] args) {
		TestRunner.run(new TestSuite(EaifInitiatorTest.class));
	}

	/*
	 * @see TestCase#setUp()
	 */
	public void setUp() {
		
		// The account and queue are registered before the connector is built, so the credentials
		// and queue set on it below name entries that already exist in the harness.
		testHarness = ConnectorTestHarness.getInstance();
		
		/* Setup Test Account and messagequeue */
		testHarness.addAccount("mmscon", "password");
		testHarness.addMessageQueue("mmscon", "inbox");
		
		/* Setup EaifInitiator */
		eaifInitiator = new EaifInitiator();
		eaifInitiator.setAccountName("mmscon");
		eaifInitiator.setAccountPassword("password");
		eaifInitiator.setAccountQueue("inbox");
		eaifInitiator.setMmscHostname("localhost");
		eaifInitiator.setMmscPort(new Integer(EAIF_SIMULATION_PORT));
		// Registering the connector comes last because testStartStop expects the harness to
		// already hold a fully configured connector when startConnector is called.
		testHarness.setProtocolConnector(eaifInitiator);
	}

	/*
	 * @see TestCase#tearDown()
	 */
	public void tearDown() {
		testHarness.deleteAccount("mmscon");
		eaifInitiator = null;
	}

	public void testStartStop() {

		// The test passes when start and stop both return without throwing; nothing is asserted
		// about what the connector does in between.
		testHarness.startConnector();
		pause(1);
		testHarness.stopConnector();

	}

	/**
	 * Waits until sec*1000 ms of wall-clock time have passed. Thread.sleep takes milliseconds, so
	 * each turn sleeps only sec ms and the loop repeats; for example, pause(1) sleeps 1 ms about
	 * 1000 times. An interrupt ends only the current sleep, and the loop keeps waiting for the
	 * deadline.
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
