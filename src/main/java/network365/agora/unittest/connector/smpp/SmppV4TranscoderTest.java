/*
 * Exercises SmppV4MessageTranscoder in both directions. Messages built by the test framework's
 * message classes are encoded into submit_sm PDUs, and the PDU fields are checked. Deliver_sm and
 * delivery receipt PDUs from two PDU factories are decoded into Message objects, and their
 * properties are checked. setUp builds a fresh configuration, connection context and transcoder
 * before each test, so a test that changes the SMSC charsets rebuilds only its own transcoder. The
 * class itself is the ServiceContext handed to the ConnectionContext, and it routes logEvent calls
 * into a log4j category. Each encode and decode test turns a transcoding exception into a JUnit
 * failure carrying the exception text.
 */
package network365.agora.unittest.connector.smpp;

import java.io.UnsupportedEncodingException;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.api.extensions.sms.SMSProp;
import network365.agora.api.server.ServiceContext;
import network365.agora.charset.gsm.GsmCharset;
import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SMPPDecodingException;
import network365.agora.connector.smsc.smpp.SMPPEncodingException;
import network365.agora.connector.smsc.smpp.SmppV4InitiatorConfig;
import network365.agora.connector.smsc.smpp.SmppV4MessageTranscoder;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduDeliverSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduDeliveryReceipt;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduSubmitSm;
import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.DeliveryStatusMessage;
import network365.agora.unittest.framework.message.EmptyMessage;
import network365.agora.unittest.framework.message.ExtendedTextMessage;
import network365.agora.unittest.framework.message.HighPriorityMessage;
import network365.agora.unittest.framework.message.JISMessage;
import network365.agora.unittest.framework.message.LowPriorityMessage;
import network365.agora.unittest.framework.message.MultipartAlternativeBinaryMessage;
import network365.agora.unittest.framework.message.MultipartAlternativeTextMessage;
import network365.agora.unittest.framework.message.NormalPriorityMessage;
import network365.agora.unittest.framework.message.ScheduledMessage;
import network365.agora.unittest.framework.message.SimpleBinaryMessage;
import network365.agora.unittest.framework.message.SimpleTextMessage;
import network365.agora.unittest.framework.message.TestMessage;
import network365.agora.unittest.framework.message.Ucs2TextMessage;
import network365.agora.utils.AliasedCharsets;

import org.apache.log4j.Category;

/**
 * Implementing ServiceContext lets setUp pass this test instance as the ServiceContext that the
 * ConnectionContext constructor takes.
 */
public class SmppV4TranscoderTest extends SmppV4TestBase implements ServiceContext {

	/**
	 * A log4j Category shared by all instances; it receives both the per-test start messages and
	 * the events relayed by logEvent.
	 */
	private static final Category log = Category.getInstance(SmppV4TranscoderTest.class);

	/**
	 * Transcoder settings. setUp replaces this before each test, so charset changes made by one
	 * test do not carry into the next.
	 */
	private SmppV4InitiatorConfig config;
	/**
	 * Connection state handed to the transcoder and to every PDU built in the decode tests.
	 */
	private ConnectionContext context;
	/**
	 * The object under test. Tests that alter config build a new one afterwards, so the altered
	 * charsets are in effect for their encode call.
	 */
	private SmppV4MessageTranscoder transcoder;
	/**
	 * Supplies the addresses for the framework test messages. The encode tests expect the sender
	 * it yields to come out as source_addr "1111" with TON and NPI 0.
	 */
	private AddressFactory addressFactory;

	/**
	 * Runs the whole suite with the JUnit text runner when this class is started directly.
	 */
	public static void main(String args[])
	{
		TestRunner.run(SmppV4TranscoderTest.suite());
	}

	/**
	 * Builds the suite by reflection from the class, so JUnit 3 collects every public method whose
	 * name begins with "test".
	 */
	public static Test suite() {
		return new TestSuite(SmppV4TranscoderTest.class);
	}

	public SmppV4TranscoderTest(java.lang.String testName) {
		super(testName);
	}

	/**
	 * Maps the numeric priority onto log4j levels: 50 and 60 go to debug, 55 and 65 to info, 70
	 * and 75 to warn, 80 to error, and 85 and 90 to fatal. Any other value matches no case, and
	 * the message is dropped without being logged.
	 */
	public void logEvent(int priority, Object msg) {
		switch (priority) {
			case 50 :
			case 60 :
				log.debug(msg);
			    break;
			case 55 :
			case 65 :
				log.info(msg);
				break;
			case 70 :
			case 75 :
				log.warn(msg);
				break;
			case 80 :
				log.error(msg);
				break;
			case 85 :
			case 90 :
				log.fatal(msg);
				break;
		}
	}

	/**
	 * Calling the category overload fails the running test at once, so any code path that still
	 * uses it shows up as a test failure rather than as a silent log line.
	 */
	public void logEvent(int priority, int category, Object msg) {
		// ignore category field
		fail("Deprecated logEvent() called. Please correct.");
	}

	/**
	 * JUnit calls this before every test method, so each test starts from the same baseline: no
	 * SMSC default charset, UTF-16BE as the secondary charset, and protocol version 1 on the
	 * context.
	 */
	public void setUp() {
		config = new SmppV4InitiatorConfig();
		// With no default charset set, the encode tests expect text to be encoded with GsmCharset
		// and data_coding 0.
		config.setSmscDefaultCharset(null);
		// The UCS2 encode test expects its body to come out as UTF-16BE bytes with data_coding 8,
		// matching this setting.
		config.setSmscSecondaryCharset("UTF-16BE");

		// The context must exist before the transcoder, because the transcoder takes it as a
		// constructor argument.
		context = new ConnectionContext(this);
		context.protocolVersion = 1;

		// Built last, after config and context are complete. A test that changes config afterwards
		// must construct a new transcoder the same way.
		transcoder = new SmppV4MessageTranscoder(config, context);
		addressFactory = new PdcSmsAddressFactory();
	}

	/**
	 * Encoding a message with no addresses, body or options pins down the default field values the
	 * transcoder writes when nothing is set.
	 */
	public void testEncodeEmptyMessage() {
		log
				.info(
						this.getClass().getName() + ".testEncodeEmptyMessage()"
				);

		// EmptyMessage
		TestMessage testMsg = new EmptyMessage();
		// Initialised to null so the assertNotNull below catches a transcoder that returns null,
		// while a thrown exception is reported by fail in the catch.
		SmppV4PduSubmitSm submitSm = null;
		
		try {
			// The NoRecipients variant is used throughout. This test expects number_of_dests 0 and
			// an empty dest_address array from it.
			submitSm = transcoder
					.encodeSmppV4SubmitSmNoRecipients(testMsg.asMessage());
		} catch (SMPPEncodingException e) {
			// A StringBuffer with initial capacity 128 assembles the failure text, and the same
			// pattern recurs in every encode test.
			fail(new StringBuffer(128).append("Failed to transcode EmptyMessage. ")
							.append(e.toString()).toString());
		}
		
		assertNotNull("Transcoder failed to return submit_sm PDU.", submitSm);
		
		assertEquals("Incorrect Command ID. ", 65540, submitSm.getId());
		// With nothing set, the test expects 65535 for message_class and 255 for source TON/NPI,
		// telematic interworking and priority_level. The remaining numeric fields below are
		// expected to stay 0.
		assertEquals("Incorrect message_class. ", 
				65535, submitSm.getMessageClass());
		assertEquals("Incorrect source_addr_ton. ", 
				255, submitSm.getSourceAddrTon());
		assertEquals("Incorrect source_addr_npi. ", 
				255, submitSm.getSourceAddrNpi());
		// Absent optional values are expected as null rather than empty strings, here and for
		// msg_reference and schedule_delivery_time.
		assertNull("Incorrect source_addr. ", submitSm.getSourceAddr());
		assertEquals("Incorrect number_of_dests. ", 0, submitSm.getNumberOfDests());
		assertEquals("Incorrect dest_address count. ", 0, submitSm.getDestAddress().length);
		assertEquals("Incorrect messaging_mode. ", 0, submitSm.getMessagingMode());
		assertNull("Incorrect msg_reference. ", submitSm.getMessageReference());
		assertEquals("Incorrect telematic_networking. ", 
				255, submitSm.getTelematicInternetworking());
		assertEquals("Incorrect priority_level. ", 
				255, submitSm.getPriorityLevel());
		assertNull("Incorrect schedule_delivery_time. ", submitSm.getScheduleDeliveryTime());
		assertEquals("Incorrect validity_period (units). ", 0, submitSm.getValidityPeriodUnits());
		assertEquals("Incorrect validity_period (offset). ", 0, submitSm.getValidityPeriodOffest());
		assertEquals("Incorrect registered_delivery_mode. ", 0, submitSm.getRegisteredDeliveryMode());
		assertEquals("Incorrect data_coding. ", 0, submitSm.getDataCoding());
		assertEquals("Incorrect sm_default_msg_id. ", 0, submitSm.getSmDefaultMessageId());
		// An empty body still yields a non-null short_message: a zero-length array with sm_length
		// 0.
		assertEquals("Incorrect sm_length. ", 0, submitSm.getSmLength());
		assertEquals("Incorrect short_message. ", 0, submitSm.getShortMessage().length);
	}
	
	/**
	 * Encodes a plain 160-character text body and checks the sender fields, the length, and that
	 * the body bytes match GsmCharset's encoding.
	 */
	public void testEncodeSimpleTextMessage() { 
		log.info(
				this.getClass().getName() + 
				".testEncodeSimpleTextMessage()"
				);

		// 160 is passed as the body size, and the sm_length assertion below expects exactly that
		// many bytes after GSM encoding.
		SimpleTextMessage testMsg = new SimpleTextMessage(addressFactory, 160);
		SmppV4PduSubmitSm submitSm = null;
		
		try {
			submitSm = transcoder
					.encodeSmppV4SubmitSmNoRecipients(testMsg.asMessage());
		} catch (SMPPEncodingException e) {
			fail(new StringBuffer(128).append("Failed to transcode SimpleTextMessage. ")
							.append(e.toString()).toString());
		}
		assertNotNull("Transcoder failed to return submit_sm PDU.", submitSm);
		
		assertEquals("Incorrect source_addr_ton. ", 
				0, submitSm.getSourceAddrTon());
		assertEquals("Incorrect source_addr_npi. ", 
				0, submitSm.getSourceAddrNpi());
		assertEquals("Incorrect source_addr. ", 
				"1111", 
				submitSm.getSourceAddr());
		assertEquals("Incorrect data_coding. ", 
				0, submitSm.getDataCoding());
		assertEquals("Incorrect sm_length. ", 160, 
				submitSm.getSmLength());
		
		// The expected bytes come from a separate GsmCharset instance, so the check is that the
		// transcoder applies the same GSM mapping to the body.
		GsmCharset gsmEncDec = new GsmCharset();
		byte[] expected = gsmEncDec.toBytes(testMsg.getMsgBody());
		assertEquals("Incorrect short_message. ", expected, 
				submitSm.getShortMessage());
	}
	
	/**
	 * Same flow as the simple text test, but the body is built by ExtendedTextMessage.
	 */
	public void testEncodeExtendedTextMessage() { 
		log.info(
				this.getClass().getName() + 
				".testEncodeExtendedTextMessage()"
				);

		ExtendedTextMessage testMsg = new ExtendedTextMessage(addressFactory, 160);
		SmppV4PduSubmitSm submitSm = null;
		
		try {
			submitSm = transcoder
					.encodeSmppV4SubmitSmNoRecipients(testMsg.asMessage());
		} catch (SMPPEncodingException e) {
			fail(new StringBuffer(128).append("Failed to transcode ExtendedTextMessage. ")
							.append(e.toString()).toString());
		}
		assertNotNull("Transcoder failed to return submit_sm PDU.", submitSm);
		
		assertEquals("Incorrect source_addr_ton. ", 
				0, submitSm.getSourceAddrTon());
		assertEquals("Incorrect source_addr_npi. ", 
				0, submitSm.getSourceAddrNpi());
		assertEquals("Incorrect source_addr. ", 
				"1111", 
				submitSm.getSourceAddr());
		assertEquals("Incorrect data_coding. ", 
				0, submitSm.getDataCoding());
		
		GsmCharset gsmEncDec = new GsmCharset();
		byte[] expected = gsmEncDec.toBytes(testMsg.getMsgBody());
		// Unlike the simple test, sm_length is not fixed at 160 but taken from the encoded length,
		// so it holds however many bytes GsmCharset produces for this body.
		assertEquals("Incorrect sm_length. ", expected.length, 
				submitSm.getSmLength());
		assertEquals("Incorrect short_message. ", expected, 
				submitSm.getShortMessage());
	}
	
	/**
	 * Encodes a 70-character body that the test expects to go out through the secondary UTF-16BE
	 * charset configured in setUp.
	 */
	public void testEncodeUcs2TextMessage() { 
		log.info(
				this.getClass().getName() + 
				".testEncodeUcs2TextMessage()"
				);

		Ucs2TextMessage testMsg = new Ucs2TextMessage(addressFactory, 70);
		SmppV4PduSubmitSm submitSm = null;
		
		try {
			submitSm = transcoder
					.encodeSmppV4SubmitSmNoRecipients(testMsg.asMessage());
		} catch (SMPPEncodingException e) {
			fail(new StringBuffer(128).append("Failed to transcode Ucs2TextMessage. ")
							.append(e.toString()).toString());
		}
		assertNotNull("Transcoder failed to return submit_sm PDU.", submitSm);
		
		assertEquals("Incorrect source_addr_ton. ", 
				0, submitSm.getSourceAddrTon());
		assertEquals("Incorrect source_addr_npi. ", 
				0, submitSm.getSourceAddrNpi());
		assertEquals("Incorrect source_addr. ", 
				"1111", 
				submitSm.getSourceAddr());
		// data_coding 8 is the value the test expects when the body is sent in the secondary
		// charset.
		assertEquals("Incorrect data_coding. ", 
				8, submitSm.getDataCoding());
		
		// The empty initial value satisfies Java's definite-assignment rule. If getBytes throws,
		// fail ends the test before the value is used.
		byte[] expected = new byte[0];
		try {
			expected = testMsg.getMsgBody().getBytes("UTF-16BE");
		} catch (UnsupportedEncodingException e) {
			fail(new StringBuffer(128).append("Failed to encode test content to UTF-16BE. ")
							.append(e.toString()).toString());
		}
		
		// Expect exactly 2 * 70 = 140 bytes.
		assertEquals("Incorrect sm_length. ", 140, 
				submitSm.getSmLength());
		assertEquals("Incorrect short_message. ", expected, 
				submitSm.getShortMessage());
	}
	
	/**
	 * Checks that content with the GSM binary content type is passed through unchanged with
	 * data_coding 2.
	 */
	public void testEncodeBinaryMessage() { 
		log.info(
				this.getClass().getName() + 
				".testEncodeBinaryMessage()"
				);

		// Sixteen bytes, 0 through 15, so the expected sm_length is 16.
		byte[] BINARY_CONTENT = new byte [] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };

		// The same content type string appears as the expected CONTENT_TYPE in the binary decode
		// tests, so encode and decode agree on it.
		SimpleBinaryMessage testMsg = new SimpleBinaryMessage(addressFactory, 
				"application/x-network365-agora-gsm-binary", BINARY_CONTENT);
		SmppV4PduSubmitSm submitSm = null;
		
		try {
			submitSm = transcoder
					.encodeSmppV4SubmitSmNoRecipients(testMsg.asMessage());
		} catch (SMPPEncodingException e) {
			fail(new StringBuffer(128).append("Failed to transcode SimpleBinaryMessage. ")
							.append(e.toString()).toString());
		}
		assertNotNull("Transcoder failed to return submit_sm PDU.", submitSm);
		
		assertEquals("Incorrect source_addr_ton. ", 
				0, submitSm.getSourceAddrTon());
		assertEquals("Incorrect source_addr_npi. ", 
				0, submitSm.getSourceAddrNpi());
		assertEquals("Incorrect source_addr. ", 
				"1111", 
				submitSm.getSourceAddr());
		assertEquals("Incorrect data_coding. ", 
				2, submitSm.getDataCoding());
		assertEquals("Incorrect sm_length. ", BINARY_CONTENT.length, 
				submitSm.getSmLength());
		assertEquals("Incorrect short_message. ", BINARY_CONTENT, 
				submitSm.getShortMessage());
	}
	
	/**
	 * For a multipart/alternative message, the test expects the text/plain alternative to be the
	 * one encoded.
	 */
	public void testEncodeMultiPartAlternativeTextMessage() { 
		log.info(
				this.getClass().getName() + 
				".testEncodeMultiPartAlternativeTextMessage()"
				);

		MultipartAlternativeTextMessage testMsg = new MultipartAlternativeTextMessage(addressFactory);
		SmppV4PduSubmitSm submitSm = null;
		
		try {
			submitSm = transcoder
					.encodeSmppV4SubmitSmNoRecipients(testMsg.asMessage());
		} catch (SMPPEncodingException e) {
			fail(new StringBuffer(128).append("Failed to transcode MultipartAlternativeTextMessage. ")
							.append(e.toString()).toString());
		}
		assertNotNull("Transcoder failed to return submit_sm PDU.", submitSm);
		
		assertEquals("Incorrect source_addr_ton. ", 
				0, submitSm.getSourceAddrTon());
		assertEquals("Incorrect source_addr_npi. ", 
				0, submitSm.getSourceAddrNpi());
		assertEquals("Incorrect source_addr. ", 
				"1111", 
				submitSm.getSourceAddr());
		assertEquals("Incorrect data_coding. ", 
				0, submitSm.getDataCoding());
		// 12 is the expected encoded length of the text/plain body that
		// MultipartAlternativeTextMessage supplies.
		assertEquals("Incorrect short message length. ", 12, submitSm.getSmLength());
		
		// The expected bytes are built from getTextPlainBody alone, which is how the test pins
		// down which alternative the transcoder picked.
		GsmCharset gsmEncDec = new GsmCharset();
		byte[] expected = gsmEncDec.toBytes(testMsg.getTextPlainBody());
		assertEquals("Incorrect short_message. ", expected, 
				submitSm.getShortMessage());
	}
	
	/**
	 * The binary counterpart: the test expects the GSM binary alternative to be chosen and sent as
	 * raw bytes with data_coding 2.
	 */
	public void testEncodeMultiPartAlternativeBinaryMessage() { 
		log.info(
				this.getClass().getName() + 
				".testEncodeMultiPartAlternativeBinaryMessage()"
				);

		MultipartAlternativeBinaryMessage testMsg = new MultipartAlternativeBinaryMessage(addressFactory);
		SmppV4PduSubmitSm submitSm = null;
		
		try {
			submitSm = transcoder
					.encodeSmppV4SubmitSmNoRecipients(testMsg.asMessage());
		} catch (SMPPEncodingException e) {
			fail(new StringBuffer(128).append("Failed to transcode MultipartAlternativeBinaryMessage. ")
							.append(e.toString()).toString());
		}
		assertNotNull("Transcoder failed to return submit_sm PDU.", submitSm);
		
		assertEquals("Incorrect source_addr_ton. ", 
				0, submitSm.getSourceAddrTon());
		assertEquals("Incorrect source_addr_npi. ", 
				0, submitSm.getSourceAddrNpi());
		assertEquals("Incorrect source_addr. ", 
				"1111", 
				submitSm.getSourceAddr());
		
		// sm_length is checked against the part's own length, so the transcoder must neither add
		// nor drop bytes.
		byte[] expected = testMsg.getGsmBinaryContent();
		assertEquals("Incorrect data_coding. ", 
				2, submitSm.getDataCoding());
		assertEquals("Incorrect sm_length. ", expected.length, 
				submitSm.getSmLength());
		assertEquals("Incorrect short_message. ", expected, 
				submitSm.getShortMessage());
	}
	
	/**
	 * Encodes three messages in sequence with the same transcoder. It expects priority_level 0, 1
	 * and 3 for low, normal and high, so one encode must not change the outcome of the next.
	 */
	public void testEncodePriorityMessages() { 
		log.info(
				this.getClass().getName() + 
				".testEncodePriorityMessages()"
				);

		// Declared once and reassigned for each of the three encodes; each assertNotNull checks
		// the latest result.
		SmppV4PduSubmitSm submitSm = null;
		
		// Low priority
		TestMessage testMsg = new LowPriorityMessage(addressFactory);
		
		try {
			submitSm = transcoder
					.encodeSmppV4SubmitSmNoRecipients(testMsg.asMessage());
		} catch (SMPPEncodingException e) {
			fail(new StringBuffer(128).append("Failed to encode LowPriorityMessage. ")
							.append(e.toString()).toString());
		}
		assertNotNull("Transcoder failed to return submit_sm PDU.", submitSm);
		
		assertEquals("Incorrect priority_level.", 0, submitSm.getPriorityLevel());
		
		// Normal priority
		testMsg = new NormalPriorityMessage(addressFactory);
		
		try {
			submitSm = transcoder
					.encodeSmppV4SubmitSmNoRecipients(testMsg.asMessage());
		} catch (SMPPEncodingException e) {
			fail(new StringBuffer(128).append("Failed to encode LowPriorityMessage. ")
							.append(e.toString()).toString());
		}
		assertNotNull("Transcoder failed to return submit_sm PDU.", submitSm);
		
		assertEquals("Incorrect priority_level.", 1, submitSm.getPriorityLevel());
		
		// High priority
		testMsg = new HighPriorityMessage(addressFactory);
		
		try {
			submitSm = transcoder
					.encodeSmppV4SubmitSmNoRecipients(testMsg.asMessage());
		} catch (SMPPEncodingException e) {
			fail(new StringBuffer(128).append("Failed to encode LowPriorityMessage. ")
							.append(e.toString()).toString());
		}
		assertNotNull("Transcoder failed to return submit_sm PDU.", submitSm);
		
		// High priority is expected as 3, so the three expected levels are 0, 1 and 3 with no 2
		// among them.
		assertEquals("Incorrect priority_level.", 3, submitSm.getPriorityLevel());
	}
	
	/**
	 * Checks that a scheduled message carries its delivery date into schedule_delivery_time and
	 * sets both validity period fields.
	 */
	public void testEncodeScheduledMessage() { 
		log.info(
				this.getClass().getName() + 
				".testEncodePriorityMessages()"
				);

		SmppV4PduSubmitSm submitSm = null;
		ScheduledMessage testMsg = new ScheduledMessage(addressFactory);
		
		try {
			submitSm = transcoder
					.encodeSmppV4SubmitSmNoRecipients(testMsg.asMessage());
		} catch (SMPPEncodingException e) {
			fail(new StringBuffer(128).append("Failed to transcode ScheduledMessage. ")
							.append(e.toString()).toString());
		}
		assertNotNull("No submit_sm PDU returned. ", submitSm);
		assertNotNull("No schedule_delivery_time set. ", submitSm.getScheduleDeliveryTime());
		// Comparing getTime values compares the two instants to the millisecond.
		assertEquals("Incorrect schedule_delivery_time. ", 
				testMsg.getTestDeliveryDate().getTime(), submitSm.getScheduleDeliveryTime().getTime());
		// The test expects validity units 1 and offset 11 for the validity that ScheduledMessage
		// sets up.
		assertEquals("Incorrect validity_period (units). ",
				1, submitSm.getValidityPeriodUnits());
		assertEquals("Incorrect validity_period (offset). ", 
				11, submitSm.getValidityPeriodOffest());
	}
	
	/**
	 * A message built by DeliveryStatusMessage is expected to turn on registered delivery, with
	 * registered_delivery_mode 1.
	 */
	public void testEncodeRegisteredDeliveryMessage() { 
		log.info(
				this.getClass().getName() + 
				".testEncodeRegisteredDeliveryMessage()"
				);

		SmppV4PduSubmitSm submitSm = null;
		DeliveryStatusMessage testMsg = new DeliveryStatusMessage(addressFactory);
		
		try {
			submitSm = transcoder
					.encodeSmppV4SubmitSmNoRecipients(testMsg.asMessage());
		} catch (SMPPEncodingException e) {
			fail(new StringBuffer(128).append("Failed to transcode DeliveryStatusMessage. ")
							.append(e.toString()).toString());
		}
		assertNotNull("No submit_sm PDU returned. ", submitSm);
		assertEquals("Incorrect registered_delivery_mode. ", 1,
				submitSm.getRegisteredDeliveryMode());
	}
	
	public void x_testEncodeIA5ASCIIMessage() { 
		log.info(
				this.getClass().getName() + 
				".testEncodeIA5ASCIIMessage()"
				);
		fail("Not yet implemented.");
	}
	
	/**
	 * Switches the default charset to ExtendedASCII and expects the plain text body to be sent in
	 * that charset with data_coding 3.
	 */
	public void testEncodeExtendedASCIIMessage() { 
		log.info(
				this.getClass().getName() + 
				".testEncodeExtendedASCIIMessage()"
				);
		
		config.setSmscDefaultCharset("ExtendedASCII");
		// Rebuilt after the config change so the new default charset is in effect for this encode.
		// setUp resets the field before the next test.
		transcoder = new SmppV4MessageTranscoder(config, context);

		SimpleTextMessage testMsg = new SimpleTextMessage(addressFactory, 160);
		SmppV4PduSubmitSm submitSm = null;
		
		try {
			submitSm = transcoder
					.encodeSmppV4SubmitSmNoRecipients(testMsg.asMessage());
		} catch (SMPPEncodingException e) {
			fail(new StringBuffer(128).append("Failed to transcode ExtendedTextMessage. ")
							.append(e.toString()).toString());
		}
		assertNotNull("Transcoder failed to return submit_sm PDU.", submitSm);

		byte[] expected = new byte [0];
		
		try {
			// AliasedCharsets.lookup turns the configured name into the charset name passed to
			// getBytes, so the expected bytes come from the same mapping the config names.
			expected = testMsg.getMsgBody().getBytes(AliasedCharsets.lookup("ExtendedASCII"));
		} catch (UnsupportedEncodingException e) {
			fail(new StringBuffer(128).append("Failed to encode ExtendedTextMessage as ExtendedASCII. ")
							.append(e.toString()).toString());
		}
		
		assertEquals("Incorrect data_coding. ", 
				3, submitSm.getDataCoding());
		assertEquals("Incorrect sm_length. ", expected.length, submitSm.getSmLength());
		assertEquals("Incorrect short_message. ", expected, submitSm.getShortMessage());
	}
	
	/**
	 * With ASCII as the default and JIS0208 as the secondary charset, the JISMessage body is
	 * expected in the JIS X 0208 encoding with data_coding 5.
	 */
	public void testEncodeJISMessage() { 
		log.info(
				this.getClass().getName() + 
				".testEncodeJISMessage()"
				);
		
		config.setSmscDefaultCharset("ASCII");
		config.setSmscSecondaryCharset("JIS0208");
		// Rebuilt so that both charset changes apply; the earlier transcoder from setUp still
		// carries the baseline settings.
		transcoder = new SmppV4MessageTranscoder(config, context);

		SmppV4PduSubmitSm submitSm = null;
		JISMessage testMsg = new JISMessage(addressFactory, 70);
		
		try {
			submitSm = transcoder.encodeSmppV4SubmitSmNoRecipients(testMsg.asMessage());
		} catch (SMPPEncodingException e) {
			fail(new StringBuffer(128).append("Failed to trancode JISMessage. ")
							.append(e.toString()).toString());
		}
		assertNotNull("No submit_sm PDU returned. ", submitSm);

		// JISMessage supplies its own pre-encoded body, so the expected bytes do not depend on the
		// transcoder's charset handling.
		byte[] expected = testMsg.getJISX0208EncodedBody();
		
		assertEquals("Incorrect data_coding. ", 
				5, submitSm.getDataCoding());
		
		// 140 is twice the 70 passed to JISMessage, the same two bytes per character that the UCS2
		// test spells out.
		assertEquals("Incorrect sm_length. ", 
				140, submitSm.getSmLength());
		assertEquals("Incorrect short_message. ", expected, 
				submitSm.getShortMessage());
	}
	
	/**
	 * Same as the JIS test, except the secondary charset is named "ms_kanji". The test expects the
	 * Shift JIS bytes with data_coding 4, so the data_coding chosen follows the configured
	 * secondary charset.
	 */
	public void testEncodeShiftJISMessage() { 
		log.info(
				this.getClass().getName() + 
				".testEncodeShiftJISMessage()"
				);
		
		config.setSmscDefaultCharset("ASCII");
		config.setSmscSecondaryCharset("ms_kanji");
		transcoder = new SmppV4MessageTranscoder(config, context);

		SmppV4PduSubmitSm submitSm = null;
		JISMessage testMsg = new JISMessage(addressFactory, 70);
		
		try {
			submitSm = transcoder.encodeSmppV4SubmitSmNoRecipients(testMsg.asMessage());
		} catch (SMPPEncodingException e) {
			fail(new StringBuffer(128).append("Failed to trancode JISMessage. ")
							.append(e.toString()).toString());
		}
		assertNotNull("No submit_sm PDU returned. ", submitSm);

		byte[] expected = testMsg.getShiftJISEncodedBody();
		
		assertEquals("Incorrect data_coding. ", 
				4, submitSm.getDataCoding());
		
		assertEquals("Incorrect sm_length. ", 
				140, submitSm.getSmLength());
		assertEquals("Incorrect short_message. ", expected, 
				submitSm.getShortMessage());
	}
	
	public void x_testEncodeBCDMessage() { 
		log.info(
				this.getClass().getName() + 
				".testEncodeBCDMessage()"
				);
		fail("Not yet implemented.");
	}
	
	/**
	 * Decodes a deliver_sm built from only a context, with no fields set, to fix what the
	 * transcoder produces from empty input.
	 */
	public void testDecodeEmptyDeliverSm() { 
		log.info(
				this.getClass().getName() + 
				".testDecodeEmptyDeliverSm()"
				);
		
		Message decodedMessage = null;
		// Only the context is supplied, so every PDU field keeps whatever default the PDU class
		// gives it.
		SmppV4PduDeliverSm deliverSm = new SmppV4PduDeliverSm(context);
		
		try {
			decodedMessage = transcoder.decodeDeliverSm(deliverSm);
		} catch (SMPPDecodingException e) {
			fail(new StringBuffer(128).append("Failed to transcode EmptyDeliverSm. ")
					.append(e.toString()).toString());
		}
		
		try {
			// Even with no source set, exactly one FROM entry is expected, with TON 0, NPI 0 and
			// an empty address rather than a missing one.
			PropertySet[] from = decodedMessage.getPropertySetArrayReadOnly(Prop.FROM);
			assertEquals("Invalid number of senders",1, from.length);
			assertEquals("Invalid sender ton", 0, from[0].getInt(SMSProp.SMS_TON));
			assertEquals("Invalid sender npi", 0, from[0].getInt(SMSProp.SMS_NPI));
			assertEquals("Invalid address","", from[0].getString(Prop.ADDRESS));
	
			// TO is read the same way; the asserts index to[0] directly, so at least one entry
			// must be present.
			PropertySet[] to = decodedMessage.getPropertySetArrayReadOnly(Prop.TO);
			assertEquals("Invalid to ton", 0, to[0].getInt(SMSProp.SMS_TON));
			assertEquals("Invalid to npi", 0, to[0].getInt(SMSProp.SMS_NPI));
			assertEquals("Invalid address","", to[0].getString(Prop.ADDRESS));
	
			// REPLACE_EXISTING is expected to be present and false when the PDU does not ask for
			// replacement.
			assertTrue("invalid message class", ! decodedMessage.getBoolean(Prop.REPLACE_EXISTING));
	
			assertEquals("Invalid priority level value", 0, decodedMessage.getInt(Prop.PRIORITY));
			// With no submit timestamp in the PDU, MESSAGE_SENT_TIMESTAMP must be absent. Reaching
			// fail means the property was set, and the expected PropertyNotFoundException is
			// swallowed by the empty catch.
			try {
				decodedMessage.getDate(Prop.MESSAGE_SENT_TIMESTAMP);
				fail("expected to get an error here because of not submit timestamp");
			}
			catch (PropertyNotFoundException e) {
			}
	
			// Content type defaults to text/plain, and the text defaults to an empty string when
			// the PDU carries no short message.
			assertEquals("Invalid content type", "text/plain",decodedMessage.getString(Prop.CONTENT_TYPE));
			assertEquals("Invalid message", "", decodedMessage.getString(Prop.TEXT_CONTENT));
		}
		catch (PropertyNotFoundException e) {
			fail("unexpected error "+e);
		}
	}

	/**
	 * Decodes a fully populated deliver_sm from DeliverSmPduFactory and checks each mapped
	 * property against the constants that factory exposes.
	 */
	public void testDecodeStandardDeliverSm() { 
		log.info(
				this.getClass().getName() + 
				".testDecodeStandardDeliverSm()"
				);
		
		Message decodedMessage = null;
		// The factory's public constants double as the expected values, so the fixture and the
		// assertions stay in step.
		SmppV4PduDeliverSm deliverSm = DeliverSmPduFactory.getInstance().getSimpleDeliverSmPdu(context);
		
		try {
			decodedMessage = transcoder.decodeDeliverSm(deliverSm);
		} catch (SMPPDecodingException e) {
			fail(new StringBuffer(128).append("Failed to transcode StandardDeliverSm. ")
					.append(e.toString()).toString());
		}
		
		try {
			PropertySet[] from = decodedMessage.getPropertySetArrayReadOnly(Prop.FROM);
			assertEquals("Invalid number of senders",1, from.length);
			assertEquals("Invalid sender ton", DeliverSmPduFactory.SRC_TON, from[0].getInt(SMSProp.SMS_TON));
			assertEquals("Invalid sender npi", DeliverSmPduFactory.SRC_NPI, from[0].getInt(SMSProp.SMS_NPI));
			assertEquals("Invalid address", DeliverSmPduFactory.SRC_ADDR, from[0].getString(Prop.ADDRESS));
	
			PropertySet[] to = decodedMessage.getPropertySetArrayReadOnly(Prop.TO);
			assertEquals("Invalid to ton", DeliverSmPduFactory.DST_TON, to[0].getInt(SMSProp.SMS_TON));
			assertEquals("Invalid to npi", DeliverSmPduFactory.DST_NPI, to[0].getInt(SMSProp.SMS_NPI));
			assertEquals("Invalid address", DeliverSmPduFactory.DST_ADDR, to[0].getString(Prop.ADDRESS));
	
			assertTrue("invalid message class", ! decodedMessage.getBoolean(Prop.REPLACE_EXISTING));
	
			assertEquals("Invalid priority level value", DeliverSmPduFactory.LOW_PRIORITY, decodedMessage.getInt(Prop.PRIORITY));
			// DeliverSmPduFactory.getDate supplies the expected sent timestamp, and the decoded
			// Date must equal it.
			assertEquals("Invalid submit time stamp", DeliverSmPduFactory.getDate(), decodedMessage.getDate(Prop.MESSAGE_SENT_TIMESTAMP));
	
			assertEquals("Invalid content type", "text/plain",decodedMessage.getString(Prop.CONTENT_TYPE));
			assertEquals("Invalid message", DeliverSmPduFactory.BASIC_MESSAGE, decodedMessage.getString(Prop.TEXT_CONTENT));
		}
		catch (PropertyNotFoundException e) {
			fail("unexpected error "+e);
		}
	}

	/**
	 * Decodes four variant PDUs with one transcoder and checks only the field each variant
	 * changes.
	 */
	public void testTweakingParametersDeliverSm() {
		log.info(
				this.getClass().getName() + 
				".testTweakingParametersDeliverSm()"
				);
		
		Message decodedMessage = null;
		try {
			SmppV4PduDeliverSm deliverSm = DeliverSmPduFactory.getInstance().getReplaceMessageDeliverSmPdu(context);
	
			decodedMessage = transcoder.decodeDeliverSm(deliverSm);
			// The replace-message variant is the case where REPLACE_EXISTING is expected true.
			assertTrue("invalid message class", decodedMessage.getBoolean(Prop.REPLACE_EXISTING));
	
			deliverSm = DeliverSmPduFactory.getInstance().getMediumPriorityDeliverSmPdu(context);
			decodedMessage = transcoder.decodeDeliverSm(deliverSm);
			// Medium priority decodes to 5, and both the high and highest PDUs below are expected
			// to decode to 9, so those two levels give the same result.
			assertEquals("invalid priority level", 5, decodedMessage.getInt(Prop.PRIORITY));
	
			deliverSm = DeliverSmPduFactory.getInstance().getHighPriorityDeliverSmPdu(context);
			decodedMessage = transcoder.decodeDeliverSm(deliverSm);
			assertEquals("invalid priority level", 9, decodedMessage.getInt(Prop.PRIORITY));
	
			deliverSm = DeliverSmPduFactory.getInstance().getHighestPriorityDeliverSmPdu(context);
			decodedMessage = transcoder.decodeDeliverSm(deliverSm);
			assertEquals("invalid priority level", 9, decodedMessage.getInt(Prop.PRIORITY));
		}
		catch (Exception e) {
			fail("unexpected error "+e);
		}
	}
	/**
	 * Expects a deliver_sm with binary content to decode to the GSM binary content type, with the
	 * raw bytes under BINARY_CONTENT.
	 */
	public void testBinaryDecodedDeliverSm() { 
		log.info(
				this.getClass().getName() + 
				".testBinaryDecodedDeliverSm()"
				);
		
		Message decodedMessage = null;
		SmppV4PduDeliverSm deliverSm = DeliverSmPduFactory.getInstance().getBinaryContentDeliverSmPdu(context);
		
		try {
			decodedMessage = transcoder.decodeDeliverSm(deliverSm);

			assertEquals("Invalid content type", "application/x-network365-agora-gsm-binary",decodedMessage.getString(Prop.CONTENT_TYPE));
			assertEquals("Invalid binary content", DeliveryReceiptPduFactory.BINARY_CONTENT, decodedMessage.getBytes(Prop.BINARY_CONTENT));
		}
		catch (Exception e) {
			fail("unexpected error "+e);
		}
	}

	/**
	 * Checks that a UCS2 deliver_sm decodes back to the factory's UCS2_MESSAGE text.
	 */
	public void testUCS2DecodedDeliverSm() { 
		log.info(
				this.getClass().getName() + 
				".testUCS2DecodedDeliverSm()"
				);
		
		Message decodedMessage = null;
		SmppV4PduDeliverSm deliverSm = DeliverSmPduFactory.getInstance().getUCS2DeliverSmPdu(context);
		
		try {
			decodedMessage = transcoder.decodeDeliverSm(deliverSm);

			assertEquals("Invalid content type", "text/plain",decodedMessage.getString(Prop.CONTENT_TYPE));
			// Both strings are turned into bytes with the platform default charset, so the
			// comparison is between byte arrays in the same encoding.
			byte[] decoded = decodedMessage.getString(Prop.TEXT_CONTENT).getBytes();
			assertEquals("Invalid message", DeliverSmPduFactory.UCS2_MESSAGE.getBytes(), decoded);
		}
		catch (Exception e) {
			fail("unexpected error "+e);
		}
	}
	
	/**
	 * A JIS-coded deliver_sm must decode to the factory's JIS_MESSAGE, compared through
	 * default-charset bytes as in the UCS2 test.
	 */
	public void testJISDecodedDeliverSm() { 
		log.info(
				this.getClass().getName() + 
				".testJISDecodedDeliverSm()"
				);
		
		Message decodedMessage = null;
		SmppV4PduDeliverSm deliverSm = DeliverSmPduFactory.getInstance().getJISDeliverSmPdu(context);
		
		try {
			decodedMessage = transcoder.decodeDeliverSm(deliverSm);

			assertEquals("Invalid content type", "text/plain",decodedMessage.getString(Prop.CONTENT_TYPE));
			byte[] decoded = decodedMessage.getString(Prop.TEXT_CONTENT).getBytes();
			assertEquals("Invalid message", DeliverSmPduFactory.JIS_MESSAGE.getBytes(), decoded);
		}
		catch (Exception e) {
			fail("unexpected error "+e);
		}
	}
	
	/**
	 * The PDU comes from getSJISDeliverSmPdu, yet the expected text is the same JIS_MESSAGE, so
	 * both encodings must decode to identical strings.
	 */
	public void testShiftJISDecodedDeliverSm() { 
		log.info(
				this.getClass().getName() + 
				".testShiftJISDecodedDeliverSm()"
				);
		
		Message decodedMessage = null;
		SmppV4PduDeliverSm deliverSm = DeliverSmPduFactory.getInstance().getSJISDeliverSmPdu(context);
		
		try {
			decodedMessage = transcoder.decodeDeliverSm(deliverSm);

			assertEquals("Invalid content type", "text/plain",decodedMessage.getString(Prop.CONTENT_TYPE));
			byte[] decoded = decodedMessage.getString(Prop.TEXT_CONTENT).getBytes();
			assertEquals("Invalid message", DeliverSmPduFactory.JIS_MESSAGE.getBytes(), decoded);
		}
		catch (Exception e) {
			fail("unexpected error "+e);
		}
	}

	/**
	 * Decodes a standard delivery receipt and checks addresses, correlation id, timestamps, status
	 * and status text against DeliveryReceiptPduFactory constants.
	 */
	public void testDecodeStandardDeliveryReceipt() { 
		log.info(
				this.getClass().getName() + 
				".testDecodeStandardDeliveryReceipt()"
				);
		
		Message decodedMessage = null;
		SmppV4PduDeliveryReceipt deliveryReceipt = DeliveryReceiptPduFactory.getInstance().getSimpleDeliveryReceiptPdu(context);
		
		try {
			decodedMessage = transcoder.decodeDeliveryReceipt(deliveryReceipt);
	
			PropertySet[] from = decodedMessage.getPropertySetArrayReadOnly(Prop.FROM);
			assertEquals("Invalid number of senders",1, from.length);
			assertEquals("Invalid sender ton", DeliveryReceiptPduFactory.SRC_TON, from[0].getInt(SMSProp.SMS_TON));
			assertEquals("Invalid sender npi", DeliveryReceiptPduFactory.SRC_NPI, from[0].getInt(SMSProp.SMS_NPI));
			assertEquals("Invalid address", DeliveryReceiptPduFactory.SRC_ADDR, from[0].getString(Prop.ADDRESS));
	
			PropertySet[] to = decodedMessage.getPropertySetArrayReadOnly(Prop.TO);
			assertEquals("Invalid to ton", DeliveryReceiptPduFactory.DST_TON, to[0].getInt(SMSProp.SMS_TON));
			assertEquals("Invalid to npi", DeliveryReceiptPduFactory.DST_NPI, to[0].getInt(SMSProp.SMS_NPI));
			assertEquals("Invalid address", DeliveryReceiptPduFactory.DST_ADDR, to[0].getString(Prop.ADDRESS));
	
			// The message reference is expected as the first entry of the DELIVERY_CORRELATION_ID
			// string array.
			assertEquals("invalid message reference", DeliveryReceiptPduFactory.MSG_REF, 
					decodedMessage.getStringArray(Prop.DELIVERY_CORRELATION_ID)[0]);
			// The sent and done timestamps are both expected to equal the factory's single getDate
			// value.
			assertEquals("Invalid submit time stamp", DeliveryReceiptPduFactory.getDate(), decodedMessage.getDate(Prop.MESSAGE_SENT_TIMESTAMP));
			assertEquals("Invalid done time stamp", DeliveryReceiptPduFactory.getDate(), decodedMessage.getDate(Prop.DELIVERY_STATUS_TIMESTAMP));
	
			// A standard receipt decodes to DELIVERY_STATUS 0, the same value the delivered state
			// gives in the next test. The network error code becomes DELIVERY_STATUS_REASON_CODE.
			assertEquals("invalid message state", 
					0, decodedMessage.getInt(Prop.DELIVERY_STATUS));
			assertEquals("invalid network error code", 
					DeliveryReceiptPduFactory.NET_ERROR_CODE, decodedMessage.getInt(Prop.DELIVERY_STATUS_REASON_CODE));
	
			// Receipts decode to message/delivery-status, and the receipt text goes under
			// DELIVERY_STATUS_MESSAGE rather than TEXT_CONTENT.
			assertEquals("Invalid content type", "message/delivery-status",decodedMessage.getString(Prop.CONTENT_TYPE));
			assertEquals("Invalid message", DeliveryReceiptPduFactory.BASIC_MESSAGE, decodedMessage.getString(Prop.DELIVERY_STATUS_MESSAGE));
		}
		catch (Exception e) {
			// The stack trace is printed before failing because fail carries only the exception's
			// toString.
			e.printStackTrace();
			fail("unexpected error "+e);
		}
	}
	
	/**
	 * Expected DELIVERY_STATUS for each receipt state: enroute 1, delivered 0, expired 5, deleted
	 * 2, undeliverable 2, accepted 4, unspecified 1, rejected 6. Deleted and undeliverable share
	 * 2, and enroute and unspecified share 1.
	 */
	public void testTweakingParametersDeliveryReceipt() {
		log.info(
				this.getClass().getName() + 
				".testTweakingParametersDeliveryReceipt()"
				);
		
		Message decodedMessage = null;
		// Each state is decoded with the same transcoder in turn, so an earlier decode must not
		// affect a later result.
		SmppV4PduDeliveryReceipt deliveryReceipt = DeliveryReceiptPduFactory.getInstance().getEnrouteMessageStatePdu(context);
		
		try {
			decodedMessage = transcoder.decodeDeliveryReceipt(deliveryReceipt);
			assertEquals("invalid message state", 1, decodedMessage.getInt(Prop.DELIVERY_STATUS));

			deliveryReceipt = DeliveryReceiptPduFactory.getInstance().getDeliveredMessageStatePdu(context);
			decodedMessage = transcoder.decodeDeliveryReceipt(deliveryReceipt);
			assertEquals("invalid message state", 0, decodedMessage.getInt(Prop.DELIVERY_STATUS));

			deliveryReceipt = DeliveryReceiptPduFactory.getInstance().getExpiredMessageStatePdu(context);
			decodedMessage = transcoder.decodeDeliveryReceipt(deliveryReceipt);
			assertEquals("invalid message state", 5, decodedMessage.getInt(Prop.DELIVERY_STATUS));

			deliveryReceipt = DeliveryReceiptPduFactory.getInstance().getDeletedMessageStatePdu(context);
			decodedMessage = transcoder.decodeDeliveryReceipt(deliveryReceipt);
			assertEquals("invalid message state", 2, decodedMessage.getInt(Prop.DELIVERY_STATUS));

			deliveryReceipt = DeliveryReceiptPduFactory.getInstance().getUndeliverableMessageStatePdu(context);
			decodedMessage = transcoder.decodeDeliveryReceipt(deliveryReceipt);
			assertEquals("invalid message state", 2, decodedMessage.getInt(Prop.DELIVERY_STATUS));

			deliveryReceipt = DeliveryReceiptPduFactory.getInstance().getAcceptedMessageStatePdu(context);
			decodedMessage = transcoder.decodeDeliveryReceipt(deliveryReceipt);
			assertEquals("invalid message state", 4, decodedMessage.getInt(Prop.DELIVERY_STATUS));

			deliveryReceipt = DeliveryReceiptPduFactory.getInstance().getUnspecifiedMessageStatePdu(context);
			decodedMessage = transcoder.decodeDeliveryReceipt(deliveryReceipt);
			assertEquals("invalid message state", 1, decodedMessage.getInt(Prop.DELIVERY_STATUS));

			deliveryReceipt = DeliveryReceiptPduFactory.getInstance().getRejectedMessageStatePdu(context);
			decodedMessage = transcoder.decodeDeliveryReceipt(deliveryReceipt);
			assertEquals("invalid message state", 6, decodedMessage.getInt(Prop.DELIVERY_STATUS));
		}
		catch (Exception e) {
			e.printStackTrace();
			fail("unexpected error "+e);
		}
	}
	
	/**
	 * Binary receipt content is expected under BINARY_CONTENT with the GSM binary content type,
	 * the same type the binary encode test sends.
	 */
	public void testBinaryDecodedDeliveryReceipt() {
		log.info(
				this.getClass().getName() + 
				".testBinaryDecodedDeliveryReceipt()"
				);
		
		Message decodedMessage = null;
		SmppV4PduDeliveryReceipt deliveryReceipt = DeliveryReceiptPduFactory.getInstance().getBinaryContentDeliveryReceiptPdu(context);
		
		try {
			decodedMessage = transcoder.decodeDeliveryReceipt(deliveryReceipt);

			assertEquals("Invalid content type", "application/x-network365-agora-gsm-binary",decodedMessage.getString(Prop.CONTENT_TYPE));
			assertEquals("Invalid binary content", DeliveryReceiptPduFactory.BINARY_CONTENT, decodedMessage.getBytes(Prop.BINARY_CONTENT));
		}
		catch (Exception e) {
			fail("unexpected error "+e);
		}
	}
	
	/**
	 * UCS2 receipt text is read from DELIVERY_STATUS_MESSAGE and compared with UCS2_MESSAGE
	 * through default-charset bytes, as in the deliver_sm tests.
	 */
	public void testUCS2DecodedDeliveryReceipt() { 
		log.info(
				this.getClass().getName() + 
				".testUCS2DecodedDeliveryReceipt()"
				);
		
		Message decodedMessage = null;
		SmppV4PduDeliveryReceipt deliveryReceipt = DeliveryReceiptPduFactory.getInstance().getUCS2DeliveryReceipt(context);
		
		try {
			decodedMessage = transcoder.decodeDeliveryReceipt(deliveryReceipt);

			assertEquals("Invalid content type", "message/delivery-status",decodedMessage.getString(Prop.CONTENT_TYPE));
			byte[] decoded = decodedMessage.getString(Prop.DELIVERY_STATUS_MESSAGE).getBytes();
			assertEquals("Invalid message", DeliveryReceiptPduFactory.UCS2_MESSAGE.getBytes(), decoded);
		}
		catch (Exception e) {
			fail("unexpected error "+e);
		}
	}
	
	/**
	 * A JIS-coded receipt must decode to DeliveryReceiptPduFactory.JIS_MESSAGE in
	 * DELIVERY_STATUS_MESSAGE.
	 */
	public void testJISDecodedDeliveryReceipt() { 
		log.info(
				this.getClass().getName() + 
				".testJISDecodedDeliveryReceipt()"
				);
		
		Message decodedMessage = null;
		SmppV4PduDeliveryReceipt deliveryReceipt = DeliveryReceiptPduFactory.getInstance().getJISDeliveryReceiptPdu(context);
		
		try {
			decodedMessage = transcoder.decodeDeliveryReceipt(deliveryReceipt);

			assertEquals("Invalid content type", "message/delivery-status",decodedMessage.getString(Prop.CONTENT_TYPE));
			byte[] decoded = decodedMessage.getString(Prop.DELIVERY_STATUS_MESSAGE).getBytes();
			assertEquals("Invalid message", DeliveryReceiptPduFactory.JIS_MESSAGE.getBytes(), decoded);
		}
		catch (Exception e) {
			fail("unexpected error "+e);
		}
	}
	
	/**
	 * A Shift JIS receipt is expected to decode to the same JIS_MESSAGE as the JIS receipt.
	 */
	public void testShiftJISDecodedDeliveryReceipt() { 
		log.info(
				this.getClass().getName() + 
				".testShiftJISDecodedDeliveryReceipt()"
				);
		
		Message decodedMessage = null;
		SmppV4PduDeliveryReceipt deliveryReceipt = DeliveryReceiptPduFactory.getInstance().getSJISDeliveryReceiptPdu(context);
		
		try {
			decodedMessage = transcoder.decodeDeliveryReceipt(deliveryReceipt);

			assertEquals("Invalid content type", "message/delivery-status",decodedMessage.getString(Prop.CONTENT_TYPE));
			byte[] decoded = decodedMessage.getString(Prop.DELIVERY_STATUS_MESSAGE).getBytes();
			assertEquals("Invalid message", DeliveryReceiptPduFactory.JIS_MESSAGE.getBytes(), decoded);
		}
		catch (Exception e) {
			fail("unexpected error "+e);
		}
	}

}
