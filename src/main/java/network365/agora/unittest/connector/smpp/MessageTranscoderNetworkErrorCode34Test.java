package network365.agora.unittest.connector.smpp;

import java.util.HashMap;

import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertySet;
import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SMPPMessageTranscoder;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppConnectorConfig;

/**
 * MessageTranscoderNetworkErrorCode34Test tests the network_error_code-related functionality of
 * {@link network365.agora.connector.smsc.smpp.SMPPMessageTranscoder}.
 * 
 */
public class MessageTranscoderNetworkErrorCode34Test extends MessageTranscoderNetworkErrorCodeTestBase {

	/**
	 * Constructs the test case.
	 * 
	 * @param aTestName This unit test's name.
	 */
	public MessageTranscoderNetworkErrorCode34Test(String aTestName) {
		super(aTestName);

		// set up general test data
		smppConnectorConfig = new SmppConnectorConfig();
		smppConnectorConfig.setSmscDefaultCharset("us-ascii");

		connectionContext = new ConnectionContext(null);
		connectionContext.protocolVersion = 3;

		transcoder = new SMPPMessageTranscoder(smppConnectorConfig, connectionContext);

		// set up network_error_code decoding test data
		networkErrorCodeToPropertySet = new HashMap();

		PropertySet ps = MessageFactory.createAddress();
		ps.setInt(Prop.DELIVERY_STATUS_REASON_CODE, 0);
		networkErrorCodeToPropertySet.put(new byte[] {0x00, 0x00, 0x00}, ps);

		ps = MessageFactory.createAddress();
		ps.setInt(Prop.DELIVERY_STATUS_REASON_CODE, 0x00FFFFFF);
		networkErrorCodeToPropertySet.put(new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF}, ps);

		ps = MessageFactory.createAddress();
		ps.setInt(Prop.DELIVERY_STATUS_REASON_CODE, 0x00FFFF01);
		networkErrorCodeToPropertySet.put(new byte[] {(byte) 0xFF, (byte) 0xFF, 0x01}, ps);

		// set up network_error_code encoding test data
		propertySetToNetworkErrorCode = new HashMap();

		ps = MessageFactory.createAddress();
		propertySetToNetworkErrorCode.put(ps, new byte[] {});

		ps = MessageFactory.createMessage();
		ps.setInt(Prop.DELIVERY_STATUS_REASON_CODE, 0);
		propertySetToNetworkErrorCode.put(ps, new byte[] {0x00, 0x00, 0x00});

		ps = MessageFactory.createMessage();
		ps.setInt(Prop.DELIVERY_STATUS_REASON_CODE, 0x00FFFFFF);
		propertySetToNetworkErrorCode.put(ps, new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF});

		ps = MessageFactory.createMessage();
		ps.setInt(Prop.DELIVERY_STATUS_REASON_CODE, 0x00FFFF01);
		propertySetToNetworkErrorCode.put(ps, new byte[] {(byte) 0xFF, (byte) 0xFF, 0x01});

	} //MessageTranscoderNetworkErrorCode34Test

	/**
	 * Fails the test if called.
	 * 
	 * @param logEvent The log event level
	 * @param contextualObject The contextual object is generally the object in error
	 * @param message The message to log
	 * @deprecated
	 */
	public void logEvent(int logEvent, int contextualObject, Object message) {
		assertTrue("Deprecated logEvent() called. Please correct.", false);
	} //logEvent

	/**
	 * Runs the tests from the command line.
	 */
	public static void main(String[] args) {
		TestRunner.run(new TestSuite(MessageTranscoderNetworkErrorCode34Test.class));
	} //main
} //MessageTranscoderNetworkErrorCode34Test
