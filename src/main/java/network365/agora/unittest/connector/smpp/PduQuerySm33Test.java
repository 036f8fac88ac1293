/*
 * Binds PduQuerySmTestBase to a ConnectionContext with protocolVersion 2, set in the constructor
 * before any test runs, and main runs this class's tests in the JUnit text runner.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.ConnectionContext;

public class PduQuerySm33Test extends PduQuerySmTestBase {

	public PduQuerySm33Test(String name) {
		super(name);
		connectionContext = new ConnectionContext (null);
		connectionContext.protocolVersion = 2;
	}
	
	/**
	 * Any call to the three-argument logEvent fails the test.
	 */
	public void logEvent (int module, int level, Object msg) {
		fail ("Deprecated logEvent() called. Please correct.");
	}
	
	public static void main(String[] args) {
		TestRunner.run (new TestSuite (PduQuerySm33Test.class));
	}

}
