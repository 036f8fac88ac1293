/*
 * Runs the tests inherited from PduSubmitMultiRespTestBase with a ConnectionContext whose
 * protocolVersion is 2; main runs them through the JUnit text runner.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.ConnectionContext;

public class PduSubmitMultiResp33Test extends PduSubmitMultiRespTestBase {

    public PduSubmitMultiResp33Test(String name) {
        super(name);
        connectionContext = new ConnectionContext(null);
        connectionContext.protocolVersion = 2;
    }

    /**
     * Calling this overload fails the current test.
     */
    public void logEvent(int level, int category, java.lang.Object message){
        fail("Deprecated logEvent() called. Please correct.");
    }


    public static void main(String args[]) {
        TestRunner.run(new TestSuite(PduSubmitMultiResp33Test.class));
    }
}
