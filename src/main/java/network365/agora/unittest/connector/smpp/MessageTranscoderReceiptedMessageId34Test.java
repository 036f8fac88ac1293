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
 * MessageTranscoderReceiptedMessageId34Test tests the receipted_message_id-related functionality of
 * {@link network365.agora.connector.smsc.smpp.SMPPMessageTranscoder}.
 * 
 */
public class MessageTranscoderReceiptedMessageId34Test extends MessageTranscoderReceiptedMessageIdTestBase {

	/**
	 * Constructs the test case.
	 * 
	 * @param aTestName This unit test's name.
	 */
	public MessageTranscoderReceiptedMessageId34Test(String aTestName) {
		super(aTestName);

		// set up common test data
		smppConnectorConfig = new SmppConnectorConfig();
		smppConnectorConfig.setSmscDefaultCharset("us-ascii");

		connectionContext = new ConnectionContext(null);
		connectionContext.protocolVersion = 3;

		transcoder = new SMPPMessageTranscoder(smppConnectorConfig, connectionContext);

		// set up receipted_message_id decode test data
		receiptedMessageIdToPropertySet = new HashMap();

		PropertySet ps = MessageFactory.createAddress();
		receiptedMessageIdToPropertySet.put("", ps);

		ps = MessageFactory.createAddress();
		receiptedMessageIdToPropertySet.put("", ps);
		ps.setStringArray(Prop.DELIVERY_CORRELATION_ID, new String[] { "" });

		ps = MessageFactory.createAddress();
		ps.setStringArray(Prop.DELIVERY_CORRELATION_ID, new String[] { "1234567890" });
		receiptedMessageIdToPropertySet.put("1234567890", ps);

		// set up receipted_message_id encode test data
		propertySetToReceiptedMessageId = new HashMap();

		ps = MessageFactory.createAddress();
		propertySetToReceiptedMessageId.put(ps, "");

		ps = MessageFactory.createMessage();
		ps.setStringArray(Prop.DELIVERY_CORRELATION_ID, new String[] { "1234567890" });
		propertySetToReceiptedMessageId.put(ps, "1234567890");

		ps = MessageFactory.createMessage();
		ps.setStringArray(Prop.DELIVERY_CORRELATION_ID, new String[] { "1234567890", "123" });
		propertySetToReceiptedMessageId.put(ps, "1234567890");

	} //MessageTranscoderReceiptedMessageId34Test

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
		TestRunner.run(new TestSuite(MessageTranscoderReceiptedMessageId34Test.class));
	} //main
} //MessageTranscoderReceiptedMessageId34Test
