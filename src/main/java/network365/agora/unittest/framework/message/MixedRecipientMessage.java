/*
 * Builds a plain-text test message with one originator and six recipients, each taken by its own
 * factory call. The recipients are grouped in pairs with RECIPIENT_TYPE 0, 1 and 2. Every
 * recipient and the message carry routing identifier 1.
 */
package network365.agora.unittest.framework.message;

import network365.agora.api.Address;
import network365.agora.api.Prop;

public class MixedRecipientMessage extends TestMessage
{
    protected static final String TEXT_BODY = "Mixed recipient message body.";

    public MixedRecipientMessage(AddressFactory addressFactory)
    {
        super(addressFactory);

        Address[] from = new Address[1];
        // Slots 0 and 1 get recipient type 0, slots 2 and 3 get type 1, and slots 4 and 5 get type
        // 2.
        Address[] to = new Address[6];

        from[0] = getValidOriginatorAddress();
        // Each recipient has its RECIPIENT_TYPE and ROUTING_IDENTIFIER set right after it is
        // drawn, before the next factory call.
        to[0] = getValidRecipientAddress();
        to[0].setInt(Prop.RECIPIENT_TYPE, 0);
        to[0].setInt(Prop.ROUTING_IDENTIFIER, 1);
        to[1] = getValidRecipientAddress();
        to[1].setInt(Prop.RECIPIENT_TYPE, 0);
        to[1].setInt(Prop.ROUTING_IDENTIFIER, 1);
        to[2] = getValidRecipientAddress();
        to[2].setInt(Prop.RECIPIENT_TYPE, 1);
        to[2].setInt(Prop.ROUTING_IDENTIFIER, 1);
        to[3] = getValidRecipientAddress();
        to[3].setInt(Prop.RECIPIENT_TYPE, 1);
        to[3].setInt(Prop.ROUTING_IDENTIFIER, 1);
        to[4] = getValidRecipientAddress();
        to[4].setInt(Prop.RECIPIENT_TYPE, 2);
        to[4].setInt(Prop.ROUTING_IDENTIFIER, 1);
        to[5] = getValidRecipientAddress();
        to[5].setInt(Prop.RECIPIENT_TYPE, 2);
        to[5].setInt(Prop.ROUTING_IDENTIFIER, 1);

        message.setPropertySetArray(Prop.FROM, from);
        message.setPropertySetArray(Prop.TO, to);
        message.setInt(Prop.ROUTING_IDENTIFIER, 1); // all addresses on same route
        message.setString(Prop.CONTENT_TYPE, "text/plain");
        message.setString(Prop.TEXT_CONTENT, TEXT_BODY);    
    }
}
