/*
 * Base for SMPP initiator tests. Before each test it adds an account and queue to the harness and
 * builds an SMPPInitiator pointed at a simulated SMSC on localhost port 30101 with matching
 * credentials. It registers the connector with the harness and creates a SimulationResponder on
 * the same port. Subclasses add simulations and start the simulator and connector themselves, and
 * tearDown resets the harness and drops the references.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.TestCase;

import network365.agora.connector.smsc.smpp.SMPPInitiator;
import network365.agora.unittest.framework.connector.ConnectorTestHarness;
import network365.agora.unittest.framework.protocol.SimulationResponder;

public class SmppInitiatorTestCase extends TestCase {

    /**
     * Values passed to setSMSCMode to choose the bind type; the reconnect simulations switch on
     * these same values.
     */
    public static final int SMPP_INITIATOR_MODE_TRANSMITTER = 1;
    public static final int SMPP_INITIATOR_MODE_RECEIVER = 2;
    public static final int SMPP_INITIATOR_MODE_TRANSCEIVER = 3;

    public static final String ACCOUNT_NAME = "smscon";
    public static final String ACCOUNT_PASSWORD = "password";
    public static final String QUEUE_NAME = "inbox";
    public static final String HOST_NAME = "localhost";
    /**
     * Both the connector and the SimulationResponder use this port, so the two stay in step
     * through this one constant.
     */
    public static final int PORT = 30101;

    protected ConnectorTestHarness harness;
    protected SMPPInitiator connector;
    protected SimulationResponder simulator;

    public SmppInitiatorTestCase(String name)
    {
        super(name);
    }

    public void setUp() {
        harness = ConnectorTestHarness.getInstance(true);
        harness.addAccount(ACCOUNT_NAME, ACCOUNT_PASSWORD);
        harness.addMessageQueue(ACCOUNT_NAME, QUEUE_NAME);
        connector = new SMPPInitiator();
        connector.setAccountName(ACCOUNT_NAME);
        connector.setAccountPassword(ACCOUNT_PASSWORD);
        connector.setSMSCHost(HOST_NAME);
        connector.setSMSCPort(new Integer(PORT));
        // The bind's system id and password are the harness account's own name and password.
        connector.setSMSCSystemId(ACCOUNT_NAME);
        connector.setSMSCSystemType("");
        connector.setSMSCPassword(ACCOUNT_PASSWORD);
        // Default interface version; the reconnect test overwrites it before starting the
        // connector.
        connector.setEsmeInterfaceVersion(new Integer(2));
        harness.setProtocolConnector(connector);
        simulator = new SimulationResponder(null, PORT);
    }

    public void tearDown() {
        if (harness != null)
        {
            // The harness comes from getInstance, so it is reset here before the reference is
            // cleared, ready for the next setUp to add the account and queue again.
            harness.reset();
            harness = null;
        }
        connector = null;
        simulator = null;
    }

}
