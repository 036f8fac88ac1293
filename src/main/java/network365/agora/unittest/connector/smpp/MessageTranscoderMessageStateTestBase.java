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
 * MessageTranscoderMessageStateTestBase tests the message state related functionality of
 * {@link network365.agora.connector.smsc.smpp.SMPPMessageTranscoder}.
 */
public class MessageTranscoderMessageStateTestBase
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
	 * HashMap containing messageState values associated with PropertySets
	 */
	protected HashMap messageStateToPropertySet;
	/**
	 * HashMap containing PropertSets associated with messageState values
	 */
	protected HashMap propertySetToMessageState;

	/**
	 *  Constructs the test case.
	 *  @param  aTestName  This unit test's name.
	 */
	public MessageTranscoderMessageStateTestBase(String aTestName) {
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
	}


	/**
	 * tests decoding the message_state field.
	 *
	 */
	public void testMessageStateDecode() {
		PropertySet expected;
		PropertySet result;

		Iterator keys = messageStateToPropertySet.keySet().iterator();
		while (keys.hasNext()) {
			Integer messageState = (Integer) keys.next();
			expected = (PropertySet) messageStateToPropertySet.get(messageState);
			result = MessageFactory.createAddress();
			transcoder.decodeMessageState(result, messageState);
			assertTrue(new StringBuffer(128).append("Expected and resulting PropertySets don't match. message_state value: ").append(messageState.intValue()).toString(), expected.compareTo(result));
		} // while
	} //testMessageStateDecode

	/**
	 * tests encoding the message_state field.
	 *
	 */
	public void testMessageStateEncode() {
		PropertySet ps;
		int resulting;
		int expected;

		Iterator keys = propertySetToMessageState.keySet().iterator();
		while (keys.hasNext()) {
			ps = (PropertySet) keys.next();
			expected = ((Integer) propertySetToMessageState.get(ps)).intValue();
			resulting = transcoder.encodeMessageState(ps);
			assertEquals("Expected and resulting values don't match.", resulting, expected);
		} // while
	} //testMessageStateEncode
} //MessageTranscoderMessageStateTestBase
