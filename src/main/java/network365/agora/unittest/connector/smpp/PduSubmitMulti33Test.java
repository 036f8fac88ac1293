package network365.agora.unittest.connector.smpp;

import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * Runs the PduSubmitMultiTestBase tests with protocolVersion 2.
 */
public class PduSubmitMulti33Test extends PduSubmitMultiTestBase {

    /**
     * TestSuite creates one instance per test method through this constructor, so each test gets a
     * fresh ConnectionContext.
     */
    public PduSubmitMulti33Test(String name) {
        super(name);
        connectionContext = new ConnectionContext(null);
        connectionContext.protocolVersion = 2;
    }

    public void logEvent(int level, int category, java.lang.Object message){
        fail("Deprecated logEvent() called. Please correct.");
    }


    public static void main(String args[]) {
        TestRunner.run(new TestSuite(testClass == null ? testClass = classForName("network365.agora.unittest.connector.smpp.PduSubmitMulti33Test") : testClass));
    }


    /**
     * This test class, looked up by name on first use.
     */
    static Class testClass;
    static Class classForName(String aName) {
        try{
            return Class.forName(aName);
        }
        catch(ClassNotFoundException cnf){
            throw new NoClassDefFoundError(cnf.getMessage());
        }
    }
}
