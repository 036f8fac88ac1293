/*
 * Exercises the SMPP submit path of the message splitter. Each test builds a canned message and
 * asks the splitter for submit_sm PDUs, then checks every PDU's destination list and
 * registered_delivery_mode. Where relevant it feeds a submit_sm_resp back and inspects the
 * three-slot status message array. The test instance also serves as the service context given to
 * the connection context, so events logged through that context land in log4j here. setUp rebuilds
 * the config, context, splitter, address factory and a success response before every test, so
 * changes made by one test never reach another. Private helpers compare PDUs and status messages
 * against expected lists, index by index.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.api.extensions.sms.SMSProp;
import network365.agora.api.server.ServiceContext;
import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SmppV4InitiatorConfig;
import network365.agora.connector.smsc.smpp.SmppV4MessageSplitter;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduSubmitSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduSubmitSmResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4SmeAddress;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4UnsuccessfulSme;
import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.DeliveryStatusMessage;
import network365.agora.unittest.framework.message.DeliveryStatusRecipientsMessage;
import network365.agora.unittest.framework.message.HandoverStatusMessage;
import network365.agora.unittest.framework.message.HandoverStatusRecipientsSelectedMessage;
import network365.agora.unittest.framework.message.InvalidPartialRecipientsMessage;
import network365.agora.unittest.framework.message.InvalidRecipientsMessage;
import network365.agora.unittest.framework.message.MixedAddressFactory;
import network365.agora.unittest.framework.message.MixedAddressTypeMessage;
import network365.agora.unittest.framework.message.MixedRecipientMessage;
import network365.agora.unittest.framework.message.MultiRecipientMessage;
import network365.agora.unittest.framework.message.NestedMessage;
import network365.agora.unittest.framework.message.PartiallyRoutedMessage;
import network365.agora.unittest.framework.message.SimpleTextMessage;

import org.apache.log4j.Category;

/**
 * Implements ServiceContext so the instance can be handed to ConnectionContext in setUp; the two
 * logEvent methods are the callbacks it supplies.
 */
public class SmppV4MessageSplitterTest extends TestCase implements ServiceContext
{
	/**
	 * Shared with the splitter. Tests change the MSISDN suffix and batch size on this object after
	 * the splitter exists and still expect the change to show in the PDUs it builds.
	 */
	private SmppV4InitiatorConfig 	    config;
	/**
	 * Built with this test as its service context; setUp sets its protocol version before the
	 * splitter and the response are created from it.
	 */
	private ConnectionContext 	context;
	/**
	 * Object under test. It keeps state across makeSmppV4SubmitSmRequests,
	 * onSmppV4SubmitSmResponse and getDeliveryStatusMessages, so each test calls these in that
	 * order on one instance.
	 */
	private SmppV4MessageSplitter	splitter;
	/**
	 * Supplies recipient and sender addresses to the message builders. Every test uses it except
	 * the mixed-address-type test, which brings its own factory.
	 */
	private AddressFactory		addressFactory;
	/**
	 * Response fed back to the splitter. setUp leaves it with status 0 and no unsuccessful
	 * recipients, and tests mutate it to simulate whole or partial failures.
	 */
	private SmppV4PduSubmitSmResp	submitSmResp;

	/**
	 * log4j Category that receives both the per-test banner lines and the events forwarded by
	 * logEvent.
	 */
	private static final Category log = Category.getInstance(SmppV4MessageSplitterTest.class);
	
	/**
	 * Runs the whole suite with the JUnit text runner when the class is started from the command
	 * line.
	 */
	public static void main(String[] args)
	{
		TestRunner.run(suite());
	}

    	/**
    	 * Builds the suite by reflection, picking up every public test method of this class.
    	 */
    	public static Test suite()
    	{
		return new TestSuite(SmppV4MessageSplitterTest.class);
    	}

	/**
	 * JUnit 3 constructor; the name passed in selects which test method the instance runs.
	 */
	public SmppV4MessageSplitterTest(String name)
	{
		super(name);
	}

	/* Maps event levels onto log4j priorities */
	public void logEvent(int level, Object event)
	{
		// Levels 50 and 60 go to debug, 55 and 65 to info, 70 and 75 to warn, 80 to error, and 85
		// and 90 to fatal. Any other level matches no case and is dropped without being logged.
		switch(level)
		{
			case 50:
			case 60:
				log.debug(event);
				break;
			case 55:
			case 65:
				log.info(event);
				break;
			case 70:
			case 75:
				log.warn(event);
				break;
			case 80:
				log.error(event);
				break;
			case 85:
			case 90:
				log.fatal(event);
				break;
		}
	}

	public void logEvent(int level, int dc, Object event)
	{
		// Any call to this three-argument form fails the running test, so the splitter and context
		// must log only through the two-argument form.
		fail("Deprecated logEvent() called. Please correct.");
	}
	
	/**
	 * JUnit calls this before each test method, so every test starts with a new config, context,
	 * splitter and response.
	 */
	public void setUp()
	{
		/* Create configuration */
		this.config = new SmppV4InitiatorConfig();

		/* Create connection context */
		this.context = new ConnectionContext(this);
		// Set before the splitter and the default response are built from this context.
		this.context.protocolVersion = 3;

		/* Create splitter */
		this.splitter = new SmppV4MessageSplitter(this.config, this.context);

		/* Create address factory */
		this.addressFactory = new PdcSmsAddressFactory();

		/* Create default submit_sm_resp object */
		this.submitSmResp = new SmppV4PduSubmitSmResp(this.context);
		// Status 0 is the success baseline; failure tests overwrite it or add unsuccessful
		// recipients before feeding it back.
		this.submitSmResp.setStatus(0x00000000);
	}

	/**
	 * One recipient and an accepted response: one PDU with mode 0x00 and one TON 9 / NPI 0
	 * destination, and no status message afterwards.
	 */
	public void testSimpleTextMessageSuccess()
	{
		// Each test logs its name first, so the events that follow can be told apart in the log.
		log.info(getClass().getName() + ".testSimpleTextMessageSuccess()");

		/* Create simple text message */
		SimpleTextMessage testMsg = new SimpleTextMessage(this.addressFactory, 32);

		/* Send message to splitter to look after */
		SmppV4PduSubmitSm[] 	submitSm = this.splitter.makeSmppV4SubmitSmRequests(testMsg.asMessage());

		assertNotNull("No submit_sm PDUs returned. ", submitSm);
		assertEquals("Incorrect PDU count returned. ", 1, submitSm.length);
		// A plain message is expected with mode 0x00; the delivery status tests below expect 0x01
		// for recipients that ask for status.
		assertEquals("Incorrect registered_delivery_mode. ", 0x00, submitSm[0].getRegisteredDeliveryMode());
		
		SmppV4SmeAddress[]	sme = submitSm[0].getDestAddress();
		assertNotNull("No dest_address in submit_sm.", sme);
		assertEquals("Incorrect number of dest_address in submit_sm. ", 1, sme.length);
		// With the default factory, each destination is expected with TON 9 and NPI 0.
		assertEquals("dest_addr has incorrect TON. ", 9,  sme[0].getTon());
		assertEquals("dest_addr has incorrect NPI. ", 0, sme[0].getNpi());
		assertEquals("dest_addr has incorrect address. ", "09098179670", sme[0].getAddress());

		/* Inform message splitter of response */
		this.splitter.onSmppV4SubmitSmResponse(submitSm[0], this.submitSmResp);

		/* Get status PDUs for transmitter service to send */
		Message[] statusMsg = this.splitter.getDeliveryStatusMessages();
		// Every test here expects exactly three slots: handover notices at index 0, rejections
		// decided before submission at index 1, and rejections reported by submit_sm_resp at index
		// 2. A full success leaves all three null.
		assertNotNull("No status message array returned. ", statusMsg);
		assertEquals("Status message array is wrong size. ", 3, statusMsg.length);
		assertNull("Unexpected status message at index 0. ", statusMsg[0]);
		assertNull("Unexpected status message at index 1. ", statusMsg[1]);
		assertNull("Unexpected status message at index 2. ", statusMsg[2]);
	}
	
	/**
	 * A non-zero command status on the response rejects the whole PDU; its single recipient is
	 * then expected in slot 2 with delivery status 6.
	 */
	public void testSimpleTextMessageFailure()
	{
		log.info(getClass().getName() + ".testSimpleTextMessageFailure()");

		/* Create simple text message */
		SimpleTextMessage testMsg = new SimpleTextMessage(this.addressFactory, 32);

		/* Send message to splitter to look after */
		SmppV4PduSubmitSm[] submitSm = this.splitter.makeSmppV4SubmitSmRequests(testMsg.asMessage());
		
		assertNotNull("No submit_sm PDUs returned. ", submitSm);
		assertEquals("Incorrect PDU count returned. ", 1, submitSm.length);
		
		// Any non-zero status serves as the failure case here; none of the status message
		// assertions compare this value.
		this.submitSmResp.setStatus(0x00000045);
		this.splitter.onSmppV4SubmitSmResponse(submitSm[0], this.submitSmResp);

		/* Get status PDUs for transmitter service to send */
		Message[] statusMsg = this.splitter.getDeliveryStatusMessages();
		assertNotNull("No status message array returned. ", statusMsg);
		assertEquals("Status message array is wrong size. ", 3, statusMsg.length);
		assertNull("Unexpected status message at index 0. ", statusMsg[0]);
		assertNull("Unexpected status message at index 1. ", statusMsg[1]);
		assertNotNull("Expected status message at index 2. ", statusMsg[2]);
		// The original message is passed in so that its FROM list can be checked against the
		// status message's TO list.
		assertStatusMsgValid(testMsg.asMessage(), new SmppV4SmeAddress[] {new SmppV4SmeAddress(9, 0, "09098179670")}, 6, statusMsg[2]);
	}

	/**
	 * The configured suffix is appended to each recipient number. With suffix "0", the expected
	 * destination is the factory's number with one extra 0 at the end.
	 */
	public void testSimpleTextMessageWithMsnSuffix()
	{
		log.info(getClass().getName() + ".testSimpleTextMessageWithMsnSuffix()");

		/* Set recipient MSISDN suffix */
		this.config.setRecipientMsnSuffix("0");

		/* Create simple text message */
		SimpleTextMessage testMsg = new SimpleTextMessage(this.addressFactory, 32);

		/* Send message to splitter to look after */
		SmppV4PduSubmitSm[] submitSm = this.splitter.makeSmppV4SubmitSmRequests(testMsg.asMessage());
		
		/* Check submit_sm PDU returned ok */
		assertNotNull("No submit_sm PDUs returned. ", submitSm);
		assertEquals("Incorrect PDU count returned. ", 1, submitSm.length);
		assertNotNull("submit_sm PDU is null. ", submitSm[0]);
		// Only the PDU is checked here; no response is fed back.
		assertSubmitSmOk("Error in submit_sm PDU. ", 0x00, 
								new SmppV4SmeAddress[] {new SmppV4SmeAddress(9, 0, "090981796700")},
								submitSm[0]);
	}
	
	/**
	 * Two recipients with the same options are expected together in one PDU, in the order the
	 * message lists them, and a success response produces no status message.
	 */
	public void testMultiRecipientMessage()
	{
		log.info(getClass().getName() + ".testMultiRecipientMessage()");

		/* Create multi-recipient message */
		MultiRecipientMessage testMsg = new MultiRecipientMessage(this.addressFactory);

		/* Send message to splitter to look after */
		SmppV4PduSubmitSm[] 	submitSm = this.splitter.makeSmppV4SubmitSmRequests(testMsg.asMessage());
		
		/* Check submit_sm PDU contents ok */
		assertNotNull("No submit_sm PDUs returned. ", submitSm);
		assertEquals("Incorrect PDU count returned. ", 1, submitSm.length);
		assertNotNull("submit_sm PDU is null. ", submitSm[0]);
		assertSubmitSmOk("Error in submit_sm PDU. ", 0x00, new SmppV4SmeAddress[] {	new SmppV4SmeAddress(9, 0, "09098179670"), 
																				new SmppV4SmeAddress(9, 0, "09098179671")
																				}, 
																				submitSm[0]);

		/* Inform message splitter of response */
		this.splitter.onSmppV4SubmitSmResponse(submitSm[0], this.submitSmResp);

		/* Get status PDUs for transmitter service to send */
		Message[] statusMsg = this.splitter.getDeliveryStatusMessages();
		assertNotNull("No status message array returned. ", statusMsg);
		assertEquals("Status message array is wrong size. ", 3, statusMsg.length);
		assertNull("Unexpected status message at index 0. ", statusMsg[0]);
		assertNull("Unexpected status message at index 1. ", statusMsg[1]);
		assertNull("Unexpected status message at index 2. ", statusMsg[2]);
	}
	/**
	 * The response succeeds overall but names one recipient as unsuccessful; only that recipient
	 * should appear in the failure status message.
	 */
	public void testMultiRecipientMessagePartialSuccess()
	{
		log.info(getClass().getName() + ".testMultiRecipientMessagePartialSuccess()");

		/* Create multi-recipient message */
		MultiRecipientMessage testMsg = new MultiRecipientMessage(this.addressFactory);

		/* Send message to splitter to look after */
		SmppV4PduSubmitSm[] 	submitSm = this.splitter.makeSmppV4SubmitSmRequests(testMsg.asMessage());
		
		/* Check submit_sm PDU contents ok */
		assertNotNull("No submit_sm PDUs returned. ", submitSm);
		assertEquals("Incorrect PDU count returned. ", 1, submitSm.length);
		assertNotNull("submit_sm PDU is null. ", submitSm[0]);
		assertSubmitSmOk("Error in submit_sm PDU. ", 0x00, new SmppV4SmeAddress[] {new SmppV4SmeAddress(9, 0, "09098179670"), 
			new SmppV4SmeAddress(9, 0, "09098179671")}, submitSm[0]);

		/* Inform splitter of partial success */
		this.submitSmResp.addUnSuccessSme(new SmppV4UnsuccessfulSme(9, 0, "09098179670", 20));
		// The unsuccessful entry carries error code 20, yet the status entry is expected with
		// delivery status 6, the same as a whole-PDU failure, so the SMSC code itself is not what
		// the test compares.
		this.splitter.onSmppV4SubmitSmResponse(submitSm[0], this.submitSmResp);

		/* Get status PDUs for transmitter service to send */
		Message[] statusMsg = this.splitter.getDeliveryStatusMessages();
		assertNotNull("No status message array returned. ", statusMsg);
		assertEquals("Status message array is wrong size. ", 3, statusMsg.length);
		assertNull("Unexpected status message at index 0. ", statusMsg[0]);
		assertNull("Unexpected status message at index 1. ", statusMsg[1]);
		assertNotNull("Expected status message at index 2. ", statusMsg[2]);
		// Only the first recipient is listed; the second, accepted by the response, appears in no
		// status message.
		assertStatusMsgValid(testMsg.asMessage(), new SmppV4SmeAddress[] {new SmppV4SmeAddress(9, 0, "09098179670")}, 6, statusMsg[2]);
	}

	/**
	 * Recipients are expected in separate PDUs according to their registered delivery setting: the
	 * first recipient in a PDU with mode 0x01, the second in a PDU with mode 0x00.
	 */
	public void testDeliveryStatusMessage()
	{
		log.info(getClass().getName() + ".testDeliveryStatusMessage()");

		/* Create a delivery status message */
		DeliveryStatusMessage testMsg = new DeliveryStatusMessage(this.addressFactory);
		
		/* Send message to splitter to look after */
		SmppV4PduSubmitSm[]	submitSm = this.splitter.makeSmppV4SubmitSmRequests(testMsg.asMessage());
		
		/* Check submit_sm PDUs returned ok */
		assertNotNull("No submit_sm PDUs returned. ", submitSm);
		assertEquals("Incorrect number of submit_sm PDUs returned.", 2, submitSm.length);
		assertNotNull("First submit_sm PDU is null. ", submitSm[0]);
		assertNotNull("Second submit_sm PDU is null. ", submitSm[1]);
		// The order is fixed: the 0x01 group comes first, then the 0x00 group.
		assertSubmitSmOk("Error in first submit_sm PDU. ", 0x01, new SmppV4SmeAddress[] {new SmppV4SmeAddress(9, 0, "09098179670")}, submitSm[0]);
		assertSubmitSmOk("Error in second submit_sm PDU. ", 0x00, new SmppV4SmeAddress[] {new SmppV4SmeAddress(9, 0, "09098179671")}, submitSm[1]);
	}

	/**
	 * Six recipients, the first three asking for delivery status: two PDUs of three each, the
	 * first with mode 0x01 and the second with 0x00.
	 */
	public void testDeliveryStatusRecipientsMessage()
	{
		log.info(getClass().getName() + ".testDeliveryStatusRecipientsMessage()");

		/* Create a delivery status recipients message */
		DeliveryStatusRecipientsMessage testMsg = new DeliveryStatusRecipientsMessage(this.addressFactory);
		
		/* Send message to splitter to look after */
		SmppV4PduSubmitSm[]	submitSm = this.splitter.makeSmppV4SubmitSmRequests(testMsg.asMessage());
		
		/* Check submit_sm PDUs returned ok */
		assertNotNull("No submit_sm PDUs returned. ", submitSm);
		assertEquals("Incorrect number of submit_sm PDUs returned.", 2, submitSm.length);
		assertNotNull("First submit_sm PDU is null. ", submitSm[0]);
		assertNotNull("Second submit_sm PDU is null. ", submitSm[1]);
		assertSubmitSmOk("Error in first submit_sm PDU. ", 0x01, new SmppV4SmeAddress[] {new SmppV4SmeAddress(9, 0, "09098179670"),
		                                                                              new SmppV4SmeAddress(9, 0, "09098179671"),
			                                                                          new SmppV4SmeAddress(9, 0, "09098179672")}, submitSm[0]);
		assertSubmitSmOk("Error in second submit_sm PDU. ", 0x00, new SmppV4SmeAddress[] {new SmppV4SmeAddress(9, 0, "09098179673"),
		                                                                               new SmppV4SmeAddress(9, 0, "09098179674"),
			                                                                           new SmppV4SmeAddress(9, 0, "09098179675")}, submitSm[1]);	}

	/**
	 * All six recipients of this message are expected to share one PDU with mode 0x00, kept in
	 * message order.
	 */
	public void testMixedRecipientsMessage()
	{
		log.info(getClass().getName() + ".testMixedRecipientsMessage()");

		/* Create a mixed recipient message */
		MixedRecipientMessage testMsg = new MixedRecipientMessage(this.addressFactory);

		/* Send message to splitter to look after */
		SmppV4PduSubmitSm[]	submitSm = this.splitter.makeSmppV4SubmitSmRequests(testMsg.asMessage());
		
		/* Check submit_sm PDUs returned ok */
		assertNotNull("No submit_sm PDUs returned. ", submitSm);
		assertEquals("Incorrect number of submit_sm PDUs returned.", 1, submitSm.length);
		assertNotNull("submit_sm PDU is null. ", submitSm[0]);
		assertSubmitSmOk("Mixed recipient message encoded incorrectly. ", 0x00, 
								new SmppV4SmeAddress[] { new SmppV4SmeAddress(9, 0, "09098179670"),
			                                             new SmppV4SmeAddress(9, 0, "09098179671"),
					                                     new SmppV4SmeAddress(9, 0, "09098179672"),
			                                             new SmppV4SmeAddress(9, 0, "09098179673"),
					                                     new SmppV4SmeAddress(9, 0, "09098179674"),
					                                     new SmppV4SmeAddress(9, 0, "09098179675")
					                                     }, submitSm[0]);
	}

	/**
	 * Only two of the message's recipients are expected in the PDU. After a successful response,
	 * all three status slots stay empty.
	 */
	public void testPartiallyRoutedMessage()
	{
		log.info(getClass().getName() + ".testPartiallyRoutedMessage()");

		/* Create a partially-routed message */
		PartiallyRoutedMessage testMsg = new PartiallyRoutedMessage(this.addressFactory);

		/* Send message to splitter to look after */
		SmppV4PduSubmitSm[] submitSm = this.splitter.makeSmppV4SubmitSmRequests(testMsg.asMessage());

		/* Check submit_sm PDUs returned ok */
		assertNotNull("No submit_sm PDUs returned. ", submitSm);
		assertEquals("Incorrect number of submit_sm PDUs returned.", 1, submitSm.length);
		assertNotNull("submit_sm PDU is null. ", submitSm[0]);
		assertSubmitSmOk("Partially routed message encoded incorrectly. ", 0x00,
								new SmppV4SmeAddress[] { new SmppV4SmeAddress(9, 0, "09098179672"),
															  new SmppV4SmeAddress(9, 0, "09098179673")
															  }, submitSm[0]);

		/* Inform message splitter of response */
		this.splitter.onSmppV4SubmitSmResponse(submitSm[0], this.submitSmResp);

		/* Get status PDUs for transmitter service to send */
		Message[] statusMsg = this.splitter.getDeliveryStatusMessages();
		assertNotNull("No status message array returned. ", statusMsg);
		assertEquals("Status messaage array is incorrect length. ", 3, statusMsg.length);
		assertNull("Unexpected status message at index 0. ", statusMsg[0]);
		assertNull("Unexpected status message at index 1. ", statusMsg[1]);
		assertNull("Unexpected status message at index 2. ", statusMsg[2]);
	}

	/**
	 * Uses its own factory so the message mixes SMS and SMTP recipients. Only the SMS recipient
	 * reaches the PDU; the SMTP recipient is reported in slot 1 with delivery status 2.
	 */
	public void testMixedAddressTypeMessage()
	{
		log.info(getClass().getName() + ".testMixedAddressTypeMessage()");

		/* Create mixed address factory and hence mixed address type message */
		MixedAddressFactory mixedFactory = new MixedAddressFactory();
		MixedAddressTypeMessage testMsg = new MixedAddressTypeMessage(mixedFactory, MixedAddressFactory.getAddressTypes());

		/* Send message to splitter */
		SmppV4PduSubmitSm[] 	submitSm = this.splitter.makeSmppV4SubmitSmRequests(testMsg.asMessage());

		/* Check submit_sm PDU returned ok */
		assertNotNull("No submit_sm PDUs returned. ", submitSm);
		assertEquals("Incorrect number of submit_sm PDUs returned.", 1, submitSm.length);
		assertNotNull("submit_sm PDU is null. ", submitSm[0]);
		// This SMS destination keeps TON 1 and NPI 1 rather than the 9/0 seen with the default
		// factory.
		assertSubmitSmOk("Error in submit_sm PDU. ", 0x00, new SmppV4SmeAddress[] { new SmppV4SmeAddress(1, 1, "353862468000")}, submitSm[0]);

		/* Inform message splitter of response */
		this.splitter.onSmppV4SubmitSmResponse(submitSm[0], this.submitSmResp);

		/* Get status PDUs for transmitter service to send */
		Message[] statusMsg = this.splitter.getDeliveryStatusMessages();
		assertNotNull("No status message array returned. ", statusMsg);
		assertEquals("Status message array is wrong size. ", 3, statusMsg.length);
		assertNull("Unexpected status message at index 0. ", statusMsg[0]);
		// The slot-1 notice is expected even though the response succeeded, because the SMTP
		// recipient was never submitted.
		assertNotNull("Expected status message at index 1. ", statusMsg[1]);
		assertNull("Unexpected status message at index 2. ", statusMsg[2]);
		// The expected TO entries and related recipients are given as parallel type and address
		// arrays and compared entry by entry; the last argument is the status every related
		// recipient must carry.
		assertNdrStatusMessageOk("Error in status message. ", 
									new String[]  { "SMS", "SMTP" }, 
									new String[]  { "50050", "service@operator.com" },
									new String[] { "SMTP" },
									new String[] { "joe.bloggs@bloggsmail.com" },
									statusMsg[1], 2);
	}
	
	/**
	 * A content type the splitter cannot encode yields an empty PDU array rather than null. The
	 * rejection is reported straight away in slot 1, without any response being fed back.
	 */
	public void testUnsupportedContentType()
	{
		log.info(getClass().getName() + ".testUnsupportedContentType()");

		/* Create a message with an unsupported content type */
		NestedMessage testMsg = new NestedMessage(this.addressFactory);

		/* Send message to splitter to look after */
		SmppV4PduSubmitSm[]	submitSm = this.splitter.makeSmppV4SubmitSmRequests(testMsg.asMessage());
		
		/* Check submit_sm PDUs returned ok */
		assertNotNull("No submit_sm PDUs returned. ", submitSm);
		assertEquals("Incorrect number of submit_sm PDUs returned.", 0, submitSm.length);

		/* Get status PDUs for transmitter service to send */
		Message[] statusMsg = this.splitter.getDeliveryStatusMessages();
		assertNotNull("No status message array returned. ", statusMsg);
		assertEquals("Status message array is wrong size. ", 3, statusMsg.length);
		assertNull("Unexpected status message at index 0. ", statusMsg[0]);
		assertNotNull("Expected status message at index 1. ", statusMsg[1]);
		assertNull("Unexpected status message at index 2. ", statusMsg[2]);
		// Only one recipient is listed. Its status is 2, the value these tests expect for
		// rejections made before submission, as against 6 for rejections taken from a response.
		assertStatusMsgValid(testMsg.asMessage(), new SmppV4SmeAddress[] {new SmppV4SmeAddress(9, 0, "09098179671")}, 2, statusMsg[1]);
	}

	/**
	 * Every recipient in this message is rejected before submission, so no PDU is built and all
	 * five are reported in slot 1.
	 */
	public void testInvalidRecipientsMessage()
	{
		log.info(getClass().getName() + ".testInvalidRecipientsMessage()");

		/* Create a simple message with a number of invalid recipients */
		InvalidRecipientsMessage testMsg = new InvalidRecipientsMessage(this.addressFactory);

		/* Send message to splitter to look after */
		SmppV4PduSubmitSm[]	submitSm = this.splitter.makeSmppV4SubmitSmRequests(testMsg.asMessage());

		/* Check submit_sm PDUs returned ok */
		assertNotNull("No submit_sm PDUs returned. ", submitSm);
		assertEquals("Incorrect number of submit_sm PDUs returned.", 0, submitSm.length);

		/* Get status PDUs for transmitter service to send */
		Message[] statusMsg = this.splitter.getDeliveryStatusMessages();
		assertNotNull("No status message array returned. ", statusMsg);
		assertEquals("Status message array is wrong size. ", 3, statusMsg.length);
		assertNull("Unexpected status message at index 0. ", statusMsg[0]);
		assertNotNull("Expected status message at index 1. ", statusMsg[1]);
		assertNull("Unexpected status message at index 2. ", statusMsg[2]);
		// Each entry keeps the TON and NPI it had in the message; the last entry's address is 65
		// digits long.
		assertStatusMsgValid(testMsg.asMessage(), new SmppV4SmeAddress[] {new SmppV4SmeAddress(1, 59, "09098179770"),
																	  new SmppV4SmeAddress(2, 59, "09098179771"),
																	  new SmppV4SmeAddress(27, 1, "09098179772"),
																	  new SmppV4SmeAddress(1, 1, ""),
																	  new SmppV4SmeAddress(1, 1, "12345678911234567892123456789312345678941234567895123456789612345")}, 2, statusMsg[1]);
	}

	/**
	 * Three valid and three invalid recipients. The valid ones go into one PDU; the invalid ones
	 * are reported in slot 1 before any response arrives, and the successful response adds nothing
	 * at slots 0 or 2.
	 */
	public void testInvalidPartialRecipientsMessage()
	{
		log.info(getClass().getName() + ".testInvalidPartialRecipientsMessage()");

		/* Create simple message with some invalid recipients */
		InvalidPartialRecipientsMessage testMsg = new InvalidPartialRecipientsMessage(this.addressFactory);

		/* Send message to splitter to look after */
		SmppV4PduSubmitSm[] submitSm = this.splitter.makeSmppV4SubmitSmRequests(testMsg.asMessage());

		/* Check submit_sm PDUs returned ok */
		assertNotNull("No submit_sm PDUs returned. ", submitSm);
		assertEquals("Incorrect number of submit_sm PDUs returned.", 1, submitSm.length);
		assertSubmitSmOk("Error in submit_sm PDU. ", 0x00,
								new SmppV4SmeAddress[] {  new SmppV4SmeAddress(9, 0, "09098179670"),
			                                               new SmppV4SmeAddress(9, 0, "09098179671"),
					                                       new SmppV4SmeAddress(9, 0, "09098179672")
					                                       }, submitSm[0]);

		/* Inform message splitter of response */
		this.splitter.onSmppV4SubmitSmResponse(submitSm[0], this.submitSmResp);

		/* Get status PDUs for transmitter service to send */
		Message[] statusMsg = this.splitter.getDeliveryStatusMessages();
		assertNotNull("No status message array returned. ", statusMsg);
		assertEquals("Status message array is wrong size. ", 3, statusMsg.length);
		assertNull("Unexpected status message at index 0. ", statusMsg[0]);
		assertNotNull("Expected status message at index 1. ", statusMsg[1]);
		assertNull("Unexpected status message at index 2. ", statusMsg[2]);
		// Only the three rejected recipients appear, in message order, each with its own TON and
		// NPI.
		assertStatusMsgValid(testMsg.asMessage(), new SmppV4SmeAddress[] {new SmppV4SmeAddress(1, 59, "09098179770"),
																	  new SmppV4SmeAddress(2, 59, "09098179771"),
																	  new SmppV4SmeAddress(27, 1, "09098179772")}, 2, statusMsg[1]);
	}

	/**
	 * Batch size 2 with the six-recipient delivery status message. The three recipients that ask
	 * for status become batches of 2 and 1 with mode 0x01, and the other three become batches of 2
	 * and 1 with mode 0x00, giving 4 PDUs. Batches never mix the two modes.
	 */
	public void testBatchingWithDeliveryStatus()
	{
		log.info(getClass().getName() + ".testBatchingWithDeliveryStatus()");

		/* Set batch size */
		this.config.setRecipientBatchSize(2);

		/* Create multi-recipient delivery status message */
		DeliveryStatusRecipientsMessage testMsg = new DeliveryStatusRecipientsMessage(this.addressFactory);

		/* Send message to splitter to look after */
		SmppV4PduSubmitSm[]		submitSm = this.splitter.makeSmppV4SubmitSmRequests(testMsg.asMessage());

		/* Check submit_sm PDUs returned ok */
		assertNotNull("No submit_sm PDUs returned. ", submitSm);
		assertEquals("Incorrect number of submit_sm PDUs returned.", 4, submitSm.length);
		assertNotNull("First submit_sm PDU is null. ", submitSm[0]);
		assertNotNull("Second submit_sm PDU is null. ", submitSm[1]);
		assertNotNull("Third submit_sm PDU is null. ", submitSm[2]);
		assertNotNull("Fourth submit_sm PDU is null. ", submitSm[3]);
		assertSubmitSmOk("Error in first submit_sm PDU. ", 0x01,
								new SmppV4SmeAddress[] {	new SmppV4SmeAddress(9, 0, "09098179670"),
		                                                  	  new SmppV4SmeAddress(9, 0, "09098179671")
		                                                  	  }, submitSm[0]);
		// The second batch holds a single recipient because three recipients do not divide evenly
		// into batches of 2.
		assertSubmitSmOk("Error in second submit_sm PDU. ", 0x01,
								new SmppV4SmeAddress[] {	new SmppV4SmeAddress(9, 0, "09098179672")
					                                      }, submitSm[1]);
		assertSubmitSmOk("Error in third submit_sm PDU. ", 0x00,
								new SmppV4SmeAddress[] {	new SmppV4SmeAddress(9, 0, "09098179673"),
			                                                  new SmppV4SmeAddress(9, 0, "09098179674")
			                                          		}, submitSm[2]);
		assertSubmitSmOk("Error in fourth submit_sm PDU. ", 0x00,
								new SmppV4SmeAddress[] {	new SmppV4SmeAddress(9, 0, "09098179675")
					                                      }, submitSm[3]);
	}

	/**
	 * Handover requested for three recipients: one PDU, and a successful response that carries an
	 * SMSC message reference produces a handover status message in slot 0.
	 */
	public void testHandoverStatusMessage()
	{
		log.info(getClass().getName() + ".testHandoverStatusMessage()");

		/* Create message requesting 3 handovers */
		HandoverStatusMessage testMsg = new HandoverStatusMessage(this.addressFactory);

		/* Send message to splitter to look after */
		SmppV4PduSubmitSm[]	submitSm = this.splitter.makeSmppV4SubmitSmRequests(testMsg.asMessage());

		/* Check submit_sm PDUs returned ok */
		assertNotNull("No submit_sm PDUs returned. ", submitSm);
		assertEquals("Incorrect number of submit_sm PDUs returned.", 1, submitSm.length);
		assertNotNull("submit_sm PDU is null. ", submitSm[0]);
		assertSubmitSmOk("submit_sm PDU encoded incorrectly. ", 0x00,
								new SmppV4SmeAddress[] {	new SmppV4SmeAddress(9, 0, "09098179670"),
			                                                   new SmppV4SmeAddress(9, 0, "09098179671"),
					                                           new SmppV4SmeAddress(9, 0, "09098179672")
					                                           }, submitSm[0]);

		/* Inform message splitter of response */
		this.submitSmResp.setStatus(0x00000000);
		// The reference is copied into each recipient's handover ID, built as SMPP, then 1111,
		// then the recipient address, then this reference, all joined by colons.
		this.submitSmResp.setScMsgReference("00ffffff");
		this.splitter.onSmppV4SubmitSmResponse(submitSm[0], this.submitSmResp);
		
		/* Get status PDUs for transmitter service to send */
		Message[] statusMsg = this.splitter.getDeliveryStatusMessages();
		assertNotNull("No status message array returned. ", statusMsg);
		assertEquals("Status message array is wrong size. ", 3, statusMsg.length);
		assertNotNull("Expected status message at index 0. ", statusMsg[0]);
		assertNull("Unexpected status message at index 1. ", statusMsg[1]);
		assertNull("Unexpected status message at index 2. ", statusMsg[2]);
		// The status message is expected to be addressed to an SMS sender 1111, the same value
		// that appears in each handover ID.
		assertHandoverStatusOk("Incorrect handover status message. ", new String[] { "SMS" }, new String[] { "1111" },
								   new String[] { "SMS", "SMS", "SMS" }, 
								   new String[] { "09098179670", "09098179671", "09098179672" }, 
								   new String[] { "SMPP:1111:09098179670:00ffffff", "SMPP:1111:09098179671:00ffffff", "SMPP:1111:09098179672:00ffffff" },
								   statusMsg[0]);
	}

	/**
	 * Two of the three recipients are reported unsuccessful: the remaining one gets a handover
	 * entry in slot 0 and the two failures go to slot 2 with status 6.
	 */
	public void testHandoverStatusMessagePartialSuccess()
	{
		log.info(getClass().getName() + ".testHandoverStatusMessagePartialSuccess()");

		/* Create message requesting 3 handovers */
		HandoverStatusMessage testMsg = new HandoverStatusMessage(this.addressFactory);

		/* Send to splitter to look after */
		SmppV4PduSubmitSm[] 	submitSm = this.splitter.makeSmppV4SubmitSmRequests(testMsg.asMessage());

		/* Check submit_sm PDUs returned ok */
		assertNotNull("No submit_sm PDUs returned. ", submitSm);
		assertEquals("Incorrect number of submit_sm PDUs returned.", 1, submitSm.length);
		assertNotNull("submit_sm PDU is null. ", submitSm[0]);
		assertSubmitSmOk("submit_sm PDU encoded incorrectly. ", 0x00,
								new SmppV4SmeAddress[] {	new SmppV4SmeAddress(9, 0, "09098179670"),
			                                                   new SmppV4SmeAddress(9, 0, "09098179671"),
					                                           new SmppV4SmeAddress(9, 0, "09098179672")
					                                       }, submitSm[0]);

		/* Inform message splitter of response. Inform of partial success. */
		this.submitSmResp.setStatus(0x00000000);
		this.submitSmResp.setScMsgReference("00ffffff");
		this.submitSmResp.addUnSuccessSme(new SmppV4UnsuccessfulSme(9, 0, "09098179670", 69));
		// This entry uses TON 1 and NPI 1, unlike the 9/0 that was submitted, yet the failure is
		// still expected for this address with TON 9 and NPI 0. The test thus expects matching by
		// address, with the status entry carrying the submitted TON and NPI.
		this.submitSmResp.addUnSuccessSme(new SmppV4UnsuccessfulSme(1, 1, "09098179672", 69));
		this.splitter.onSmppV4SubmitSmResponse(submitSm[0], this.submitSmResp);

		/* Get status PDUs for transmitter service to send */
		Message[] statusMsg = this.splitter.getDeliveryStatusMessages();
		assertNotNull("No status message array returned. ", statusMsg);
		assertEquals("Status message array is wrong size. ", 3, statusMsg.length);
		assertNotNull("Expected status message at index 0. ", statusMsg[0]);
		assertNull("Unexpected status message at index 1. ", statusMsg[1]);
		assertNotNull("Expected status message at index 2. ", statusMsg[2]);
		// Only the middle recipient succeeded, so it alone appears in the handover list.
		assertHandoverStatusOk("Incorrect handover status message. ", new String[] { "SMS" }, new String[] { "1111" },
								   new String[] { "SMS" }, 
								   new String[] { "09098179671" }, 
								   new String[] { "SMPP:1111:09098179671:00ffffff" },
								   statusMsg[0]);
		assertStatusMsgValid(testMsg.asMessage(),
								new SmppV4SmeAddress[] { new SmppV4SmeAddress(9, 0, "09098179670"),
			                                                   new SmppV4SmeAddress(9, 0, "09098179672")}, 6, statusMsg[2]);
	}
	
	/**
	 * Batch size 3 splits six handover recipients into two PDUs that get separate responses.
	 * Failures from both responses are expected merged into one slot-2 message, and successes into
	 * one slot-0 handover message.
	 */
	public void testHandoverStatusRecipientsMessage()
	{
		log.info(getClass().getName() + ".testHandoverStatusRecipientsMessage()");

		/* Set recipient batch size and reset the splitter to reflect this. */
		this.config.setRecipientBatchSize(3);
		this.splitter = new SmppV4MessageSplitter(this.config, this.context);

		/* Create handover status recipients message */
		HandoverStatusRecipientsSelectedMessage testMsg = new HandoverStatusRecipientsSelectedMessage(this.addressFactory);

		/* Send message to splitter to look after */
		SmppV4PduSubmitSm[] submitSm = this.splitter.makeSmppV4SubmitSmRequests(testMsg.asMessage());

		/* Check submit_sm PDUs returned ok */
		assertNotNull("No submit_sm PDUs returned. ", submitSm);
		assertEquals("Incorrect number of submit_sm PDUs returned.", 2, submitSm.length);
		assertNotNull("First submit_sm PDU is null. ", submitSm[0]);
		assertNotNull("Second submit_sm PDU is null. ", submitSm[1]);
		assertSubmitSmOk("Fisrt submit_sm is encoded incorrectly. ", 0x00,
								new SmppV4SmeAddress[] { new SmppV4SmeAddress(9, 0, "09098179670"),
		                                                      new SmppV4SmeAddress(9, 0, "09098179671"),
				                                              new SmppV4SmeAddress(9, 0, "09098179672") }, submitSm[0]);
		assertSubmitSmOk("Second submit_sm is encoded incorrectly. ", 0x00,
								new SmppV4SmeAddress[] {	new SmppV4SmeAddress(9, 0, "09098179673"),
			                                                  new SmppV4SmeAddress(9, 0, "09098179674"),
					                                          new SmppV4SmeAddress(9, 0, "09098179675") }, submitSm[1]);

		/* Inform splitter of response */
		this.submitSmResp.setStatus(0x00000000);
		this.submitSmResp.setScMsgReference("00ffffff");
		// Only one of the first PDU's three recipients fails.
		this.submitSmResp.addUnSuccessSme(new SmppV4UnsuccessfulSme(9, 0, "09098179672", 69));
		this.splitter.onSmppV4SubmitSmResponse(submitSm[0], this.submitSmResp);

		/* Inform splitter of response for second PDU */
		this.submitSmResp = new SmppV4PduSubmitSmResp(this.context);
		this.submitSmResp.setStatus(0x00000000);
		// A different reference, so each PDU's responses can be told apart in the handover IDs.
		this.submitSmResp.setScMsgReference("00fffffe");
		this.submitSmResp.addUnSuccessSme(new SmppV4UnsuccessfulSme(9, 0, "09098179673", 69));
		this.submitSmResp.addUnSuccessSme(new SmppV4UnsuccessfulSme(9, 0, "09098179674", 69));
		this.splitter.onSmppV4SubmitSmResponse(submitSm[1], this.submitSmResp);

		/* Get status PDUs for transmitter service to send */
		Message[] statusMsg = this.splitter.getDeliveryStatusMessages();
		assertNotNull("No status message array returned. ", statusMsg);
		assertEquals("Status message array is wrong size. ", 3, statusMsg.length);
		assertNotNull("Expected status message at index 0. ", statusMsg[0]);
		assertNull("Unexpected status message at index 1. ", statusMsg[1]);
		assertNotNull("Expected status message at index 2. ", statusMsg[2]);
		// Only the first two recipients are expected in the handover list, both carrying the first
		// PDU's reference. The last recipient, accepted in the second PDU, is expected in neither
		// list.
		assertHandoverStatusOk("Error in handover status message. ", new String[] { "SMS" }, new String[] { "1111" },
								   new String[] { "SMS", "SMS" },
								   new String[] { "09098179670", "09098179671" },
								   new String[] { "SMPP:1111:09098179670:00ffffff", "SMPP:1111:09098179671:00ffffff" },
								   statusMsg[0]);
		// The failures from both PDUs are expected in one list, in submission order.
		assertStatusMsgValid(testMsg.asMessage(),
								new SmppV4SmeAddress[] { new SmppV4SmeAddress(9, 0, "09098179672"),
			                                                  new SmppV4SmeAddress(9, 0, "09098179673"),
					                                          new SmppV4SmeAddress(9, 0, "09098179674") }, 6, statusMsg[2]);
	}

	/**
	 * Compares registered_delivery_mode and then each destination's TON, NPI and address by index,
	 * so the order inside the PDU matters.
	 */
	private void assertSubmitSmOk(String msg, int registeredDeliveryMode, SmppV4SmeAddress[] recipients, SmppV4PduSubmitSm submitSm)
	{
		assertEquals(	(new StringBuffer(128)).append(msg).append("Incorrect registered_delivery_mode. ").toString(),
						registeredDeliveryMode,
						submitSm.getRegisteredDeliveryMode());
		SmppV4SmeAddress[]	dest = submitSm.getDestAddress();
		assertNotNull((new StringBuffer(128)).append(msg).append("No recipients in PDU. ").toString(), dest);
		// The length check runs before the loop, so dest[i] stays in range.
		assertEquals(	(new StringBuffer(128)).append(msg).append("Incorrect recipient count in PDU. ").toString(),
						recipients.length,
						dest.length);
		for(int i = 0; i < recipients.length; i++)
		{
			assertEquals(	(new StringBuffer(128)).append(msg).append("Incorrect TON for recipient ").append(i).append(". ").toString(),
							recipients[i].getTon(),
							dest[i].getTon());
			assertEquals(   (new StringBuffer(128)).append(msg).append("Incorrect NPI for recipient ").append(i).append(". ").toString(),
							recipients[i].getNpi(),
							dest[i].getNpi());
			assertEquals(	(new StringBuffer(128)).append(msg).append("Incorrect address for recipient ").append(i).append(". ").toString(),
							recipients[i].getAddress(),
							dest[i].getAddress());
		}
	}

	/**
	* Checks a status message in response to an original message
	*/
	private void assertStatusMsgValid(Message msg, SmppV4SmeAddress[] relatedRecipients, int expectedStatus, Message statusMsg)
	{
		// Any PropertyNotFoundException from the reads below becomes an assertion failure that
		// carries the exception text.
		try
		{
			/* Check that the original message contains essential information. */
			if (msg.containsProperty(Prop.FROM) == false)
			{
				Assert.fail("Missing FROM in original message.");	
			}
			if (msg.containsProperty(Prop.TO) == false)
			{
				Assert.fail("Missing TO in original message.");	
			}
		
			/* Check that status message is valid. */
			if (statusMsg.containsProperty(Prop.TO) == false)
			{
				Assert.fail("Missing TO in status message.");	
			}
			if (statusMsg.containsProperty(Prop.DELIVERY_STATUS_RECIPIENTS) == false)
			{
				Assert.fail("Missing DELIVERY_STATUS_RECIPIENTS in status message.");	
			}
			if (statusMsg.containsProperty(Prop.CONTENT_TYPE) == false)
			{
				Assert.fail("Missing CONTENT_TYPE in status message.");	
			}
			// Status messages must be typed message/delivery-status, the same content type that
			// assertCommonStatusOk demands.
			Assert.assertEquals("Incorrect content type instatus message. ", 
													"message/delivery-status", statusMsg.getString(Prop.CONTENT_TYPE));
			// A top-level DELIVERY_STATUS is optional, but if present it must be 2, whatever
			// status the per-recipient entries carry.
			if (statusMsg.containsProperty(Prop.DELIVERY_STATUS) == true)
			{
				Assert.assertEquals("Incorrect delivery status in message. ", 2, statusMsg.getInt(Prop.DELIVERY_STATUS));
			}
		
			/* Check TO list of status message matches original FROM list. */
			PropertySet[] msgFrom = msg.getPropertySetArrayReadOnly(Prop.FROM); 
			PropertySet[] statusTo = statusMsg.getPropertySetArrayReadOnly(Prop.TO);
			// The status message goes back to the original senders: its TO list must match the
			// original FROM list in length, and in address type and address at each index.
			Assert.assertEquals("Status message TO list length is incorrect. ", msgFrom.length, statusTo.length);
			for(int i = 0; i < msgFrom.length; i++)
			{
				Assert.assertEquals("Incorrect address type in ststus message TO list. ", 
											msgFrom[i].getString(Prop.ADDRESS_TYPE), statusTo[i].getString(Prop.ADDRESS_TYPE));
				Assert.assertEquals("Incorrect address in ststus message TO list. ", 
											msgFrom[i].getString(Prop.ADDRESS), statusTo[i].getString(Prop.ADDRESS));
			}
		
			/* Check delivery status recipients list includes all related recipients. */
			PropertySet[] statusRecips = statusMsg.getPropertySetArrayReadOnly(Prop.DELIVERY_STATUS_RECIPIENTS);
			// Entries are compared with relatedRecipients by index, so the expected array must
			// follow the order the splitter lists them in.
			Assert.assertEquals("DELIVERY_STATUS_RECIPIENTS list length is incorrect. ", 
													relatedRecipients.length, statusRecips.length);
			// The lengths were just checked as equal, so relatedRecipients[i] stays in range.
			for(int i = 0; i < statusRecips.length; i++)
			{
				PropertySet ps = statusRecips[i];
	
				// Each status recipient must carry its own status; the expectedStatus value is the
				// same for every entry.
				if (ps.containsProperty(Prop.DELIVERY_STATUS) == false)
				{
					Assert.fail("Status recipient missing DELIVERY_STATUS.");	
				}
				Assert.assertEquals("Status recipient has incorrect DELIVERY_STATUS. ", 
														expectedStatus, ps.getInt(Prop.DELIVERY_STATUS));
			
				Assert.assertEquals("Status recipient has incorrect ADDRESS. ", 
													relatedRecipients[i].getAddress(), ps.getString(Prop.ADDRESS));
			
				// SMS_TON and SMS_NPI come from the SMS extension properties and must match the
				// expected SME address.
				Assert.assertEquals("Status recipient has incorrect SMS_TON. ", 
													relatedRecipients[i].getTon(), ps.getInt(SMSProp.SMS_TON));
			
				Assert.assertEquals("Status recipient has incorrect SMS_NPI. ", 
													relatedRecipients[i].getNpi(), ps.getInt(SMSProp.SMS_NPI));
			}	
		}
		catch(PropertyNotFoundException ignored)
		{
			Assert.fail((new StringBuffer(128)).append("Unexpected PropertyNotFoundException thrown. ").append(ignored.toString()).toString());
		}
	}

	/**
	 * Checks a handover status message. After the common checks, every related recipient must have
	 * delivery status 3 and exactly two correlation IDs, the first equal to relatedID at the same
	 * index.
	 */
	private void assertHandoverStatusOk(String msg, String[] recipientAddressType, String[] recipientAddress, String[] relatedAddressType,
												String[] relatedAddress, String[] relatedID, Message statusMsg)
	{
		try
		{
			// assertCommonStatusOk throws on failure, so ps is the status recipients list whenever
			// this line completes.
			PropertySet[] ps = assertCommonStatusOk(msg, recipientAddressType, recipientAddress, relatedAddressType, relatedAddress, statusMsg);
			for(int i = 0; i < ps.length; i++)
			{
				assertTrue(	(new StringBuffer(128)).append(msg).append("Status recipient ").append(i).append(" is missing delivery status. ").toString(),
								ps[i].containsProperty(Prop.DELIVERY_STATUS) == true);
				assertEquals(	(new StringBuffer(128)).append(msg).append("Incorrect status for recipient ").append(i).append(". ").toString(), 
									3,
									ps[i].getInt(Prop.DELIVERY_STATUS));
				assertTrue(	(new StringBuffer(128)).append(msg).append("Status recipient ").append(i).append(" is missing correlation IDs. ").toString(),
							ps[i].containsProperty(Prop.DELIVERY_CORRELATION_ID) == true);
				String[] ids = ps[i].getStringArray(Prop.DELIVERY_CORRELATION_ID);
				assertNotNull(	(new StringBuffer(128)).append(msg).append("Status recipient ").append(i).append(" has 'null' correlation ID value. ").toString(),
									ids);
				// Only the first of the two IDs is compared; the second is checked for presence by
				// the count alone.
				assertEquals(	(new StringBuffer(128)).append(msg).append("Status recipient ").append(i).append(" has incorrect number of correclation IDs. ").toString(), 
									2, ids.length);
				assertEquals(	(new StringBuffer(128)).append(msg).append("Status recipient ").append(i).append(" has incorrect handover ID. ").toString(), 
									relatedID[i], ids[0]);
			}
		}
		catch(PropertyNotFoundException ignored)
		{
			fail("Ignored PropertyNotFoundException thrown!!!");
		}
	}

	/**
	 * Checks a non-delivery status message: the common checks, then every related recipient must
	 * carry expectedStatus.
	 */
	private void assertNdrStatusMessageOk(String msg, String[] recipientAddressType, String[] recipientAddress, 
												String[] relatedAddressType, String[] relatedAddress, Message statusMsg, int expectedStatus)
	{
		try
		{
			PropertySet[] ps = assertCommonStatusOk(msg, recipientAddressType, recipientAddress, relatedAddressType, relatedAddress, statusMsg);
			for(int i = 0; i < ps.length; i++)
			{
				assertTrue(	(new StringBuffer(128)).append(msg).append("Related recipient ").append(i).append(" is missing delivery status. ").toString(),
								ps[i].containsProperty(Prop.DELIVERY_STATUS) == true);
				assertEquals(	(new StringBuffer(128)).append(msg).append("Incorrect delivery status for recipient ").append(i).append(". ").toString(), 
									expectedStatus, ps[i].getInt(Prop.DELIVERY_STATUS));
			}
		}
		catch(PropertyNotFoundException ignored)
		{
			fail("Ignored PropertyNotFoundException thrown!!!");
		}
	}

	/**
	 * Shared by the handover and non-delivery checks. It verifies the content type, the TO list
	 * and the status recipients list, and returns the status recipients for the caller's per-entry
	 * checks.
	 */
	private PropertySet[] assertCommonStatusOk(String msg, String[] recipientAddressType, String[] recipientAddress, 
													String[] relatedAddressType, String[] relatedAddress, Message statusMsg)
	{
		try
		{
			assertTrue(	(new StringBuffer(128)).append(msg).append("Missing content type. ").toString(), 
							statusMsg.containsProperty(Prop.CONTENT_TYPE) == true);
			assertEquals(	(new StringBuffer(128)).append(msg).append("Incorrect content type. ").toString(),
							"message/delivery-status", 
							statusMsg.getString(Prop.CONTENT_TYPE));
			assertTrue(	(new StringBuffer(128)).append(msg).append("Missing TO list. ").toString(), 
							statusMsg.containsProperty(Prop.TO) == true);
			PropertySet[] ps = statusMsg.getPropertySetArrayReadOnly(Prop.TO);
			// Checked against the expected sender list given by the caller.
			assertAddressListOk(	(new StringBuffer(64)).append(msg).append("Error in TO list. ").toString(),
									recipientAddressType, recipientAddress, ps);
			assertTrue(	(new StringBuffer(128)).append(msg).append("Missing status recipients list. ").toString(), 
							statusMsg.containsProperty(Prop.DELIVERY_STATUS_RECIPIENTS) == true);
			// ps is reused for the status recipients list, which is what the method returns.
			ps = statusMsg.getPropertySetArrayReadOnly(Prop.DELIVERY_STATUS_RECIPIENTS);
			assertAddressListOk(	(new StringBuffer(64)).append(msg).append("Error in status recipients list. ").toString(), 
									relatedAddressType, relatedAddress, ps);
			return ps;
		}
		catch(PropertyNotFoundException ignored)
		{
			fail("Ignored roprtyNotFoundException thrown!!!");
		}
		// fail() throws, so this return only satisfies the compiler and callers never receive
		// null.
		return null;
	}

	/**
	 * A null in addressType or address skips that field for that entry, so callers can leave some
	 * values unchecked.
	 */
	private void assertAddressListOk(String msg, String[] addressType, String[] address, PropertySet[] ps)
	{
		// The size is compared against address.length, so addressType must be at least that long,
		// and ps[i] stays in range in the loop.
		assertEquals( (new StringBuffer(128)).append(msg).append("Incorrect size. ").toString(), address.length, ps.length);
		try
		{
			for(int i = 0; i < address.length; i++)
			{
				if (addressType[i] != null)
				{
					assertTrue(	(new StringBuffer(128)).append(msg).append("Entry ").append(i).append(" is missing address type. ").toString(),
									ps[i].containsProperty(Prop.ADDRESS_TYPE) == true);
					assertEquals(	(new StringBuffer(128)).append(msg).append("Entry ").append(i).append(" has incorrect address type. ").toString(), 
										addressType[i], 
										ps[i].getString(Prop.ADDRESS_TYPE));
				}
				if (address[i] != null)
				{
					assertTrue(	(new StringBuffer(128)).append(msg).append("Entry ").append(i).append(" is missing address. ").toString(),
									ps[i].containsProperty(Prop.ADDRESS) == true);
					assertEquals(	(new StringBuffer(128)).append(msg).append("Entry ").append(i).append(" has incorrect address. ").toString(), 
										address[i], 
										ps[i].getString(Prop.ADDRESS));
				}
			}
		}
		catch(PropertyNotFoundException ignored)
		{
			fail("Ignored exception thrown unexpectedly.");
		}
	}
}
