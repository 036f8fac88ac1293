package network365.agora.unittest.connector.smpp;

import java.util.HashMap;

import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertySet;
import network365.agora.api.extensions.smpp.SMPPProp;
import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SMPPMessageTranscoder;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppConnectorConfig;

/**
 * MessageTranscoderRegisteredDelivery33Test tests the registered_delivery-related functionality of {@link network365.agora.connector.smsc.smpp.SMPPMessageTranscoder} for SMPP 3.3.
 * 
 */
public class MessageTranscoderRegisteredDelivery33Test extends MessageTranscoderRegisteredDeliveryTestBase {

	/**
	 * Constructs the test case.
	 * 
	 * @param aTestName This unit test's name.
	 */
	public MessageTranscoderRegisteredDelivery33Test(String aTestName) {
		super(aTestName);

		// set up common test data
		smppConnectorConfig = new SmppConnectorConfig();
		smppConnectorConfig.setSmscDefaultCharset("us-ascii");

		connectionContext = new ConnectionContext(null);
		connectionContext.protocolVersion = 2;

		transcoder = new SMPPMessageTranscoder(smppConnectorConfig, connectionContext);

		// set up registered_delivery decode test data
		registeredDeliveryToPropertySet = new HashMap();

		registeredDeliveryToPropertySet.put(new Byte((byte) 0x00), MessageFactory.createMessage());

		PropertySet ps = MessageFactory.createMessage();
		ps.setBoolean(Prop.DELIVERY_STATUS_REQUESTED, true);
		registeredDeliveryToPropertySet.put(new Byte((byte) 0x01), ps);

		registeredDeliveryToPropertySet.put(new Byte((byte) 0x02), MessageFactory.createMessage());

		// set up registered_delivery encode test data
		propertySetToRegisteredDelivery = new HashMap();

		ps = MessageFactory.createMessage();
		ps.setBoolean(Prop.DELIVERY_STATUS_REQUESTED, true);
		propertySetToRegisteredDelivery.put(ps, new Byte((byte) 0x01));

		ps = MessageFactory.createMessage();
		ps.setBoolean(Prop.DELIVERY_STATUS_REQUESTED, false);
		propertySetToRegisteredDelivery.put(ps, new Byte((byte) 0x00));

		ps = MessageFactory.createMessage();
		propertySetToRegisteredDelivery.put(ps, new Byte((byte) 0x00));

		ps = MessageFactory.createMessage();
		ps.setByte(SMPPProp.REGISTERED_DELIVERY, (byte) 0x05);
		propertySetToRegisteredDelivery.put(ps, new Byte((byte) 0x00));

	} //MessageTranscoderRegisteredDelivery33Test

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
		TestRunner.run(new TestSuite(MessageTranscoderRegisteredDelivery33Test.class));
	} //main
} //MessageTranscoderRegisteredDelivery33Test
