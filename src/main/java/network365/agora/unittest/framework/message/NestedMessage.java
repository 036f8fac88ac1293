/*
 * Builds a message that embeds another plain-text message. The inner message gets the first
 * originator and recipient drawn from the factory, and the outer message gets the next pair. Only
 * the outer recipient and the outer message carry routing identifier 1. compareTo always fails,
 * naming the runtime class.
 */
package network365.agora.unittest.framework.message;

import junit.framework.Assert;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;

public class NestedMessage extends TestMessage
{
    protected static final String EMBEDDED_MSG_TEXT_BODY = "Embedded message body.";

    public NestedMessage(AddressFactory addressFactory)
    {
        super(addressFactory);

        // The same two arrays are handed to the inner message first and then refilled for the
        // outer one.
        Address[] from = new Address[1];
        Address[] to = new Address[1];

        from[0] = getValidOriginatorAddress();
        to[0] = getValidRecipientAddress();

        // A separate Message from MessageFactory is used for the embedded part; it gets no routing
        // identifier.
        Message embed = MessageFactory.createMessage();
        embed.setPropertySetArray(Prop.FROM, from);
        embed.setPropertySetArray(Prop.TO, to);
        embed.setString(Prop.CONTENT_TYPE, "text/plain");
        embed.setString(Prop.TEXT_CONTENT, EMBEDDED_MSG_TEXT_BODY);

        // A second pair is drawn, so a rotating factory advances twice per constructor call.
        from[0] = getValidOriginatorAddress();
        to[0] = getValidRecipientAddress();
        to[0].setInt(Prop.ROUTING_IDENTIFIER, 1);

        message.setPropertySetArray(Prop.FROM, from);
        message.setPropertySetArray(Prop.TO, to);
        message.setInt(Prop.ROUTING_IDENTIFIER, 1);
        message.setString(Prop.CONTENT_TYPE, "application/x-network365-agora-embedded-message");
        message.setPropertySet(Prop.EMBEDDED_MESSAGE, embed);

    }

    public void compareTo(Message targetMessage)
    {
        Assert.fail(new StringBuffer(128).append("compareTo() implementation required by ").append(getClass().getName()).toString());
    }
}
