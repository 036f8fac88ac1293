/*
 * Shared JUnit fixture for the SMPP v4 initiator tests. setUp registers an account and queue with
 * the harness, builds a connector pointed at the local simulator port and hands it to the harness.
 * tearDown resets the harness and drops all three references so each test starts fresh.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.TestCase;

import network365.agora.connector.smsc.smpp.SMPPV4Initiator;
import network365.agora.unittest.framework.connector.ConnectorTestHarness;
import network365.agora.unittest.framework.protocol.SimulationResponder;

public class SmppV4InitiatorTestCase extends TestCase {

    /**
     * The SMPP initiator tests pass these values both to connector.setSMSCMode and to the
     * simulations as bindMode.
     */
    public static final int SMPP_INITIATOR_MODE_TRANSMITTER = 1;
    public static final int SMPP_INITIATOR_MODE_RECEIVER = 2;
    
    public static final String ACCOUNT_NAME = "smscon";
    public static final String ACCOUNT_PASSWORD = "password";

    public static final String QUEUE_NAME = "inbox";
    
    public static final String HOST_NAME = "localhost";
    /**
     * Default SMSC port; the simulator created in setUp listens here.
     */
    public static final int PORT = 30101;
    
    protected ConnectorTestHarness harness;
    protected SMPPV4Initiator connector;
    protected SimulationResponder simulator;

    public SmppV4InitiatorTestCase(String s) {

        super(s);

    }

    public void setUp() {

        // The account and queue are registered before the connector is built, and the connector is
        // attached last.
        harness = ConnectorTestHarness.getInstance(true);

        harness.addAccount(ACCOUNT_NAME, ACCOUNT_PASSWORD);
        harness.addMessageQueue(ACCOUNT_NAME, QUEUE_NAME);

        connector = new SMPPV4Initiator();

        connector.setAccountName(ACCOUNT_NAME);
        connector.setAccountPassword(ACCOUNT_PASSWORD);

        connector.setSMSCHost(HOST_NAME);
        connector.setSMSCPort(new Integer(PORT));

        // The SMSC login reuses the harness account credentials.
        connector.setSMSCSystemId(ACCOUNT_NAME);
        connector.setSMSCSystemType("");
        connector.setSMSCPassword(ACCOUNT_PASSWORD);

        harness.setProtocolConnector(connector);

        // The responder is only created here; each test queues its simulations and starts it.
        simulator = new SimulationResponder(null, PORT);

    }

    public void tearDown() {

        // Null check lets tearDown run even when setUp failed before the harness was assigned.
        if (harness != null) {
            harness.reset();
            harness = null;
        }

        connector = null;
        simulator = null;

    }

}
