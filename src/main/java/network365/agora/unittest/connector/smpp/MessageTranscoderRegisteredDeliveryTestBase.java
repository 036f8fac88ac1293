package network365.agora.unittest.connector.smpp;

import java.util.HashMap;
import java.util.Iterator;

import junit.framework.TestCase;

import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.api.server.ServiceContext;
import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SMPPMessageTranscoder;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppConnectorConfig;

import org.apache.log4j.Category;

/**
 * Shared registered delivery tests. Subclasses must set transcoder and fill both maps in their
 * constructor, or the tests hit null fields.
 */
public class MessageTranscoderRegisteredDeliveryTestBase extends TestCase implements ServiceContext {

    /**
     * Construct the test with the specified name.
     *
     * @param name name of the test.
     */
    public MessageTranscoderRegisteredDeliveryTestBase(final String name) {
        super(name);
    }

    /**
     * Maps numeric levels onto log4j: 50/60 debug, 55/65 info, 70/75 warn, 80 error, 85/90 fatal.
     * Any other level is dropped without logging.
     */
    public void logEvent(final int level, Object obj) {
        switch (level) {
            case 50:
            case 60:
                log.debug(obj);
                break;
            case 55:
            case 65:
                log.info(obj);
                break;
            case 70:
            case 75:
                log.warn(obj);
                break;
            case 80:
                log.error(obj);
                break;
            case 85:
            case 90:
                log.fatal(obj);
                break;
        }
    }

    /**
     * This logging method no longer exists.
     *
     * @param level    the err level.
     * @param category This is always ignored.
     * @param obj      the object to be logged.
     */
    public void logEvent(final int level, final int category, final Object obj) {
        // Fails the test so that any call to the three-argument form surfaces at once.
        fail("Deprecated logEvent() called. Please correct.");
    }

    /**
     * This runs a battery of tests that check various bits of the registered
     * delivery.
     */
    public void testRegisteredDeliveryDecode() {
        // decode each registered_delivery value to a propertyset and compare
        Iterator i = registeredDeliveryToPropertySet.keySet().iterator();
        Byte registeredDelivery;
        PropertySet expected;
        PropertySet result;

        while (i.hasNext()) {
            registeredDelivery = (Byte) i.next();
            expected = (PropertySet) registeredDeliveryToPropertySet.get(registeredDelivery);
            // A fresh message for each case keeps properties decoded from one value out of the
            // next comparison.
            result = MessageFactory.createMessage();
            transcoder.decodeRegisteredDelivery(result, registeredDelivery);

            // MESSAGE_ID is removed from both sides so an id cannot make otherwise equal sets
            // differ. An absent id is ignored.
            try {
                result.deleteProperty(Prop.MESSAGE_ID);
            }
            catch (PropertyNotFoundException e) {
            }

            try {
                // This deletes from the stored expected set itself, so the map entry is changed
                // for the rest of the run.
                expected.deleteProperty(Prop.MESSAGE_ID);
            }
            catch (PropertyNotFoundException e) {
            }


            assertTrue(new StringBuffer(128)
                    .append("Expected and resulting PropertySets don't match. registered_delivery value: ")
                    .append(registeredDelivery.byteValue())
                    .toString(), expected.compareTo(result));
        }
    }

    /**
     * This runs a battery of tests that check various bits of the registered
     * delivery.
     */
    public void testRegisteredDeliveryEncode() {
        // encode each propertyset to a registered_delivery value and compare
        Iterator i = propertySetToRegisteredDelivery.keySet().iterator();
        PropertySet propertySet;
        Byte expected;

        while (i.hasNext()) {
            propertySet = (PropertySet) i.next();
            expected = (Byte) propertySetToRegisteredDelivery.get(propertySet);

            // Every case encodes with 0 as the second argument, so the expected bytes hold only
            // for that value.
            assertEquals("Expected and resulting values don't match.",
                    transcoder.encodeRegisteredDelivery(propertySet, (byte) 0),
                    expected.byteValue());
        }
    }

    // class attributes
    // ----------------

    /**
     * log4j category of the PduTest class.
     */
    private static final Category log = Category.getInstance(PduTest.class);

    // object attributes
    // -----------------

    protected ConnectionContext connectionContext;
    protected SmppConnectorConfig smppConnectorConfig;
    protected SMPPMessageTranscoder transcoder;

    /**
     * Filled by subclasses: byte to expected decoded set, and input set to expected encoded byte.
     */
    protected HashMap registeredDeliveryToPropertySet;
    protected HashMap propertySetToRegisteredDelivery;
}
