package network365.agora.addressacceptor.sms;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.extensions.sms.SMSAddress;
import network365.agora.api.server.AddressAcceptor;
import network365.agora.api.server.AddressAcceptorContext;

/**
 * Accepts SMS recipients by the parity of the last digit of their number:
 * even numbers when routeEven is true (the default), odd numbers otherwise.
 * It spreads traffic over two accounts.
 */
public class LastDigitMatchAcceptor implements AddressAcceptor {

    private boolean routeEven = true;

    public LastDigitMatchAcceptor() { }

    public void setRouteEven(Boolean routeEven) {
        this.routeEven = routeEven.booleanValue();
    }

    /**
     * Returns 1 when the recipient is accepted and 0 when it is not.  Non-SMS
     * addresses, and numbers that are missing or do not end in a digit, are
     * not accepted.
     */
    public int onRecipient(String addressType, Address recipient, Message msg, AddressAcceptorContext ctx) {
        if (!SMSAddress.ADDRESS_TYPE.equals(addressType))
            return 0;
        String number;
        try {
            number = recipient.getString(Prop.ADDRESS);
        }
        catch (PropertyNotFoundException e) {
            return 0;
        }
        if (number.length() == 0)
            return 0;
        int digit = Character.digit(number.charAt(number.length() - 1), 10);
        if (digit < 0)
            return 0;
        boolean even = digit % 2 == 0;
        return even == routeEven ? 1 : 0;
    }
}
