/*
 * Fills messageStateToPropertySet and propertySetToMessageState for the inherited tests of
 * MessageTranscoderMessageStateTestBase, using a transcoder at protocol version 3. The first map
 * keys SMPP message_state values 1 to 8 to address property sets that hold the DELIVERY_STATUS
 * expected when decoding. The second map keys property sets to the message_state they should
 * encode to. Everything is built in the constructor, so each test instance gets its own maps.
 */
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

public class MessageTranscoderMessageState34Test extends MessageTranscoderMessageStateTestBase {

    public MessageTranscoderMessageState34Test(String name) {
        super(name);

        smppConnectorConfig = new SmppConnectorConfig();
        smppConnectorConfig.setSmscDefaultCharset("us-ascii");
        connectionContext = new ConnectionContext(null);
        connectionContext.protocolVersion = 3;
        transcoder = new SMPPMessageTranscoder(smppConnectorConfig, connectionContext);

        messageStateToPropertySet = new HashMap();
        propertySetToMessageState = new HashMap();

        // Decoding is not one-to-one: states 1 and 7 both give status 1, and states 4 and 5 both
        // give 2. The encoding map therefore cannot be obtained by inverting this one.
        PropertySet ps = MessageFactory.createAddress();
        ps.setInt(Prop.DELIVERY_STATUS, 1);
        messageStateToPropertySet.put(new Integer(1), ps);

        ps = MessageFactory.createAddress();
        ps.setInt(Prop.DELIVERY_STATUS, 0);
        messageStateToPropertySet.put(new Integer(2), ps);

        ps = MessageFactory.createAddress();
        ps.setInt(Prop.DELIVERY_STATUS, 5);
        messageStateToPropertySet.put(new Integer(3), ps);

        ps = MessageFactory.createAddress();
        ps.setInt(Prop.DELIVERY_STATUS, 2);
        messageStateToPropertySet.put(new Integer(4), ps);

        ps = MessageFactory.createAddress();
        ps.setInt(Prop.DELIVERY_STATUS, 2);
        messageStateToPropertySet.put(new Integer(5), ps);

        ps = MessageFactory.createAddress();
        ps.setInt(Prop.DELIVERY_STATUS, 4);
        messageStateToPropertySet.put(new Integer(6), ps);

        ps = MessageFactory.createAddress();
        ps.setInt(Prop.DELIVERY_STATUS, 1);
        messageStateToPropertySet.put(new Integer(7), ps);

        ps = MessageFactory.createAddress();
        ps.setInt(Prop.DELIVERY_STATUS, 6);
        messageStateToPropertySet.put(new Integer(8), ps);

        // This address has no DELIVERY_STATUS set. It is the only address-type key in the encoding
        // map; the other keys come from createMessage.
        ps = MessageFactory.createAddress();
        // An address without a delivery status maps to message state 0
        propertySetToMessageState.put(ps, new Integer(0));

        ps = MessageFactory.createMessage();
        ps.setInt(Prop.DELIVERY_STATUS, 1);
        propertySetToMessageState.put(ps, new Integer(1));

        ps = MessageFactory.createMessage();
        ps.setInt(Prop.DELIVERY_STATUS, 0);
        propertySetToMessageState.put(ps, new Integer(2));

        ps = MessageFactory.createMessage();
        ps.setInt(Prop.DELIVERY_STATUS, 5);
        propertySetToMessageState.put(ps, new Integer(3));

        // Status 3 comes from no state in the decoding map, and it encodes to 0, the same as a
        // missing status.
        ps = MessageFactory.createMessage();
        ps.setInt(Prop.DELIVERY_STATUS, 3);
        propertySetToMessageState.put(ps, new Integer(0));

        // Statuses 6 and 4 encode to 8 and 6, which decode back to 6 and 4, so these pairs
        // round-trip; status 2 has no encoding entry.
        ps = MessageFactory.createMessage();
        ps.setInt(Prop.DELIVERY_STATUS, 6);
        propertySetToMessageState.put(ps, new Integer(8));

        ps = MessageFactory.createMessage();
        ps.setInt(Prop.DELIVERY_STATUS, 4);
        propertySetToMessageState.put(ps, new Integer(6));
    }
    
    /** Deprecated */
    public void logEvent(int logLevel, int eventType, Object eventObject) {
        fail("Deprecated logEvent() called. Please correct.");
    }

    /**
     * Main run method for the test class.
     */
    public static void main(String[] args) {
        TestRunner.run(new TestSuite(MessageTranscoderMessageState34Test.class));
    }
}
