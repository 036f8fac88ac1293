/*
 * Checks the configuration properties of a freshly built SMPPInitiator one by one. For each
 * property it asserts the default value and that null is refused with IllegalArgumentException. It
 * then checks that a valid value reads back unchanged through the getter and, where the setter
 * enforces a range, length or format, that values just outside it are refused. setUp builds a new
 * initiator before every test method and tearDown drops it, so each default assertion sees an
 * untouched object whatever tests ran first. The tests call only getters, setters and the status
 * getter, each logging a line through log4j as it starts.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.SMPPInitiator;

import org.apache.log4j.Category;

/**
 * JUnit 3 test case: test methods are found by reflection on their public void test* names, so a
 * new property check needs only a method named that way.
 */
public class SMPPInitiatorConfigurationTest extends TestCase
	{
	/**
	 * Shared log4j category for the class, used only to trace which test is starting.
	 */
	private static final Category log = Category.getInstance ( SMPPInitiatorConfigurationTest.class );

	/**
	 * Object under test; replaced before every test method by setUp, so a value set in one test
	 * never leaks into another test's default checks.
	 */
	private SMPPInitiator conn;


	/**
	 * Runs the whole suite with the JUnit text runner, which prints results to the console.
	 */
	public static void main ( String[] args )
		{
		TestRunner.run ( suite () );
		}


	/**
	 * Builds a suite holding every public test* method of this class, one TestCase instance per
	 * method.
	 */
	public static Test suite()
		{
		return new TestSuite ( SMPPInitiatorConfigurationTest.class );
		}


	/**
	 * JUnit 3 uses this name to pick the single test method each instance runs.
	 */
	public SMPPInitiatorConfigurationTest ( String name )
		{
		super ( name );
		}


	/**
	 * Runs before each test method; a fresh initiator is needed because the default-value
	 * assertion at the top of every test would fail if an earlier test had changed a shared
	 * object.
	 */
	public void setUp()
		{
		conn = new SMPPInitiator();
		}


	/**
	 * Drops the initiator after each test; the next setUp builds a new one.
	 */
	public void tearDown()
		{
		conn = null;
		}


	public void testDescriptionValues()
		{
		log.info ( this.getClass().getName() + ".testDescriptionValues()" );

		assertEquals ( "Description - incorrect default", "", conn.getDescription() );

		// Null must be refused with IllegalArgumentException: if the setter accepts it, fail()
		// throws AssertionFailedError, which this catch does not match, so the test fails; any
		// other exception type also escapes and fails the test. Every null check below follows
		// this pattern.
		try
			{
			conn.setDescription ( null );
			fail ( "Description - should not have accepted a null value" );
			}
		catch (IllegalArgumentException iae) {}

		// A valid value must be stored and returned unchanged by the getter.
		conn.setDescription ( "some text" );
		assertEquals ( "Description - incorrect after configuring", "some text", conn.getDescription() );
		}


	public void testAccountNameValues()
		{
		log.info ( this.getClass().getName() + ".testAccountNameValues()" );

		assertEquals ( "AccountName - incorrect default", "", conn.getAccountName() );

		try
			{
			conn.setAccountName ( null );
			fail ( "AccountName - should not have accepted a null value" );
			}
		catch (IllegalArgumentException iae) {}

		conn.setAccountName ( "smscon" );
		assertEquals ( "AccountName - incorrect after configuring", "smscon", conn.getAccountName() );
		}


	public void testAccountPasswordValues()
		{
		log.info ( this.getClass().getName() + ".testAccountPasswordValues()" );

		// Account password follows the same empty-default, null-refused pattern; unlike
		// SMSCPassword, no length limit is probed here.
		assertEquals ( "AccountPassword - incorrect default", "", conn.getAccountPassword() );

		try
			{
			conn.setAccountPassword ( null );
			fail ( "AccountPassword - should not have accepted a null value" );
			}
		catch (IllegalArgumentException iae) {}

		conn.setAccountPassword ( "password" );
		assertEquals ( "AccountPassword - incorrect after configuring", "password", conn.getAccountPassword() );
		}


	public void testQueueNameValues()
		{
		log.info ( this.getClass().getName() + ".testQueueNameValues()" );

		// Queue name is the only text property in this class with a non-empty default, "inbox".
		assertEquals ( "QueueName - incorrect default", "inbox", conn.getQueueName() );

		try
			{
			conn.setQueueName ( null );
			fail ( "QueueName - should not have accepted a null value" );
			}
		catch (IllegalArgumentException iae) {}

		conn.setQueueName ( "in2" );
		assertEquals ( "QueueName - incorrect after configuring", "in2", conn.getQueueName() );
		}


	public void testRetryIntervalValues()
		{
		log.info ( this.getClass().getName() + ".testRetryIntervalValues()" );

		// Default retry interval is 60.
		assertEquals ( "RetryInterval - incorrect default", new Integer ( 60 ), conn.getRetryInterval() );

		try
			{
			conn.setRetryInterval ( null );
			fail ( "RetryInterval - should not have accepted a null value" );
			}
		catch (IllegalArgumentException iae) {}

		conn.setRetryInterval ( new Integer ( 10 ) );
		assertEquals ( "RetryInterval - incorrect after configuring", new Integer ( 10 ), conn.getRetryInterval() );

		// Only -1 is probed below the valid range; zero is neither accepted nor rejected here.
		try
			{
			conn.setRetryInterval ( new Integer ( -1 ) );
			fail ( "Expected negative retry interval to fail" );
			}
		catch (IllegalArgumentException iae) {}
		}


	public void testSMSCHostValues()
		{
		log.info ( this.getClass().getName() + ".testSMSCHostValues()" );

		// Only null is probed as bad input for the host; no format check is exercised.
		assertEquals ( "SMSCHost - incorrect default", "", conn.getSMSCHost() );

		try
			{
			conn.setSMSCHost ( null );
			fail ( "SMSCHost - should not have accepted a null value" );
			}
		catch (IllegalArgumentException iae) {}

		conn.setSMSCHost ( "localhost" );
		assertEquals ( "SMSCHost - incorrect after configuring", "localhost", conn.getSMSCHost() );
		}


	public void testSMSCPortValues()
		{
		log.info ( this.getClass().getName() + ".testSMSCPortValues()" );

		// The default of 0 is never passed back through the setter, so this test does not show
		// whether 0 is an accepted setting.
		assertEquals ( "SMSCPort - incorrect default", new Integer ( 0 ), conn.getSMSCPort() );

		try
			{
			conn.setSMSCPort ( null );
			fail ( "SMSCPort - should not have accepted a null value" );
			}
		catch (IllegalArgumentException iae) {}

		conn.setSMSCPort ( new Integer ( 10 ) );
		assertEquals ( "SMSCPort - incorrect after configuring", new Integer ( 10 ), conn.getSMSCPort() );

		try
			{
			conn.setSMSCPort ( new Integer ( -1 ) );
			fail ( "Expected negative port number to fail" );
			}
		catch (IllegalArgumentException iae) {}

		// 65536 is one past the largest value a 16-bit TCP port can hold, so together with -1 this
		// brackets the allowed range.
		try
			{
			conn.setSMSCPort ( new Integer ( 65536 ) );
			fail ( "Expected large port number to fail" );
			}
		catch (IllegalArgumentException iae) {}
		}


	public void testKeepAliveValues()
		{
		log.info ( this.getClass().getName() + ".testKeepAliveValues()" );

		// KeepAlive is off by default.
		assertEquals ( "KeepAlive - incorrect default", new Boolean ( false ), conn.getKeepAlive() );

		try
			{
			conn.setKeepAlive ( null );
			fail ( "KeepAlive - should not have accepted a null value" );
			}
		catch (IllegalArgumentException iae) {}

		conn.setKeepAlive ( new Boolean ( true ) );
		assertEquals ( "KeepAlive - incorrect after configuring", new Boolean ( true ), conn.getKeepAlive() );
		}


	public void testEsmeInterfaceVersionValues()
		{
		log.info ( this.getClass().getName() + ".testEsmeInterfaceVersionValues()" );

		// Local codes mirror the integers the setter expects for each protocol variant: 0, 1 and 2
		// are valid, and the values just outside them, -1 and 3, are refused below.
		final int SMPP_3_3_LEGACY = 0;
		final int SMPP_3_3 = 1;
		final int SMPP_3_4 = 2;

		// Default is the SMPP_3_3 code, 1.
		assertEquals ( "EsmeInterfaceVersion - incorrect default", new Integer ( SMPP_3_3 ), conn.getEsmeInterfaceVersion() );

		try
			{
			conn.setEsmeInterfaceVersion ( null );
			fail ( "EsmeInterfaceVersion - should not have accepted a null value" );
			}
		catch (IllegalArgumentException iae) {}

		// Both other codes are accepted and read back; setting them in turn also shows the setter
		// replaces an earlier non-default value.
		conn.setEsmeInterfaceVersion ( new Integer ( SMPP_3_3_LEGACY ) );
		assertEquals ( "EsmeInterfaceVersion - incorrect after configuring Legacy SMPP 3.3", new Integer ( SMPP_3_3_LEGACY ), conn.getEsmeInterfaceVersion() );
		conn.setEsmeInterfaceVersion ( new Integer ( SMPP_3_4 ) );
		assertEquals ( "EsmeInterfaceVersion - incorrect after configuring SMPP 3.4", new Integer ( SMPP_3_4 ), conn.getEsmeInterfaceVersion() );

		try
			{
			conn.setEsmeInterfaceVersion ( new Integer ( -1 ) );
			fail ( "Expected invalid protocol version to fail" );
			}
		catch (IllegalArgumentException iae) {}

		try
			{
			conn.setEsmeInterfaceVersion ( new Integer ( 3 ) );
			fail ( "Expected invalid protocol version to fail" );
			}
		catch (IllegalArgumentException iae) {}
		}


	public void testSMSCSystemIdValues()
		{
		log.info ( this.getClass().getName() + ".testSMSCSystemIdValues()" );

		assertEquals ( "SMSCSystemId - incorrect default", "", conn.getSMSCSystemId() );

		try
			{
			conn.setSMSCSystemId ( null );
			fail ( "SMSCSystemId - should not have accepted a null value" );
			}
		catch (IllegalArgumentException iae) {}

		conn.setSMSCSystemId ( "sysid" );
		assertEquals ( "SMSCSystemId - incorrect after configuring", "sysid", conn.getSMSCSystemId() );

		// System id accepts up to 15 characters: the 15-digit string reads back and the 16-digit
		// string below is refused, pinning the limit exactly.
		conn.setSMSCSystemId ( "123456789012345" );
		assertEquals ( "SMSCSystemId - incorrect after setting longest", "123456789012345", conn.getSMSCSystemId() );
		try
			{
			conn.setSMSCSystemId ( "1234567890123456" );
			fail ( "Expected long SMSC systype to fail" );
			}
		catch (IllegalArgumentException iae) {}
		}


	public void testSMSCSystemTypeValues()
		{
		log.info ( this.getClass().getName() + ".testSMSCSystemTypeValues()" );

		assertEquals ( "SMSCSystemType - incorrect default", "", conn.getSMSCSystemType() );

		try
			{
			conn.setSMSCSystemType ( null );
			fail ( "SMSCSystemType - should not have accepted a null value" );
			}
		catch (IllegalArgumentException iae) {}

		conn.setSMSCSystemType ( "systype" );
		assertEquals ( "SMSCSystemType - incorrect after configuring", "systype", conn.getSMSCSystemType() );

		// Same boundary check with a 12-character limit: 12 digits accepted, 13 refused.
		conn.setSMSCSystemType ( "123456789012" );
		assertEquals ( "SMSCSystemType - incorrect after setting longest", "123456789012", conn.getSMSCSystemType() );
		try
			{
			conn.setSMSCSystemType ( "1234567890123" );
			fail ( "Expected long SMSC systype to fail" );
			}
		catch (IllegalArgumentException iae) {}
		}


	public void testSMSCPasswordValues()
		{
		log.info ( this.getClass().getName() + ".testSMSCPasswordValues()" );

		assertEquals ( "SMSCPassword - incorrect default", "", conn.getSMSCPassword() );

		try
			{
			conn.setSMSCPassword ( null );
			fail ( "SMSCPassword - should not have accepted a null value" );
			}
		catch (IllegalArgumentException iae) {}

		conn.setSMSCPassword ( "password" );
		assertEquals ( "SMSCPassword - incorrect after configuring", "password", conn.getSMSCPassword() );

		// Password limit is 8 characters: 8 accepted, 9 refused.
		conn.setSMSCPassword ("12345678");
		assertEquals ( "SMSCPassword - incorrect after setting longest", "12345678", conn.getSMSCPassword() );
		try
			{
			conn.setSMSCPassword ( "123456789" );
			fail ( "Expected long SMSC password to fail" );
			}
		catch (IllegalArgumentException iae) {}
		}


	public void testSMSCCharsetValues()
		{
		log.info ( this.getClass().getName() + ".testSMSCCharsetValues()" );

		// Charset is an integer code defaulting to 0.
		assertEquals ( "SMSCCharset - incorrect default", new Integer ( 0 ), conn.getSMSCCharset() );

		try
			{
			conn.setSMSCCharset ( null );
			fail ( "SMSCCharset - should not have accepted a null value" );
			}
		catch (IllegalArgumentException iae) {}

		// Loop sets 0, 1 and 2 in turn, each of which must be accepted; SETTING_MAX is exclusive,
		// so 3 is left for the rejection check below.
		final int SETTING_MAX = 3;
		for (int i=0; i<SETTING_MAX; i++)
			{
			conn.setSMSCCharset ( new Integer ( i ) );
			assertEquals ( "SMSCCharset - incorrect after configuring 0x34", new Integer ( i ), conn.getSMSCCharset() );
			}

		try
			{
			conn.setSMSCCharset ( new Integer ( 3 ) );
			fail ( "Expected invalid charset to fail" );
			}
		catch (IllegalArgumentException iae) {}
		}


	public void testAlternativeSMSCCharsetValues()
		{
		log.info ( this.getClass().getName() + ".testAlternativeSMSCCharsetValues()" );

		assertEquals ( "AlternativeSMSCCharset - incorrect default", "", conn.getAlternativeSMSCCharset() );

		try
			{
			conn.setAlternativeSMSCCharset ( null );
			fail ( "AlternativeSMSCCharset - should not have accepted a null value" );
			}
		catch (IllegalArgumentException iae) {}

		// US-ASCII is one of the charsets every Java platform must support, so this value is
		// accepted on any runtime; a name no charset answers to is refused below.
		conn.setAlternativeSMSCCharset ( "US-ASCII" );
		assertEquals ( "AlternativeSMSCCharset - incorrect after configuring", "US-ASCII", conn.getAlternativeSMSCCharset() );

		try
			{
			conn.setAlternativeSMSCCharset ( "NoSuchCharset" );
			fail ( "Expected invalid charset to fail" );
			}
		catch (IllegalArgumentException iae) {}
		}


	public void testUserDcsToCharsetMapValues()
		{
		log.info ( this.getClass().getName() + ".testUserDcsToCharsetMapValues()" );

		// The map is kept as the text it was given: entries of the form code=charsetName separated
		// by commas, read back exactly as set, including the two-entry form.
		assertEquals ( "UserDcsToCharsetMap - incorrect default", "", conn.getUserDcsToCharsetMap() );

		try
			{
			conn.setUserDcsToCharsetMap ( null );
			fail ( "UserDcsToCharsetMap - should not have accepted a null value" );
			}
		catch (IllegalArgumentException iae) {}

		conn.setUserDcsToCharsetMap ( "1=US-ASCII" );
		assertEquals ( "UserDcsToCharsetMap - incorrect after configuring", "1=US-ASCII", conn.getUserDcsToCharsetMap() );

		conn.setUserDcsToCharsetMap ( "1=US-ASCII,2=UTF-8" );
		assertEquals ( "UserDcsToCharsetMap - incorrect after configuring", "1=US-ASCII,2=UTF-8", conn.getUserDcsToCharsetMap() );

		// An entry with nothing after '=' is refused as a format error, and an entry naming an
		// unknown charset is refused as a bad value; both surface as IllegalArgumentException.
		try
			{
			conn.setUserDcsToCharsetMap ( "1=" );
			fail ( "Expected invalid DCS charset map formatting to fail" );
			}
		catch (IllegalArgumentException iae) {}

		try
			{
			conn.setUserDcsToCharsetMap ( "1=NoSuchCharset" );
			fail ( "Expected invalid DCS charset map value to fail" );
			}
		catch (IllegalArgumentException iae) {}
		}


	public void testUseCharsetToDcsMapValues()
		{
		log.info ( this.getClass().getName() + ".testUserDcsToCharsetMapValues()" );

		// Reverse map: entries are charsetName=code, so the charset name sits on the left of '='.
		assertEquals ( "UserCharsetToDcsMap - incorrect default", "", conn.getUserCharsetToDcsMap() );

		try
			{
			conn.setUserCharsetToDcsMap ( null );
			fail ( "UserCharsetToDcsMap - should not have accepted a null value" );
			}
		catch (IllegalArgumentException iae) {}

		conn.setUserCharsetToDcsMap ( "US-ASCII=1" );
		assertEquals ( "UserDcsToCharsetMap - incorrect after configuring", "US-ASCII=1", conn.getUserCharsetToDcsMap() );

		conn.setUserCharsetToDcsMap ( "US-ASCII=1,UTF-8=2" );
		assertEquals ( "UserCharsetToDcsMap - incorrect after configuring", "US-ASCII=1,UTF-8=2", conn.getUserCharsetToDcsMap() );

		// A missing code after '=' and an unknown charset name on the left are both refused.
		try
			{
			conn.setUserCharsetToDcsMap ( "US-ASCII=" );
			fail ( "Expected invalid DCS charset map formatting to fail" );
			}
		catch (IllegalArgumentException iae) {}

		try
			{
			conn.setUserCharsetToDcsMap ( "NoSuchCharset=1" );
			fail ( "Expected invalid DCS charset map value to fail" );
			}
		catch (IllegalArgumentException iae) {}
		}


	public void testSMSCBatchSizeValues()
		{
		log.info ( this.getClass().getName() + ".testSMSCBatchSizeValues()" );

		// Batch size defaults to 20.
		assertEquals ( "SMSCBatchSize - incorrect default", new Integer ( 20 ), conn.getSMSCBatchSize() );

		try
			{
			conn.setSMSCBatchSize ( null );
			fail ( "SMSCBatchSize - should not have accepted a null value" );
			}
		catch (IllegalArgumentException iae) {}

		// -1 and 0 are refused and 1 and 255 accepted, with 256 refused below, so the valid range
		// is 1 to 255 inclusive.
		try
			{
			conn.setSMSCBatchSize ( new Integer ( -1 ) );
			fail ( "Expected invalid batchsize -1 to fail" );
			}
		catch (IllegalArgumentException iae) {}

		try
			{
			conn.setSMSCBatchSize ( new Integer ( 0 ) );
			fail ( "Expected invalid batchsize 0 to fail" );
			}
		catch (IllegalArgumentException iae) {}

		conn.setSMSCBatchSize ( new Integer ( 1 ) );
		assertEquals ( "SMSCBatchSize - incorrect after configuring " + 1, new Integer ( 1 ), conn.getSMSCBatchSize() );

		conn.setSMSCBatchSize ( new Integer ( 255 ) );
		assertEquals ( "SMSCBatchSize - incorrect after configuring " + 255, new Integer ( 255 ), conn.getSMSCBatchSize() );

		try
			{
			conn.setSMSCBatchSize ( new Integer ( 256 ) );
			fail ( "Expected invalid batchsize 256 to fail" );
			}
		catch (IllegalArgumentException iae) {}
		}


	public void testSMSCReceiverListenAddressValues()
		{
		log.info ( this.getClass().getName() + ".testSMSCReceiverListenAddressValues()" );

		assertEquals ( "SMSCReceiverListenAddress - incorrect default", "", conn.getSMSCReceiverListenAddress() );

		try
			{
			conn.setSMSCReceiverListenAddress ( null );
			fail ( "SMSCReceiverListenAddress - should not have accepted a null value" );
			}
		catch (IllegalArgumentException iae) {}

		// The address may carry a trailing '*', as in 087*; the test only shows the string is
		// stored as given, not how it is matched.
		conn.setSMSCReceiverListenAddress ( "087*" );
		assertEquals ( "SMSCReceiverListenAddress - incorrect after configuring", "087*", conn.getSMSCReceiverListenAddress() );

		// 40 characters is the longest accepted address; the 41-character string below is refused.
		conn.setSMSCReceiverListenAddress ( "1234567890123456789012345678901234567890" );
		assertEquals ( "SMSCReceiverListenAddress - incorrect after setting longest", "1234567890123456789012345678901234567890", conn.getSMSCReceiverListenAddress() );
		try
			{
			conn.setSMSCReceiverListenAddress ( "12345678901234567890123456789012345678901" );
			fail ( "Expected long SMSC receiver listen address to fail" );
			}
		catch (IllegalArgumentException iae) {}
		}


	public void testSMSCReceiverListenTONValues()
		{
		log.info ( this.getClass().getName() + ".testSMSCReceiverListenTONValues()" );

		// TON defaults to 1.
		assertEquals ( "SMSCReceiverListenTON - incorrect default", new Integer ( 1 ), conn.getSMSCReceiverListenTON() );

		try
			{
			conn.setSMSCReceiverListenTON ( null );
			fail ( "SMSCReceiverListenAddress - should not have accepted a null value" );
			}
		catch (IllegalArgumentException iae) {}

		// Every value from 0 to 6 must be accepted; -1 and 1000 are probed below, so values 7 to
		// 999 are not exercised here.
		final int SETTING_MAX = 7;
		for (int i=0; i<SETTING_MAX; i++)
			{
			conn.setSMSCReceiverListenTON ( new Integer ( i ) );
			assertEquals ( "SMSCReceiverListenTON - incorrect after configuring", new Integer ( i ), conn.getSMSCReceiverListenTON() );
			}

		try
			{
			conn.setSMSCReceiverListenTON ( new Integer ( -1 ) );
			fail ( "Expected negative TON to fail" );
			}
		catch (IllegalArgumentException iae) {}

		try
			{
			conn.setSMSCReceiverListenTON ( new Integer ( 1000 ) );
			fail ( "Expected large TON to fail" );
			}
		catch (IllegalArgumentException iae) {}
		}


	public void testSMSCReceiverListenNPIValues()
		{
		log.info ( this.getClass().getName() + ".testSMSCReceiverListenNPIValues()" );

		// NPI defaults to 1.
		assertEquals ( "SMSCReceiverListenNPI - incorrect default", new Integer ( 1 ), conn.getSMSCReceiverListenNPI() );

		try
			{
			conn.setSMSCReceiverListenNPI ( null );
			fail ( "SMSCReceiverListenNPI - should not have accepted a null value" );
			}
		catch (IllegalArgumentException iae) {}

		// Walks 0 to 14: the case labels list values the setter must refuse, and every other value
		// in that range must be accepted, so the accepted set is 0, 1, 3, 4, 5, 6, 8, 9 and 10.
		final int SETTING_MAX = 15;
		for (int i=0; i<SETTING_MAX; i++)
			{
			switch (i)
				{
				case 2:
				case 7:
				case 11:
				case 12:
				case 13:
				case 14:
					try
						{
						conn.setSMSCReceiverListenNPI ( new Integer ( i ) );
						fail ( "Expected undefined NPI " + i + " to fail" );
						}
					catch (IllegalArgumentException iae) {}
					// break keeps a refused value from falling into the default branch, where the
					// setter would be called outside a try and its exception would end the test
					// with an error.
					break;
				default:
					conn.setSMSCReceiverListenNPI ( new Integer ( i ) );
					assertEquals ( "SMSCReceiverListenNPI - incorrect after configuring", new Integer ( i ), conn.getSMSCReceiverListenNPI() );
				}
			}

		try
			{
			conn.setSMSCReceiverListenNPI ( new Integer ( -1 ) );
			fail ( "Expected negative NPI to fail" );
			}
		catch (IllegalArgumentException iae) {}

		try
			{
			conn.setSMSCReceiverListenNPI ( new Integer ( 1000 ) );
			fail ( "Expected large NPI to fail" );
			}
		catch (IllegalArgumentException iae) {}
		}


	public void testSMSCMessageSubmissionDelayMillisValues()
		{
		log.info ( this.getClass().getName() + ".testSMSCMessageSubmissionDelayMillisValues()" );

		// Submission delay defaults to 0 milliseconds; 10 must be accepted while -1 is refused.
		assertEquals ( "SMSCMessageSubmissionDelayMillis - incorrect default", new Integer ( 0 ), conn.getSMSCMessageSubmissionDelayMillis() );

		try
			{
			conn.setSMSCMessageSubmissionDelayMillis ( null );
			fail ( "SMSCMessageSubmissionDelayMillis - should not have accepted a null value" );
			}
		catch (IllegalArgumentException iae) {}

		conn.setSMSCMessageSubmissionDelayMillis ( new Integer ( 10 ) );
		assertEquals ( "SMSCMessageSubmissionDelayMillis - incorrect after configuring", new Integer ( 10 ), conn.getSMSCMessageSubmissionDelayMillis() );

		try
			{
			conn.setSMSCMessageSubmissionDelayMillis ( new Integer ( -1 ) );
			fail ( "Expected negative delay interval to fail" );
			}
		catch (IllegalArgumentException iae) {}
		}


	public void testSMSCNonDeliverOnThrottlingErrorValues()
		{
		log.info ( this.getClass().getName() + ".testSMSCNonDeliverOnThrottlingErrorValues()" );

		// Off by default; only a switch to true is checked.
		assertEquals ( "SMSCNonDeliverOnThrottlingError - incorrect default", new Boolean ( false ), conn.getSMSCNonDeliverOnThrottlingError() );

		try
			{
			conn.setSMSCNonDeliverOnThrottlingError ( null );
			fail ( "SMSCNonDeliverOnThrottlingError - should not have accepted a null value" );
			}
		catch (IllegalArgumentException iae) {}

		conn.setSMSCNonDeliverOnThrottlingError ( new Boolean ( true ) );
		assertEquals ( "SMSCNonDeliverOnThrottlingError - incorrect after configuring", new Boolean ( true ), conn.getSMSCNonDeliverOnThrottlingError() );
		}


	public void testSMPPConnectionStatusValues()
		{
		log.info ( this.getClass().getName() + ".testSMPPConnectionStatusValues()" );

		// A new initiator reports the fixed text "Disconnected.", trailing full stop included;
		// assertEquals compares the whole string, so any change of wording breaks this test.
		assertEquals ( "SMPPConnectionStatus - incorrect default", "Disconnected.", conn.getSMPPConnectionStatus() );
		}

	}
