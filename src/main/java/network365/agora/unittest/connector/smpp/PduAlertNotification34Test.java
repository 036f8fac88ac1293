package network365.agora.unittest.connector.smpp;

import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * Runs the alert_notification PDU tests with connection protocol version 3.
 */
public class PduAlertNotification34Test extends PduAlertNotificationTestBase {

    /**
     * Construct the test with the specified name.
     *
     * @param name name of the test.
     */
    public PduAlertNotification34Test(final String name) {
        super(name);

        connectionContext = new ConnectionContext(null);
        // Protocol version 3 selects the base-class branches in which every setter must succeed
        // and read back its value.
        connectionContext.protocolVersion = 3;
    }

    /**
     * This logging method no longer exists.
     *
     * @param level    the err level.
     * @param category This is always ignored.
     * @param obj      the object to be logged.
     */
    public void logEvent(final int level, final int category, final Object obj) {
        // Fails the test so that any call to the three-argument form surfaces at once.
        fail("Deprecated logEvent() called. Please correct.");
    }

    /**
     * Run the test as a stand alone program.
     *
     * @param argv command line arguments are ignored.
     */
    public static void main(final String[] argv) {
        TestRunner.run(new TestSuite(PduAlertNotification34Test.class));
    }
}
