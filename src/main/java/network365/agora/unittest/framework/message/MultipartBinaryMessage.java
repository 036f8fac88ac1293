/*
 * Builds a multipart test message whose first part is fixed plain text and whose remaining parts
 * are binary, one for each caller-supplied content type and byte array. The two arrays are paired
 * by index. One originator, one recipient and routing identifier 1 complete the message. compareTo
 * compares nothing; it always fails the test, naming the runtime class.
 */
package network365.agora.unittest.framework.message;

import junit.framework.Assert;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertySet;
import network365.agora.props.PropertySetImpl;

public class MultipartBinaryMessage extends TestMessage
{
    protected static final String BODY_TEXT = "Multipart binary message text body";


    public MultipartBinaryMessage(AddressFactory addressFactory,
            String[] contentTypes,
            byte[][] contentParts)
    {
        super(addressFactory);

        // Mismatched lengths fail the test before any address is drawn. A null array throws
        // NullPointerException here instead.
        if (contentTypes.length != contentParts.length)
        {
            Assert.fail("Type and part arrays are of different length.");
        }

        Address[] from = new Address[]{getValidOriginatorAddress()};
        Address[] to = new Address[]{getValidRecipientAddress()};
        to[0].setInt(Prop.ROUTING_IDENTIFIER, 1);

        // One extra slot for the leading text part, so two binary types give three parts.
        PropertySet[] parts = new PropertySet[contentTypes.length + 1];

        // Provide the text content part first
        parts[0] = new PropertySetImpl();
        parts[0].setString(Prop.CONTENT_TYPE, "text/plain");
        parts[0].setString(Prop.TEXT_CONTENT, BODY_TEXT);

        // Add the binary parts following the text part
        for (int i = 1; i < parts.length; i++)
        {
            parts[i] = new PropertySetImpl();
            parts[i].setString(Prop.CONTENT_TYPE, contentTypes[i - 1]);
            parts[i].setBytes(Prop.BINARY_CONTENT, contentParts[i - 1]);
        }

        message.setPropertySetArray(Prop.FROM, from);
        message.setPropertySetArray(Prop.TO, to);
        message.setInt(Prop.ROUTING_IDENTIFIER, 1);
        message.setString(Prop.CONTENT_TYPE, "application/x-network365-agora-multipart");
        message.setPropertySetArray(Prop.MULTIPART_CONTENT, parts);
    }

    public void compareTo(Message targetMessage)
    {
        // Always fails. getClass() names the runtime class, so a subclass that does not override
        // this is the one reported.
        Assert.fail(new StringBuffer(128).append("compareTo() implementation required by ").append(getClass().getName()).toString());
    }


}
