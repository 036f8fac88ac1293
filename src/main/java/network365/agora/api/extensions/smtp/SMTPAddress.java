/*
 * Converts between an e-mail address with an optional friendly name and the generic Address
 * property set. toAddress writes the type, the address and the name, and fromAddress checks the
 * type before reading the same properties back. toString gives the quoted-name form used in mail
 * headers.
 */
package network365.agora.api.extensions.smtp;

import network365.agora.api.Address;
import network365.agora.api.InvalidAddressFormatException;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;

/**
 * An e-mail address with an optional friendly name.
 */
public class SMTPAddress {

    /** The address type of e-mail addresses. */
    public static final String ADDRESS_TYPE = "SMTP";

    private final String email;
    private final String friendlyName;

    /** The friendly name may be null. */
    public SMTPAddress(String email, String friendlyName) {
        this.email = email;
        this.friendlyName = friendlyName;
    }

    public String getEmail() {
        return email;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public Address toAddress() {
        Address addr = MessageFactory.createAddress();
        addr.setString(Prop.ADDRESS_TYPE, ADDRESS_TYPE);
        addr.setString(Prop.ADDRESS, email);
        // A null name is left out rather than stored, so fromAddress gets null back through its
        // containsProperty check.
        if (friendlyName != null)
            addr.setString(SMTPProp.SMTP_FRIENDLYNAME, friendlyName);
        return addr;
    }

    public static SMTPAddress fromAddress(Address addr) throws InvalidAddressFormatException {
        try {
            // A missing type or address raises PropertyNotFoundException, which becomes the
            // Incomplete error below; a present but different type fails here instead.
            if (!ADDRESS_TYPE.equals(addr.getString(Prop.ADDRESS_TYPE)))
                throw new InvalidAddressFormatException("Not an SMTP address: " + addr);
            String name = addr.containsProperty(SMTPProp.SMTP_FRIENDLYNAME)
                ? addr.getString(SMTPProp.SMTP_FRIENDLYNAME) : null;
            return new SMTPAddress(addr.getString(Prop.ADDRESS), name);
        }
        catch (PropertyNotFoundException e) {
            throw new InvalidAddressFormatException("Incomplete SMTP address: " + addr);
        }
    }

    /** "Friendly Name" &lt;email&gt;, or the bare e-mail address when there is no name. */
    public String toString() {
        // For example, the name N with the address E gives "N" <E>.
        return friendlyName == null ? email : "\"" + friendlyName + "\" <" + email + ">";
    }
}
