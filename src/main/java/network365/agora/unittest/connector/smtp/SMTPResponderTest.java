package network365.agora.unittest.connector.smtp;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smtp.SMTPResponder;
import network365.agora.unittest.framework.connector.ConnectorTestHarness;

/**
 * Tests of SMTPResponder.
 */
public class SMTPResponderTest extends TestCase {

    private SMTPResponder smtpResponder;
    private ConnectorTestHarness testHarness;

    /**
     * Create a SMTPResponderTest with the given name.
     *
     * @param name Name of test
     */
    public SMTPResponderTest(final String name) {
        super(name);
    }

    /**
     * Run all the tests provided in this enumeration
     *
     * @param args Command line parameters
     */
    public static void main(final String[] args) {
        TestRunner.run(new TestSuite(SMTPResponderTest.class));
    }

    /**
     * Initialise test harness.
     */
    public void setUp() {
        // The harness is a shared instance, so tearDown deletes the account created here before
        // the next test adds it again.
        testHarness = network365.agora.unittest.framework.connector.ConnectorTestHarness.getInstance();
        testHarness.addAccount("smtpcon", "password");
        testHarness.addMessageQueue("smtpcon", "inbox");
        smtpResponder = new SMTPResponder();
        smtpResponder.setAccountName("smtpcon");
        smtpResponder.setAccountPassword("password");
        // Only the account name and password are set before the responder is handed to the harness
        // that starts it.
        testHarness.setProtocolConnector(smtpResponder);
    }

    /**
     * Tear down test harness.
     */
    public void tearDown() {
        testHarness.deleteAccount("smtpcon");
        smtpResponder = null;
    }

    /**
     * Start and stop the SMTP responder connector.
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
