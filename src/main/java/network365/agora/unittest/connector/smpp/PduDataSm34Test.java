package network365.agora.unittest.connector.smpp;

import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * Runs the PduDataSmTestBase tests with protocolVersion 3.
 */
public class PduDataSm34Test extends PduDataSmTestBase
{
	static Class class$network365$agora$unittest$connector$smpp$PduDataSm34Test;

    public PduDataSm34Test(String string)
    {
        super(string);

        connectionContext = new ConnectionContext(null);
        // Set before any test method runs. JUnit builds one instance per test method, so each test
        // gets its own context.
        connectionContext.protocolVersion = 3;
    }

    public void logEvent(int level, int loggClass, Object message)
    {
        // Fails the running test so that any call to the three-argument form is caught.
        fail("Deprecated logEvent() called. Please correct.");
    }

    public static void main(String[] args)
    {
        // The class is looked up by name once and cached. The suite then runs every test method in
        // text mode.
        TestRunner.run(new TestSuite(class$network365$agora$unittest$connector$smpp$PduDataSm34Test == null ? (class$network365$agora$unittest$connector$smpp$PduDataSm34Test = class$("network365.agora.unittest.connector.smpp.PduDataSm34Test")) : class$network365$agora$unittest$connector$smpp$PduDataSm34Test));
    }

	/**
	 * Turns a missing class into the unchecked NoClassDefFoundError, so callers need no try block.
	 */
	static Class class$(String class$name) {
		try {
			return Class.forName(class$name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
