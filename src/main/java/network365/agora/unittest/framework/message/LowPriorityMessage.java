/*
 * Builds a plain-text test message with one originator, one recipient and priority 0, and checks a
 * received message against it. compareTo first runs the inherited comparison, then asserts that
 * the target's PRIORITY equals 0. A target without that property fails the test with its own
 * message.
 */
package network365.agora.unittest.framework.message;

import junit.framework.Assert;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;

public class LowPriorityMessage extends TestMessage
{
    protected static final String BODY_TEXT = "Low priority test message body";
    /**
     * Priority written into the message and expected back in compareTo.
     */
    protected static final int TEST_PRIORITY = 0;


    public LowPriorityMessage(AddressFactory addressFactory)
    {
        super(addressFactory);

        Address[] from = new Address[]{getValidOriginatorAddress()};
        Address[] to = new Address[]{getValidRecipientAddress()};
        to[0].setInt(Prop.ROUTING_IDENTIFIER, 1);

        message.setPropertySetArray(Prop.FROM, from);
        message.setPropertySetArray(Prop.TO, to);
        message.setInt(Prop.ROUTING_IDENTIFIER, 1);
        message.setInt(Prop.PRIORITY, TEST_PRIORITY);
        message.setString(Prop.CONTENT_TYPE, "text/plain");
        message.setString(Prop.TEXT_CONTENT, BODY_TEXT);
    }

    public void compareTo(Message targetMessage)
    {
        // The base comparison runs first, so its mismatches are reported before the priority is
        // checked.
        super.compareTo(targetMessage);

        try
        {
            Assert.assertEquals("Priorties do not match.", TEST_PRIORITY, targetMessage.getInt(Prop.PRIORITY));
        }
        catch (PropertyNotFoundException e)
        {
            // getInt throws PropertyNotFoundException when the property is absent; this turns that
            // into a test failure naming the property.
            Assert.fail("Prop.PRIORITY not found in target message.");
        }
    }
}
