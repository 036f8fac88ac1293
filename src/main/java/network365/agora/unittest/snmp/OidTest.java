/*
 * Checks that each trap OID constant in TrapOids equals a fixed dotted-decimal string, so a
 * renumbered constant makes the test fail. The suite method wraps the class so that main can run
 * it with the JUnit text runner. The single test method logs its name, then compares eleven
 * constants one at a time.
 */
package network365.agora.unittest.snmp;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.snmp.TrapOids;

import org.apache.log4j.Logger;

/**
 * Unit test for checking trap OID values.
 */
public class OidTest extends TestCase
{
    /**
     * Class-level logger; the test uses it only to record which test method is running.
     */
    private static final Logger log = Logger.getLogger(OidTest.class);

    /**
     * JUnit 3 constructor; the name chooses the test method this instance runs when the framework
     * builds the suite.
     */
    public OidTest(String testName)
    {
        super(testName);
    }

    /**
     * Runs the test case.
     */
    public static void main(String[] args)
    {
        TestRunner.run(suite());
    }

    /**
     * Create the test case
     *
     * @return test case
     */
    public static Test suite()
    {
        // TestSuite built from the class collects every public method whose name starts with test,
        // here only testTrapOids.
        return new TestSuite( OidTest.class );
    }


    public void testTrapOids()
    {
        log.info(this.getClass().getName() + ".testTrapOids()");

      // Whole strings are compared, so an OID must match character for character; assertEquals
      // stops at the first mismatch, so the constants after a failing one go unchecked in that
      // run.
      assertEquals( "INVALID_CONFIG OID is incorrect. ", "1.3.6.1.4.1.6190.1.2.1.1", TrapOids.INVALID_CONFIG );
      assertEquals( "INIT_FAILED OID is incorrect. ", "1.3.6.1.4.1.6190.1.2.1.2", TrapOids.INIT_FAILED );
      assertEquals( "START_FAILED OID is incorrect. ", "1.3.6.1.4.1.6190.1.2.1.3", TrapOids.START_FAILED );
      assertEquals( "JMS_CONNECT_FAILED OID is incorrect. ", "1.3.6.1.4.1.6190.1.2.1.12", TrapOids.JMS_CONNECT_FAILED );
      assertEquals( "CONFIG_LOAD_FAILED OID is incorrect. ", "1.3.6.1.4.1.6190.1.2.1.1000", TrapOids.CONFIG_LOAD_FAILED );
      assertEquals( "CONFIG_SAVE_FAILED OID is incorrect. ", "1.3.6.1.4.1.6190.1.2.1.1001", TrapOids.CONFIG_SAVE_FAILED );
      assertEquals( "RMI_REGISTRY_FAILED OID is incorrect. ", "1.3.6.1.4.1.6190.1.2.1.1002", TrapOids.RMI_REGISTRY_FAILED );
      assertEquals( "APPAPI_RESPONDER_FAILED OID is incorrect. ", "1.3.6.1.4.1.6190.1.2.1.1003", TrapOids.APPAPI_RESPONDER_FAILED );
      assertEquals( "ADMINAPI_RESPONDER_FAILED", "1.3.6.1.4.1.6190.1.2.1.1004", TrapOids.ADMINAPI_RESPONDER_FAILED );
      assertEquals( "JMX_RESPONDER_FAILED OID is incorrect. ", "1.3.6.1.4.1.6190.1.2.1.1005", TrapOids.JMX_RESPONDER_FAILED );
      assertEquals( "SMSC_CONNECT_FAILED OID is incorrect. ", "1.3.6.1.4.1.6190.1.2.1.1006", TrapOids.SMSC_CONNECT_FAILED );


    }

}
