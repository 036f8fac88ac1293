package network365.agora.api.extensions.mm7;

import network365.agora.api.Address;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;

/**
 * An MMS address: the address, its recipient type (TOA: 0 To, 1 Cc, 2 Bcc)
 * and its address type (TORA: 0 unspecified, 1 number, 2 e-mail, 3 short code).
 */
public class MMSAddress {

    /** The address type of MMS addresses. */
    public static final String ADDRESS_TYPE = "MMS";

    private final int toa;
    private final int tora;
    private final String address;

    public MMSAddress(int toa, int tora, String address) {
        this.toa = toa;
        this.tora = tora;
        this.address = address;
    }

    public int getTOA() {
        return toa;
    }

    public int getTORA() {
        return tora;
    }

    public String getAddress() {
        return address;
    }

    public Address toAddress() {
        Address addr = MessageFactory.createAddress();
        addr.setString(Prop.ADDRESS_TYPE, ADDRESS_TYPE);
        addr.setString(Prop.ADDRESS, address);
        addr.setInt(Prop.RECIPIENT_TYPE, toa);
        addr.setInt(MMSProp.MM_ADDRESS_TYPE, tora);
        return addr;
    }

    /** True when the set is an MMS address. */
    public static boolean isAddressType(PropertySet ps) {
        try {
            return ADDRESS_TYPE.equals(ps.getString(Prop.ADDRESS_TYPE));
        }
        catch (PropertyNotFoundException e) {
            return false;
        }
    }

    public String toString() {
        return address;
    }
}
