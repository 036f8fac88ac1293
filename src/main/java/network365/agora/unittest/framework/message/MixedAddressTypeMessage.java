/*
 * Builds a test message with one originator and one recipient per requested address type, and
 * verifies that the factory hands addresses out in the order given. For each index i it takes the
 * next originator and the next recipient and fails the test unless both have ADDRESS_TYPE equal to
 * types[i]. The factory's rotation must therefore line up with the types array. Every recipient
 * and the message share routing identifier 1.
 */
package network365.agora.unittest.framework.message;

import junit.framework.Assert;

import network365.agora.api.Address;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;

public class MixedAddressTypeMessage extends TestMessage
{
    protected static final String TEXT_BODY = "Mixed address type message body.";

    private String[] addressTypes;


    public MixedAddressTypeMessage(AddressFactory addressFactory, String[] types)
    {
        super(addressFactory);

        addressTypes = types;
        // A null array or fewer than two types is rejected with IllegalArgumentException before
        // any address is requested.
        if (addressTypes == null || addressTypes.length < 2)
        {
            throw new IllegalArgumentException("Insufficient address types"); 
        }

        Address[] from = new Address[addressTypes.length];
        Address[] to = new Address[addressTypes.length];

        // With types {"SMS", "SMTP"}, the first pass expects an SMS originator and recipient and
        // the second an SMTP pair. Both arrays end up the same length as types.
        for (int i = 0; i < addressTypes.length; i++)
        {
            from[i] = getValidOriginatorAddress();
            checkAddressType(new StringBuffer().append("Wrong type for originator address [").append(i).append("]").toString(),
                    from[i],
                    addressTypes[i]);
            to[i] = getValidRecipientAddress();
            checkAddressType(new StringBuffer().append("Wrong type for recipient address [").append(i).append("]").toString(),
                    to[i],
                    addressTypes[i]);
            to[i].setInt(Prop.ROUTING_IDENTIFIER, 1);
        }

        message.setPropertySetArray(Prop.FROM, from);
        message.setPropertySetArray(Prop.TO, to);
        message.setInt(Prop.ROUTING_IDENTIFIER, 1); // all addresses on same route
        message.setString(Prop.CONTENT_TYPE, "text/plain");
        message.setString(Prop.TEXT_CONTENT, TEXT_BODY);
    }

    /**
     * Returns quietly when the address's ADDRESS_TYPE equals expectedType. Otherwise it fails the
     * test with the diagnostic followed by the expected and actual types.
     */
    private void checkAddressType(String diagnostic, Address address, String expectedType)
    {
        String actualType = "none";

        try
        {
            // If getString throws, actualType stays "none" and control falls through to the
            // failure below.
            actualType = address.getString(Prop.ADDRESS_TYPE);
            if (expectedType.equals(actualType))
            {
                return;
            }
        }
        catch (PropertyNotFoundException e)
        {
        }
        String s = new StringBuffer(128)
            .append(diagnostic)
            .append("Expected: ")
            .append(expectedType)
            .append(". Actual:")
            .append(actualType)
            .append(".")
            .toString();
        Assert.fail(s);
    }
}
