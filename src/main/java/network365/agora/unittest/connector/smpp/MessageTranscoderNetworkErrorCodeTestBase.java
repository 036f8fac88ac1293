package network365.agora.unittest.connector.smpp;

import java.util.Arrays;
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
 * MessageTranscoderNetworkErrorCodeTestBase tests the network_error_code related functionality of
 * {@link network365.agora.connector.smsc.smpp.SMPPMessageTranscoder}.
 */
public class MessageTranscoderNetworkErrorCodeTestBase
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
	 * HashMap containing network_error_code values associated with PropertySets
	 */
	protected HashMap networkErrorCodeToPropertySet;
	/**
	 * HashMap containing PropertSets associated with network_error_code values
	 */
	protected HashMap propertySetToNetworkErrorCode;

	/**
	 *  Constructs the test case.
	 *  @param  aTestName  This unit test's name.
	 */
	public MessageTranscoderNetworkErrorCodeTestBase(String aTestName) {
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
	 * tests decoding the network_error_code field.
	 *
	 */
	public void testNetworkErrorCodeDecode() {
		PropertySet expected;
		PropertySet result;

		Iterator keys = networkErrorCodeToPropertySet.keySet().iterator();
		while (keys.hasNext()) {
			byte[] networkErrorCode = (byte[]) keys.next();
			expected = (PropertySet) networkErrorCodeToPropertySet.get(networkErrorCode);
			result = MessageFactory.createAddress();
			transcoder.decodeNetworkErrorCode(result, networkErrorCode);
			assertTrue("Expected and resulting PropertySets don't match.", expected.compareTo(result));
		} // while
	} //testNetworkErrorCodeDecode

	/**
	 * tests encoding the network_error_code field.
	 *
	 */
	public void testNetworkErrorCodeEncode() {
		PropertySet ps;
		byte[] resulting;
		byte[] expected;

		Iterator keys = propertySetToNetworkErrorCode.keySet().iterator();
		while (keys.hasNext()) {
			ps = (PropertySet) keys.next();
			expected = (byte[]) propertySetToNetworkErrorCode.get(ps);
			resulting = transcoder.encodeNetworkErrorCode(ps);
			assertTrue("Expected and resulting values don't match.", Arrays.equals(resulting, expected));
		} // while
	} //testNetworkErrorCodeEncode
} //MessageTranscoderNetworkErrorCodeTestBase
