/*
 * Runs testDataSmPdu from PduDataSmRespTestBase with protocolVersion 2, so each case 2 branch
 * applies and every optional setter there must throw SMPPException.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.ConnectionContext;

public class PduDataSmResp33Test extends PduDataSmRespTestBase
{
    public PduDataSmResp33Test(String string)
    {
        super(string);

        connectionContext = new ConnectionContext(null);
        connectionContext.protocolVersion = 2;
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
        TestRunner.run(new TestSuite(PduDataSmResp33Test.class));
    }

}
