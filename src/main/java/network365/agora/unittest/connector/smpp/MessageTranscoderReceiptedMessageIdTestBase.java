package network365.agora.unittest.connector.smpp;

import java.util.HashMap;
import java.util.Iterator;

import junit.framework.TestCase;

import network365.agora.api.MessageFactory;
import network365.agora.api.PropertySet;
import network365.agora.api.server.ServiceContext;
import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SMPPMessageTranscoder;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppConnectorConfig;

import org.apache.log4j.Category;

/**
 * MessageTranscoderReceiptedMessageIdTestBase tests the receipted_message_id related functionality of
 * {@link network365.agora.connector.smsc.smpp.SMPPMessageTranscoder}.
 */
public class MessageTranscoderReceiptedMessageIdTestBase
	extends TestCase
	implements ServiceContext {

	private static final Category log = Category.getInstance(PduTest.class);

	/**
	 * connectionContext for use during testing
	 */
	protected ConnectionContext connectionContext;
	/**
	 * smppConnectorConfig for use during testing
	 */
	protected SmppConnectorConfig smppConnectorConfig;
	/**
	 * Message Transcoder instance
	 */
	protected SMPPMessageTranscoder transcoder;
	/**
	 * HashMap containing receipted_message_id values associated with PropertySets
	 */
	protected HashMap receiptedMessageIdToPropertySet;
	/**
	 * HashMap containing PropertSets associated with receipted_message_id values
	 */
	protected HashMap propertySetToReceiptedMessageId;

	/**
	 * Constructs the test case.
	 * 
	 * @param aTestName This unit test's name.
	 */
	public MessageTranscoderReceiptedMessageIdTestBase(String aTestName) {
		super(aTestName);
	}

	/**
	 * Simple logging method for test classes
	 *
	 * @param logEvent The log event level
	 * @param message  The message to log
	 */
	public void logEvent(int logEvent, Object message) {
		switch(logEvent) {
			case 50:
			case 60:
				log.debug(message);
				break;
			case 55:
			case 65:
				log.info(message);
				break;
			case 70:
			case 75:
				log.warn(message);
				break;
			case 80:
				log.error(message);
				break;
			case 85:
			case 90:
				log.fatal(message);
				break;
			default:
				break;
		}
	} //logEvent

	/**
	 * Fails the test if called.
	 *
	 * @param logEvent         The log event level
	 * @param contextualObject The contextual object is generally the object in
	 *                         error
	 * @param message          The message to log
	 * @deprecated
	 */
	public void logEvent(int logEvent, int contextualObject, Object message) {
		assertTrue("Deprecated logEvent() called. Please correct.", false);
	} //logEvent


	/**
	 * tests decoding the receipted_message_id field.
	 *
	 */
	public void testReceiptedMessageIdDecode() {
		PropertySet expected;
		PropertySet result;

		Iterator keys = receiptedMessageIdToPropertySet.keySet().iterator();
		while (keys.hasNext()) {
			String receiptedMessageId = (String) keys.next();
			expected = (PropertySet) receiptedMessageIdToPropertySet.get(receiptedMessageId);
			result = MessageFactory.createAddress();
			transcoder.decodeReceiptedMessageId(result, receiptedMessageId);
			assertTrue("Expected and resulting PropertySets don't match.", expected.compareTo(result));
		} // while
	} //testReceiptedMessageIdDecode

	/**
	 * tests encoding the receipted_message_id field.
	 *
	 */
	public void testReceiptedMessageIdEncode() {
		PropertySet ps;
		String resulting;
		String expected;

		Iterator keys = propertySetToReceiptedMessageId.keySet().iterator();
		while (keys.hasNext()) {
			ps = (PropertySet) keys.next();
			expected = (String) propertySetToReceiptedMessageId.get(ps);
			resulting = transcoder.encodeReceiptedMessageId(ps);
			assertTrue("Expected and resulting values don't match.", resulting.equals(expected));
		} // while
	} //testReceiptedMessageIdEncode
} //MessageTranscoderReceiptedMessageIdTestBase
