/*
 * Reuses the cancel PDU test from PduCancelSmTestBase with protocolVersion 3, so its message id
 * check takes the case 3 branch: 64 characters accepted, 65 rejected.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.ConnectionContext;

public class PduDeliverSm34Test extends PduCancelSmTestBase
{
    public PduDeliverSm34Test(String string)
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
        TestRunner.run(new TestSuite(PduDeliverSm34Test.class));
    }

}
