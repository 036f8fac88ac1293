// Stand-in for the MM7 SDK (no registry serves it): only the members Agora calls.
package com.openwave.mms.mm7;

/**
 * One recipient of an MM7 request: To, Cc or Bcc, with its address and address type.
 */
public class Recipient {

    /**
     * The recipient kind, named by its MM7 element.
     */
    public static final class Type {

        public static final Type TO = new Type("To");
        public static final Type CC = new Type("Cc");
        public static final Type BCC = new Type("Bcc");

        private final String element;

        private Type(String element) {
            this.element = element;
        }

        String getElement() {
            return element;
        }

        static Type forElement(String name) {
            if (TO.element.equals(name))
                return TO;
            if (CC.element.equals(name))
                return CC;
            if (BCC.element.equals(name))
                return BCC;
            return null;
        }

        public String toString() {
            return element;
        }
    }

    private final Type type;
    private final AddressType addressType;
    private final String address;

    public Recipient(Type type, AddressType addressType, String address) throws APIException {
        if (type == null || addressType == null || address == null || address.length() == 0)
            throw new APIException("Recipient needs a type, an address type and an address");
        this.type = type;
        this.addressType = addressType;
        this.address = address;
    }

    public Type getType() {
        return type;
    }

    public AddressType getAddressType() {
        return addressType;
    }

    public String getAddress() {
        return address;
    }

    public String toString() {
        return type + ":" + address;
    }
}
