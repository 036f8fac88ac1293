/*
 * Runs the tests inherited from PduDataSmTestBase with a connection context whose protocolVersion
 * is 3. The constructor sets this context, so each test instance that JUnit builds gets its own.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.ConnectionContext;

public class PduDataSm34Test extends PduDataSmTestBase
{
    public PduDataSm34Test(String string)
    {
        super(string);

        connectionContext = new ConnectionContext(null);
        connectionContext.protocolVersion = 3;
    }

    /**
     * Any call to the three-argument logging overload fails the test.
     */
    public void logEvent(int level, int loggClass, Object message)
    {
        fail("Deprecated logEvent() called. Please correct.");
    }

    public static void main(String[] args)
    {
        // The suite runs every test method in text mode.
        TestRunner.run(new TestSuite(PduDataSm34Test.class));
    }

}
