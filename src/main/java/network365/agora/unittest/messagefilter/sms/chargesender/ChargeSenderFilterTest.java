package network365.agora.unittest.messagefilter.sms.chargesender;

import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.messagefilter.sms.chargesender.ChargeSenderFilter;
import network365.agora.unittest.framework.message.SimpleTextMessage;
import network365.agora.unittest.framework.message.SmsAddressFactory;
import network365.agora.unittest.framework.message.TestMessage;
import network365.agora.unittest.framework.messagefilter.MessageFilterTestCase;

/**
 * Checks that ChargeSenderFilter logs exactly one charge per message and submits no messages of
 * its own.
 */
public class ChargeSenderFilterTest extends MessageFilterTestCase {

	private static final int TEST_SERVICE_ID = 1;
	private static final String TEST_SERVICE_NAME = "Charge Sender Test";
	private static final int TEST_CATEGORY = 4;
	private static final int TEST_UNITS = 10;
	private static final String TEST_INFO = 
		"Sender charged for use of premium number.";

	public ChargeSenderFilterTest(String name) {
		super(name);
	}

	/**
	 * Run the test case
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		TestRunner.run(new TestSuite(ChargeSenderFilterTest.class));
	}
	
	public void testSingleCharge() {

		ChargeSenderFilter filter = new ChargeSenderFilter();
		filter.setServiceId(new Integer(TEST_SERVICE_ID));
		filter.setServiceName(TEST_SERVICE_NAME);
		filter.setCategory(new Integer(TEST_CATEGORY));
		filter.setUnits(new Integer(TEST_UNITS));
		filter.setInfo(TEST_INFO);
		// All five settings are applied before the filter is made active, so the message below is
		// handled with the full charge configuration.
		setActiveFilter(filter);
		
		// Create a message and pass it to the active filter
		
		SmsAddressFactory addressFactory = new SmsAddressFactory();
		TestMessage testMessage = 
			new SimpleTextMessage(addressFactory, 160);
		passMessageToActiveFilter(testMessage.asMessage());
		
		// If the filter did its job correctly, the message should  
		// have been passed without modification, and an entry should 
		// have been added to the charge log but no messages should  
		// have been sent.
		
		assertActionCodeEquals(
			"Unexpected action code following message.",
			1);
		assertSentMessageCountEquals(
			"Unexpected messages submitted by filter.", 0);
		// One message in must give exactly one logged charge. A second entry would mean the sender
		// was billed twice.
		assertLoggedChargeCountEquals(
			"Unexpected charges logged by filter.", 1);
	}
}
