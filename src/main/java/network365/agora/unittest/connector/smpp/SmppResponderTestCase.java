/*
 * Base fixture for the SMPP responder tests. Each setUp registers an account and an inbox queue in
 * the harness, builds an SMPPResponder on PORT with ACCOUNT_NAME as its system id, installs it as
 * the harness's protocol connector, and creates a simulator for the same PORT. tearDown resets the
 * harness and drops all three references.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.TestCase;

import network365.agora.connector.smsc.smpp.SMPPResponder;
import network365.agora.unittest.framework.connector.ConnectorTestHarness;
import network365.agora.unittest.framework.protocol.SimulationInitiator;

public class SmppResponderTestCase extends TestCase
{
    public static final String ACCOUNT_NAME = "smscon";
    public static final String ACCOUNT_PASSWORD = "password";
    public static final String QUEUE_NAME = "inbox";

    public static final int PORT = 30101;

    /**
     * harness, connector and simulator are rebuilt in each setUp and nulled in tearDown;
     * subclasses use them directly.
     */
    protected ConnectorTestHarness harness;
    protected SMPPResponder connector;
    protected SimulationInitiator simulator;
    
    public SmppResponderTestCase(String name) {
        super(name);
    }

    public void setUp() {
        harness = ConnectorTestHarness.getInstance(true);
	    harness.addAccount(ACCOUNT_NAME, ACCOUNT_PASSWORD);
	    harness.addMessageQueue(ACCOUNT_NAME, QUEUE_NAME);
	    connector = new SMPPResponder();
	    connector.setPort(new Integer(PORT));
	    connector.setSystemId(ACCOUNT_NAME);
	    connector.setScInterfaceVersion(new Integer(2));
	    harness.setProtocolConnector(connector);
	    simulator = new SimulationInitiator(null, PORT);
    }

    public void tearDown() {
        // This guard skips the reset when setUp failed before the harness was assigned.
        if (harness != null) {
            harness.reset();
            harness = null;
        }
	    connector = null;
	    simulator = null;
    }
}
