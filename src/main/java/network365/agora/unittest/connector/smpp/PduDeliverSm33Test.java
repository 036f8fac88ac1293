/*
 * Reuses the cancel PDU test from PduCancelSmTestBase with protocolVersion 2, so its message id
 * check takes the case 2 branch: eight characters accepted, nine rejected.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.ConnectionContext;

public class PduDeliverSm33Test extends PduCancelSmTestBase
{
    public PduDeliverSm33Test(String string)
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
        TestRunner.run(new TestSuite(PduDeliverSm33Test.class));
    }

}
