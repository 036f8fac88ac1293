package network365.agora.api.extensions.sms;

import network365.agora.api.Address;
import network365.agora.api.InvalidAddressFormatException;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;

/**
 * An SMS address: an MSISDN with its type of number (TON) and numbering
 * plan indicator (NPI).
 *
 * Its string form is "TON/NPI/MSISDN", for example "1/1/353862468000".
 */
public class SMSAddress {

    /** The address type of SMS addresses. */
    public static final String ADDRESS_TYPE = "SMS";

    /** TON names, indexed by value. */
    private static final String[] TON_NAMES = {
        "unknown", "international", "national", "network-specific",
        "subscriber-number", "alphanumeric", "abbreviated"
    };

    /** NPI names, indexed by value; null where no plan is defined. */
    private static final String[] NPI_NAMES = {
        "unknown", "isdn", null, "data", "telex", null, "land-mobile", null,
        "national", "private", "ermes", null, null, null, "internet"
    };

    private final String msisdn;
    private final int ton;
    private final int npi;

    /** An MSISDN of unknown type in the ISDN plan. */
    public SMSAddress(String msisdn) {
        this(msisdn, 0, 1);
    }

    /** TON and NPI by name, such as "international" and "isdn". */
    public SMSAddress(String msisdn, String tonName, String npiName) {
        this(msisdn, lookup(TON_NAMES, tonName), lookup(NPI_NAMES, npiName));
    }

    /** TON and NPI by value; the values are not checked. */
    public SMSAddress(String msisdn, int ton, int npi) {
        this.msisdn = msisdn;
        this.ton = ton;
        this.npi = npi;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public int getTon() {
        return ton;
    }

    public int getNpi() {
        return npi;
    }

    public Address toAddress() {
        Address addr = MessageFactory.createAddress();
        addr.setString(Prop.ADDRESS_TYPE, ADDRESS_TYPE);
        addr.setString(Prop.ADDRESS, msisdn);
        addr.setInt(SMSProp.SMS_TON, ton);
        addr.setInt(SMSProp.SMS_NPI, npi);
        return addr;
    }

    /** Reads an SMS address; a missing TON or NPI takes the defaults of SMSAddress(String). */
    public static SMSAddress fromAddress(Address addr) throws InvalidAddressFormatException {
        try {
            if (!ADDRESS_TYPE.equals(addr.getString(Prop.ADDRESS_TYPE)))
                throw new InvalidAddressFormatException("Not an SMS address: " + addr);
            String msisdn = addr.getString(Prop.ADDRESS);
            int ton = addr.containsProperty(SMSProp.SMS_TON) ? addr.getInt(SMSProp.SMS_TON) : 0;
            int npi = addr.containsProperty(SMSProp.SMS_NPI) ? addr.getInt(SMSProp.SMS_NPI) : 1;
            return new SMSAddress(msisdn, ton, npi);
        }
        catch (PropertyNotFoundException e) {
            throw new InvalidAddressFormatException("Incomplete SMS address: " + addr);
        }
    }

    /** True when the string has the form toString gives. */
    public static boolean isAddressString(String str) {
        return str != null && str.matches("\\d+/\\d+/.*");
    }

    public static SMSAddress fromString(String str) throws InvalidAddressFormatException {
        if (!isAddressString(str))
            throw new InvalidAddressFormatException("Not an SMS address string: " + str);
        String[] parts = str.split("/", 3);
        try {
            return new SMSAddress(parts[2], Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        }
        catch (NumberFormatException e) {
            throw new InvalidAddressFormatException("Not an SMS address string: " + str);
        }
    }

    public String toString() {
        return ton + "/" + npi + "/" + msisdn;
    }

    private static int lookup(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null && names[i].equalsIgnoreCase(name))
                return i;
        }
        throw new IllegalArgumentException("Unknown TON or NPI name [" + name + "]");
    }
}
