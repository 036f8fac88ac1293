package network365.agora.unittest.framework.message;

import network365.agora.api.Address;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.extensions.sms.SMSAddress;
import network365.agora.api.extensions.smtp.SMTPAddress;

/**
 * Hands out its SMS and SMTP addresses in turn. The invalid addresses are SMS addresses stripped
 * of their type.
 */
public class MixedAddressFactory implements AddressFactory
{
    /**
     * The order matches the positions in originators and recipients: index 0 is SMS and index 1 is
     * SMTP.
     */
    private static String[] addressTypes =
    {
        "SMS",
        "SMTP"
    };

    private Address originators[] = new Address[2];
    private int origIndex;
    private Address recipients[];
    private int recipIndex;
    private Address invalidOriginator;
    private Address invalidRecipient;

    public MixedAddressFactory()
    {
        originators[0] = new SMSAddress("50050", "network-specific", "isdn").toAddress();
        originators[1] = new SMTPAddress("service@operator.com", "special service").toAddress();
        recipients = new Address[2];
        recipients[0] = new SMSAddress("353862468000", "international", "isdn").toAddress();
        recipients[1] = new SMTPAddress("joe.bloggs@bloggsmail.com", "Test User").toAddress();

        invalidOriginator = new SMSAddress("50060", "network-specific", "isdn").toAddress();
        invalidRecipient = new SMSAddress("353000000100", "international", "isdn").toAddress();
        try
        {
            // Delete the address-type information so we'll actually get an
            // invalid address to send the message to, when we need one.
            invalidOriginator.deleteProperty(Prop.ADDRESS_TYPE);
            // If the first deletion throws, this one is skipped.
            invalidRecipient.deleteProperty(Prop.ADDRESS_TYPE);
        }
        catch (PropertyNotFoundException e)
        {
            // Shouldn't be able to get this exception. If we do, then it means
            // that the addresses we got from the SMS and SMTP utilities do not
            // have an address type in them.
        }
    }

    public Address getValidOriginatorAddress()
    {
        // The index wraps before use, so calls return 0, 1, 0, ... and the third call gives
        // originators[0]. The counter never grows past the array length.
        origIndex %= originators.length;
        return originators[origIndex++];
    }

    public Address getValidRecipientAddress()
    {
        recipIndex %= recipients.length;
        return recipients[recipIndex++];
    }

    /**
     * The index is ignored; every call returns the same object.
     */
    public Address getInvalidOriginatorAddress(int index)
    {
        return invalidOriginator;
    }

    public Address getInvalidRecipientAddress(int index)
    {
        return invalidRecipient;
    }

    /**
     * The next originator and recipient requests start again from the SMS entries.
     */
    public void reset()
    {
        origIndex = 0;
        recipIndex = 0;
    }

    public static String[] getAddressTypes()
    {
        return addressTypes;
    }
}
