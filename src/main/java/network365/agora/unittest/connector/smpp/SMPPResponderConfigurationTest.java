/*
 * These JUnit 3 tests check each configuration property of SMPPResponder. For every property they
 * assert the default on a fresh instance, expect an IllegalArgumentException for null, set a valid
 * value and read it back, and then probe values that must be rejected. setUp builds a new
 * responder before each test method and tearDown drops it, so values set in one test never leak
 * into another. suite and main let the class run alone in the text runner.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.SMPPResponder;

import org.apache.log4j.Category;

/**
 * Each test method gets its own instance of this class, so the conn field is never shared between
 * tests.
 */
public class SMPPResponderConfigurationTest extends TestCase {

    /**
     * A shared static logger; each test writes its own class and method name at info level so runs
     * can be matched up in the log.
     */
    private static final Category log = Category.getInstance(SMPPResponderConfigurationTest.class);
    /**
     * Holds the responder under test; setUp replaces it before every test method.
     */
    private SMPPResponder conn;

    /**
     * Creates a new {@link SMPPResponderConfigurationTest}.
     *
     */
    public SMPPResponderConfigurationTest(String s) {
        // The string is the name of the test method that TestCase will run for this instance.
        super(s);
    }

    public static void main(String[] args) {
        // Builds the suite and runs it with the console runner, which prints the results and
        // failures to standard output.
        TestRunner.run(suite());
    }

    public static Test suite() {
        // TestSuite finds every public no-argument method whose name starts with "test" by
        // reflection and makes one instance of this class for each.
        return new TestSuite(SMPPResponderConfigurationTest.class);
    }

    public void setUp() {
        // A new responder is needed here so that the default-value assertions at the top of each
        // test see untouched state.
        conn = new SMPPResponder();
    }

    public void tearDown() {
        // Drops the reference so the responder can be collected between test methods.
        conn = null;
    }

    public void testDescriptionValues() {

        log.info(getClass().getName() + ".testDescriptionValues()");

        // default is blank
        assertEquals("Description - incorrect default", "", conn.getDescription());

        // check bad value
        try {
            // The setter must throw. If it returns normally, fail throws AssertionFailedError,
            // which the IllegalArgumentException handler does not catch, so the test fails. Any
            // other exception type also escapes and counts as an error.
            conn.setDescription(null);
            fail("Description - should not have accepterd a null value.");
        } catch (IllegalArgumentException e) { }

        // check some values
        conn.setDescription("some text");
        assertEquals("Description - incorrect after configuring", "some text", conn.getDescription());

    }

    public void testPortValues() {

        log.info(getClass().getName() + ".testPortValues()");

        // default is 0
        assertEquals("Port - incorrect default", new Integer(0), conn.getPort());

        // check bad value
        try {
            // The setters take Integer objects, so null reaches the setter itself instead of
            // failing on unboxing.
            conn.setPort(null);
            fail("Port - should not have accepterd a null value.");
        } catch (IllegalArgumentException e) { }

        // check some values
        conn.setPort(new Integer(10));
        assertEquals("Port - incorrect after configuring", new Integer(10), conn.getPort());

        // check limits
        try {
            // Only the two values just outside the usual TCP port range are probed: -1 and 65536.
            // The edge values 0 and 65535 are not set here, although 0 is the default.
            conn.setPort(new Integer(-1));
            fail("Expected negative port number to fail");
        } catch (IllegalArgumentException e) { }
        try {
            conn.setPort(new Integer(65536));
            fail("Expected large port number to fail");
        } catch (IllegalArgumentException e) { }

    }

    public void testKeepAliveValues() {

        log.info(getClass().getName() + ".testKeepAliveValues()");

        // default is false
        assertEquals("KeepAlive - incorrect default", Boolean.FALSE, conn.getKeepAlive());

        // check bad value
        try {
            conn.setKeepAlive(null);
            fail("Keep-Alive - should not have accepterd a null value.");
        } catch (IllegalArgumentException e) { }

        // check some values
        conn.setKeepAlive(Boolean.TRUE);
        assertEquals("KeepAlive - incorrect after configuring", Boolean.TRUE, conn.getKeepAlive());

    }

    public void testSystemIdValues() {

        log.info(getClass().getName() + ".testSystemIdValues()");

        //default is blank
        assertEquals("SystemId - incorrect default", "", conn.getSystemId());

        // check bad value
        try {
            conn.setSystemId(null);
            fail("SystemId - should not have accepterd a null value.");
        } catch (IllegalArgumentException e) { }

        // check some values
        conn.setSystemId("sysid");
        assertEquals("SystemId - incorrect after configuring", "sysid", conn.getSystemId());

        // check max length of 15 characters
        conn.setSystemId("123456789012345");
        assertEquals("SystemId - incorrect after setting longest", "123456789012345", conn.getSystemId());
        try {
            conn.setSystemId("1234567890123456");
            fail("Expected long  systype to fail");
        } catch (IllegalArgumentException e) { }

    }

    public void testScInterfaceVersionValues() {

        log.info(getClass().getName() + ".testScInterfaceVersionValues()");

        // default is SMPP 3.4
        final int SMPP_3_3_LEGACY = 0;
        final int SMPP_3_3 = 1;
        final int SMPP_3_4 = 2;
        assertEquals("ScInterfaceVersion - incorrect default", new Integer(2), conn.getScInterfaceVersion());

        // check bad value
        try {
            conn.setScInterfaceVersion(null);
            fail("ScInterfaceVersion - should not have accepted a null value");
        } catch (IllegalArgumentException e) { }

        // check some values
        conn.setScInterfaceVersion(new Integer(SMPP_3_3_LEGACY));
        assertEquals("ScInterfaceVersion - incorrect after configuring Legacy SMPP 3.3", new Integer(SMPP_3_3_LEGACY), conn.getScInterfaceVersion());
        conn.setScInterfaceVersion(new Integer(SMPP_3_4));
        assertEquals("ScInterfaceVersion - incorrect after configuring SMPP 3.4", new Integer(SMPP_3_4), conn.getScInterfaceVersion());

        // check limits
        try {
            // The values -1 and 3 sit on either side of the accepted range 0 to 2, so they check
            // both ends of the range check.
            conn.setScInterfaceVersion(new Integer(-1));
            fail("Expected invalid protocol version to fail");
        } catch (IllegalArgumentException e) { }
        try {
            conn.setScInterfaceVersion(new Integer(3));
            fail("Expected invalid protocol version to fail");
        } catch (IllegalArgumentException e) { }

    }

    public void testSessionMaxValues() {

        log.info(getClass().getName() + ".testSessionMaxValues()");

        // default is 10
        assertEquals("SessionMax - incorrect default", new Integer(10), conn.getSessionMax());

        // check bad value
        try {
            conn.setSessionMax(null);
            fail("SessionMax - should not have accepterd a null value.");
        } catch (IllegalArgumentException e) { }

        // check some values
        conn.setSessionMax(new Integer(100));
        assertEquals("SessionMax - incorrect after configuring", new Integer(100), conn.getSessionMax());

        // check limits
        try {
            conn.setSessionMax(new Integer(-1));
            fail("SessionMax - Expected negative value to fail");
        } catch (IllegalArgumentException e) { }
        try {
            conn.setSessionMax(new Integer(0));
            fail("SessionMax - Expected zero to fail");
        } catch (IllegalArgumentException e) { }

    }

    public void testBindTimeoutValues() {

        log.info(getClass().getName() + ".testBindTimeoutValues()");

        // default is 60
        assertEquals("BindTimeout - incorrect default", new Integer(60), conn.getBindTimeout());

        // check bad value
        try {
            conn.setBindTimeout(null);
            fail("BindTimeout - should not have accepterd a null value.");
        } catch (IllegalArgumentException e) { }

        // check some values
        conn.setBindTimeout(new Integer(100));
        assertEquals("BindTimeout - incorrect after configuring", new Integer(100), conn.getBindTimeout());

        // check limits
        try {
            conn.setBindTimeout(new Integer(-1));
            fail("BindTimeout - Expected negative value to fail");
        } catch (IllegalArgumentException e) { }
        try {
            conn.setBindTimeout(new Integer(0));
            fail("BindTimeout - Expected zero value to fail");
        } catch (IllegalArgumentException e) { }

    }


    public void testRetryIntervalValues() {

        log.info(getClass().getName() + ".testRetryIntervalValues()");

        // default is 60
        assertEquals("RetryInterval - incorrect default", new Integer(60), conn.getRetryInterval());

        // check bad value
        try {
            conn.setRetryInterval(null);
            fail("RetryInterval - should not have accepterd a null value.");
        } catch (IllegalArgumentException e) { }

        // check some values
        conn.setRetryInterval(new Integer(100));
        assertEquals("RetryInterval - incorrect after configuring", new Integer(100), conn.getRetryInterval());

        // check limits
        try {
            conn.setRetryInterval(new Integer(-1));
            fail("RetryInterval - Expected negative value to fail");
        } catch (IllegalArgumentException e) { }
        try {
            conn.setRetryInterval(new Integer(0));
            fail("RetryInterval - Expected zero value to fail");
        } catch (IllegalArgumentException e) { }

    }


    public void testDefaultCharsetValues() {

        log.info(getClass().getName() + ".testDefaultCharsetValues()");

        // default is 0
        assertEquals("DefaultCharset - incorrect default", new Integer(0), conn.getDefaultCharset());

        // check bad value
        try {
            conn.setDefaultCharset(null);
            fail("DefaultCharset - should not have accepterd a null value.");
        } catch (IllegalArgumentException e) { }

        // check some values
        final int SETTING_MAX = 3;
        for (int i = 0; i < SETTING_MAX; i++) {
            conn.setDefaultCharset(new Integer(i));
            assertEquals("DefaultCharset - incorrect after configuring 0x34", new Integer(i), conn.getDefaultCharset());
        }

        // check limits
        try {
            conn.setDefaultCharset(new Integer(SETTING_MAX));
            fail("Expected invalid charset to fail");
        } catch (IllegalArgumentException e) { }

    }

    public void testAlternativeDefaultCharsetValues() {

        log.info(getClass().getName() + ".testAlternativeDefaultCharsetValues()");

        // default is blank
        assertEquals("AlternativeDefaultCharset - incorrect default", "", conn.getAlternativeDefaultCharset());

        // check bad value
        try {
            conn.setAlternativeDefaultCharset(null);
            fail("AlternativeDefaultCharset - should not have accepterd a null value.");
        } catch (IllegalArgumentException e) { }

        // US-ASCII is a charset that every Java platform must support, so this round trip does not
        // depend on which charsets are installed.
        conn.setAlternativeDefaultCharset("US-ASCII");
        assertEquals("AlternativeDefaultCharset - incorrect after configuring", "US-ASCII", conn.getAlternativeDefaultCharset());

        // check invalid values
        try {
            // The test expects the setter to check the name against the platform's charsets, not
            // just store the string, so an unknown name must throw.
            conn.setAlternativeDefaultCharset("NoSuchCharset");
            fail("Expected invalid charset to fail");
        } catch (IllegalArgumentException e) { }

    }

    public void testUserDcsToCharsetMapValues() {

        log.info(getClass().getName() + ".testUserDcsToCharsetMapValues()");

        // default is blank
        assertEquals("UserDcsToCharsetMap - incorrect default", "", conn.getUserDcsToCharsetMap());

        // check bad value
        try {
            conn.setUserDcsToCharsetMap(null);
            fail("UserDcsToCharsetMap - should not have accepted a null value");
        } catch (IllegalArgumentException e) { }

        // The map is a comma-separated list of number=charset entries. The getter must return the
        // text exactly as it was given, for both a single entry and two entries.
        conn.setUserDcsToCharsetMap("1=US-ASCII");
        assertEquals("UserDcsToCharsetMap - incorrect after configuring", "1=US-ASCII", conn.getUserDcsToCharsetMap());
        conn.setUserDcsToCharsetMap("1=US-ASCII,2=UTF-8");
        assertEquals("UserDcsToCharsetMap - incorrect after configuring", "1=US-ASCII,2=UTF-8", conn.getUserDcsToCharsetMap());

        // check invalid values
        try {
            // "1=" has a key but an empty charset, so this checks the format rule. The next case
            // has a well-formed entry whose charset name does not exist, so this checks the value
            // rule.
            conn.setUserDcsToCharsetMap("1=");
            fail("Expected invalid DCS charset map formatting to fail");
        } catch (IllegalArgumentException e) { }
        try {
            conn.setUserDcsToCharsetMap("1=NoSuchCharset");
            fail("Expected invalid DCS charset map value to fail");
        } catch (IllegalArgumentException e) { }

    }

    public void testUseCharsetToDcsMapValues() {

        // This test covers the reverse mapping, from charset to data coding number. Its entries
        // are written charset=number.
        log.info(getClass().getName() + ".testUserDcsToCharsetMapValues()");

        // default is blank
        assertEquals("UserCharsetToDcsMap - incorrect default", "", conn.getUserCharsetToDcsMap());

        // check bad value
        try {
            conn.setUserCharsetToDcsMap(null);
            fail("UserCharsetToDcsMap - should not have accepted a null value");
        } catch (IllegalArgumentException e) { }

        // Each setter call replaces the whole map string. The two-entry value read back afterwards
        // therefore shows no trace of the one-entry value set before it.
        conn.setUserCharsetToDcsMap("US-ASCII=1");
        assertEquals("UserDcsToCharsetMap - incorrect after configuring", "US-ASCII=1", conn.getUserCharsetToDcsMap());
        conn.setUserCharsetToDcsMap("US-ASCII=1,UTF-8=2");
        assertEquals("UserCharsetToDcsMap - incorrect after configuring", "US-ASCII=1,UTF-8=2", conn.getUserCharsetToDcsMap());

        // check invalid values
        try {
            // An entry with no number after the equals sign must fail. So must a number mapped
            // from a charset the platform does not know.
            conn.setUserCharsetToDcsMap("US-ASCII=");
            fail("Expected invalid DCS charset map formatting to fail");
        } catch (IllegalArgumentException e) { }
        try {
            conn.setUserCharsetToDcsMap("NoSuchCharset=1");
            fail("Expected invalid DCS charset map value to fail");
        } catch (IllegalArgumentException e) { }

    }


}
