package network365.agora.unittest.connector.smtp;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smtp.SMTPInitiator;
import network365.agora.unittest.framework.connector.ConnectorTestHarness;

/**
 * Tests of SMTPInitiator.
 */
public class SMTPInitiatorTest extends TestCase {

    /**
     * The SMTP port the initiator is set to use on localhost in setUp.
     */
    public static final int SMTP_SIMULATOR_PORT = 4096;

    private SMTPInitiator smtpInitiator;
    private ConnectorTestHarness testHarness;

    /**
     * Create a SMTPInitiatorTest with the given name.
     *
     * @param name Name of test
     */
    public SMTPInitiatorTest(final String name) {
        super(name);
    }

    /**
     * Run all the tests provided in this enumeration
     *
     * @param args Command line parameters
     */
    public static void main(final String[] args) {
        TestRunner.run(new TestSuite(SMTPInitiatorTest.class));
    }

    /**
     * Prepare smtp initiator.
     */
    public void setUp() {
        // The harness is a shared instance, so tearDown deletes the account created here before
        // the next test adds it again.
        testHarness = network365.agora.unittest.framework.connector.ConnectorTestHarness.getInstance();
        testHarness.addAccount("smtpcon", "password");
        testHarness.addMessageQueue("smtpcon", "inbox");
        smtpInitiator = new SMTPInitiator();
        smtpInitiator.setAccountName("smtpcon");
        smtpInitiator.setAccountPassword("password");
        smtpInitiator.setQueueName("inbox");
        smtpInitiator.setDefaultFrom("");
        smtpInitiator.setHostName("localhost");
        smtpInitiator.setPort(new Integer(SMTP_SIMULATOR_PORT));
        // The connector is fully configured before being handed to the harness, which starts and
        // stops it in the test.
        testHarness.setProtocolConnector(smtpInitiator);
    }

    /**
     * Tear down test.
     */
    public void tearDown() {
        testHarness.deleteAccount("smtpcon");
        smtpInitiator = null;
    }

    /**
     * Start and stop the SMTP initiator connector.
     */
    public void testStartStop() {
        // Passes if start, a pause of about one second and stop all complete without throwing.
        testHarness.startConnector();
        pause(1);
        testHarness.stopConnector();
    }

    /**
     * Wait for the given number of seconds.
     *
     * @param seconds Seconds to wait
     */
    private void pause(final int seconds) {
       // Loops until seconds * 1000 ms have passed on the clock; an interrupt is ignored and the
       // loop re-checks the time.
       long endTime = System.currentTimeMillis() + (seconds * 1000);
       while (endTime > System.currentTimeMillis()) {
           try {
               Thread.sleep(seconds);
           } catch (InterruptedException e) {
               // ignore
           }
       }
    }
}
