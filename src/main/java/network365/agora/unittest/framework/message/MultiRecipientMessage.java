/*
 * Builds a plain-text test message with one originator and two recipients, each from a separate
 * factory call. Both recipients and the message sit on routing identifier 1.
 */
package network365.agora.unittest.framework.message;

import network365.agora.api.Address;
import network365.agora.api.Prop;

public class MultiRecipientMessage extends TestMessage
{
    protected static final String TEXT_BODY = "Multi recipient message body.";

    public MultiRecipientMessage(AddressFactory addressFactory)
    {
        super(addressFactory);

        Address[] from = new Address[1];
        Address[] to = new Address[2];

        from[0] = getValidOriginatorAddress();
        // Two successive calls, so a rotating factory supplies its next two recipients in order.
        to[0] = getValidRecipientAddress();
        to[0].setInt(Prop.ROUTING_IDENTIFIER, 1);
        to[1] = getValidRecipientAddress();
        to[1].setInt(Prop.ROUTING_IDENTIFIER, 1);

        message.setPropertySetArray(Prop.FROM, from);
        message.setPropertySetArray(Prop.TO, to);
        message.setInt(Prop.ROUTING_IDENTIFIER, 1);
        message.setString(Prop.CONTENT_TYPE, "text/plain");
        message.setString(Prop.TEXT_CONTENT, TEXT_BODY);    
    }
}
