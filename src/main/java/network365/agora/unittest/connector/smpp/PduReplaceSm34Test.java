/*
 * Runs the replace_sm checks of PduReplaceSmTestBase with protocolVersion 3, so the 64-character
 * message_id and 254-byte short_message limits apply.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.ConnectionContext;

public class PduReplaceSm34Test extends PduReplaceSmTestBase{

    public PduReplaceSm34Test(String name) {
        super(name);
        // Set in the constructor because JUnit creates one instance per test method and the
        // inherited test reads the context.
        connectionContext = new ConnectionContext(null);
        connectionContext.protocolVersion = 3;
    }

    public void logEvent(int level, int category, java.lang.Object message){
        fail("Deprecated logEvent() called. Please correct.");
    }


    public static void main(String args[]) {
        TestRunner.run(new TestSuite(PduReplaceSm34Test.class));
    }
}
