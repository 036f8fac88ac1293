/*
 * Sets up the shared registered_delivery transcoder tests for protocol version 3. The constructor
 * builds an SMPPMessageTranscoder over a us-ascii config and a version-3 connection context, then
 * fills the two maps that the inherited decode and encode tests walk. Each decode entry pairs a
 * registered_delivery byte with the property set that decoding must produce. Each encode entry
 * pairs a property set with the byte that encoding must return.
 */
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

public class MessageTranscoderRegisteredDelivery34Test extends MessageTranscoderRegisteredDeliveryTestBase {

    /**
     * Construct the test with the specified name.
     *
     * @param name name of the test.
     */
    public MessageTranscoderRegisteredDelivery34Test(final String name) {
        super(name);

        // The config and context must exist before the transcoder is constructed from them,
        // because the inherited tests reach both only through the transcoder field.
        smppConnectorConfig = new SmppConnectorConfig();
        smppConnectorConfig.setSmscDefaultCharset("us-ascii");
        connectionContext = new ConnectionContext(null);
        // This is set before the transcoder is built, so the transcoder receives a context that is
        // already at version 3.
        connectionContext.protocolVersion = 3;

        transcoder = new SMPPMessageTranscoder(smppConnectorConfig, connectionContext);

        registeredDeliveryToPropertySet = new HashMap();
        propertySetToRegisteredDelivery = new HashMap();

        PropertySet ps = MessageFactory.createMessage();
        ps.setByte(SMPPProp.REGISTERED_DELIVERY, (byte) 0);
        registeredDeliveryToPropertySet.put(new Byte((byte) 0), ps);

        ps = MessageFactory.createMessage();
        ps.setByte(SMPPProp.REGISTERED_DELIVERY, (byte) 1);
        // Values 1 and 2 must decode to the raw byte plus DELIVERY_STATUS_REQUESTED, while 3, 8
        // and 16 below keep only the raw byte.
        ps.setBoolean(Prop.DELIVERY_STATUS_REQUESTED, true);
        registeredDeliveryToPropertySet.put(new Byte((byte) 1), ps);

        ps = MessageFactory.createMessage();
        ps.setByte(SMPPProp.REGISTERED_DELIVERY, (byte) 2);
        ps.setBoolean(Prop.DELIVERY_STATUS_REQUESTED, true);
        registeredDeliveryToPropertySet.put(new Byte((byte) 2), ps);

        ps = MessageFactory.createMessage();
        ps.setByte(SMPPProp.REGISTERED_DELIVERY, (byte) 3);
        registeredDeliveryToPropertySet.put(new Byte((byte) 3), ps);

        ps = MessageFactory.createMessage();
        ps.setByte(SMPPProp.REGISTERED_DELIVERY, (byte) 4);
        // Values 4 and 12 must also set READ_CONFIRMATION_REQUESTED.
        ps.setBoolean(Prop.READ_CONFIRMATION_REQUESTED, true);
        registeredDeliveryToPropertySet.put(new Byte((byte) 4), ps);

        ps = MessageFactory.createMessage();
        ps.setByte(SMPPProp.REGISTERED_DELIVERY, (byte) 8);
        registeredDeliveryToPropertySet.put(new Byte((byte) 8), ps);

        ps = MessageFactory.createMessage();
        ps.setByte(SMPPProp.REGISTERED_DELIVERY, (byte) 12);
        ps.setBoolean(Prop.READ_CONFIRMATION_REQUESTED, true);
        registeredDeliveryToPropertySet.put(new Byte((byte) 12), ps);

        ps = MessageFactory.createMessage();
        ps.setByte(SMPPProp.REGISTERED_DELIVERY, (byte) 16);
        registeredDeliveryToPropertySet.put(new Byte((byte) 16), ps);

        // An empty property set must encode to 0, given that the base test passes 0 as the second
        // argument of encodeRegisteredDelivery.
        ps = MessageFactory.createMessage();
        propertySetToRegisteredDelivery.put(ps, new Byte((byte) 0));

        ps = MessageFactory.createMessage();
        ps.setByte(SMPPProp.REGISTERED_DELIVERY, (byte) 1);
        propertySetToRegisteredDelivery.put(ps, new Byte((byte) 1));

        ps = MessageFactory.createMessage();
        ps.setBoolean(Prop.DELIVERY_STATUS_REQUESTED, true);
        // With only DELIVERY_STATUS_REQUESTED set, encoding must yield 5.
        propertySetToRegisteredDelivery.put(ps, new Byte((byte) 5));

        ps = MessageFactory.createMessage();
        // The raw byte 0 set alongside DELIVERY_STATUS_REQUESTED must still encode to 0, so an
        // explicit REGISTERED_DELIVERY value wins over the flag.
        ps.setByte(SMPPProp.REGISTERED_DELIVERY, (byte) 0);
        ps.setBoolean(Prop.DELIVERY_STATUS_REQUESTED, true);
        propertySetToRegisteredDelivery.put(ps, new Byte((byte) 0));
    }

    /**
     * This logging method no longer exists.
     *
     * @param level    the err level.
     * @param category This is always ignored.
     * @param text     the text to be logged.
     */
    public void logEvent(final int level, final int category, final Object text) {
        // Any call to the three-argument form fails the running test.
        fail("Deprecated logEvent() called. Please correct.");
    }

    /**
     * Run the test as a stand alone program.
     *
     * @param argv command line arguments are ignored.
     */
    public static void main(final String[] argv) {
        // Runs every public test method of this class through the JUnit text runner, including the
        // inherited decode and encode tests.
        TestRunner.run(new TestSuite(MessageTranscoderRegisteredDelivery34Test.class));
    }
}
