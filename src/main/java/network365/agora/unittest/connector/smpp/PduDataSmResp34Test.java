/*
 * Runs testDataSmPdu from PduDataSmRespTestBase with protocolVersion 3, so the case 3 branches
 * apply: setters must accept values within their limits, reject ones past them, and keep what is
 * read back.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.ConnectionContext;

public class PduDataSmResp34Test extends PduDataSmRespTestBase
{
    public PduDataSmResp34Test(String string)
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
        TestRunner.run(new TestSuite(PduDataSmResp34Test.class));
    }

}
