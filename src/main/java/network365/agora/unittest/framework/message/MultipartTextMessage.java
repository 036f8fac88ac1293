/*
 * Builds a multipart test message of three plain-text parts, kept in the order of CONTENT_PARTS,
 * with one originator and one recipient on routing identifier 1. The parts are built before any
 * address is drawn from the factory. compareTo always fails the test, naming the runtime class, so
 * this message cannot be compared until a subclass overrides it.
 */
package network365.agora.unittest.framework.message;

import junit.framework.Assert;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertySet;
import network365.agora.props.PropertySetImpl;

public class MultipartTextMessage extends TestMessage
{
    protected static final String[] CONTENT_PARTS =
    {
        "Multipart message; body part one of three.",
        "Multipart message; body part two of three.",
        "Multipart message; body part three of three."
    };


    public MultipartTextMessage(AddressFactory addressFactory)
    {
        super(addressFactory);

        // The part count follows CONTENT_PARTS, so adding a string adds a part.
        PropertySet[] parts = new PropertySet[CONTENT_PARTS.length];
        for (int i = 0; i < CONTENT_PARTS.length; i++)
        {
            parts[i] = new PropertySetImpl();
            // Every part is typed text/plain; only the overall message uses the multipart content
            // type.
            parts[i].setString(Prop.CONTENT_TYPE, "text/plain");
            parts[i].setString(Prop.TEXT_CONTENT, CONTENT_PARTS[i]);
        }

        Address[] from = new Address[]{getValidOriginatorAddress()};
        Address[] to = new Address[]{getValidRecipientAddress()};
        to[0].setInt(Prop.ROUTING_IDENTIFIER, 1);

        message.setPropertySetArray(Prop.FROM, from);
        message.setPropertySetArray(Prop.TO, to);
        message.setInt(Prop.ROUTING_IDENTIFIER, 1);
        message.setString(Prop.CONTENT_TYPE, "application/x-network365-agora-multipart");
        message.setPropertySetArray(Prop.MULTIPART_CONTENT, parts);
    }

    public void compareTo(Message targetMessage)
    {
        // Unconditional failure that reports the concrete class via getClass().
        Assert.fail(new StringBuffer(128).append("compareTo() implementation required by ").append(getClass().getName()).toString());
    }
}
