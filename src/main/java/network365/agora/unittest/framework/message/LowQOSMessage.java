/*
 * Builds a plain-text test message with one originator, one recipient and QOS level 0, and checks
 * a received message against it. compareTo runs the inherited comparison, then asserts that the
 * target's QOS_LEVEL equals 0. A target lacking QOS_LEVEL fails the test rather than raising an
 * exception.
 */
package network365.agora.unittest.framework.message;

import junit.framework.Assert;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;

public class LowQOSMessage extends TestMessage
{
    protected static final String BODY_TEXT = "Low quality-of-service test message body";
    /**
     * QOS level written into the message and expected back in compareTo.
     */
    protected static final int TEST_QOS_LEVEL = 0;

    public LowQOSMessage(AddressFactory addressFactory)
    {
        super(addressFactory);

        Address[] from = new Address[]{getValidOriginatorAddress()};
        Address[] to = new Address[]{getValidRecipientAddress()};
        to[0].setInt(Prop.ROUTING_IDENTIFIER, 1);

        message.setPropertySetArray(Prop.FROM, from);
        message.setPropertySetArray(Prop.TO, to);
        message.setInt(Prop.ROUTING_IDENTIFIER, 1);
        message.setInt(Prop.QOS_LEVEL, TEST_QOS_LEVEL);
        message.setString(Prop.CONTENT_TYPE, "text/plain");
        message.setString(Prop.TEXT_CONTENT, BODY_TEXT);
    }

    public void compareTo(Message targetMessage)
    {
        // Inherited checks come first; the QOS assertion only runs if they pass.
        super.compareTo(targetMessage);

        try
        {
            Assert.assertEquals("QOS levels do not match.", TEST_QOS_LEVEL, targetMessage.getInt(Prop.QOS_LEVEL));
        }
        catch (PropertyNotFoundException e)
        {
            // An absent QOS_LEVEL becomes a test failure naming the property.
            Assert.fail("Prop.QOS_LEVEL not found in target message.");
        }
    }
}
