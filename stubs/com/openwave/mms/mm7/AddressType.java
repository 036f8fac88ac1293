// Stand-in for the MM7 SDK (no registry serves it): only the members Agora calls.
package com.openwave.mms.mm7;

/**
 * The kind of an MM7 address, named by the element that carries it.
 */
public final class AddressType {

    public static final AddressType NUMBER = new AddressType("Number");
    public static final AddressType EMAIL = new AddressType("RFC2822Address");
    public static final AddressType SHORTCODE = new AddressType("ShortCode");

    private final String element;

    private AddressType(String element) {
        this.element = element;
    }

    /** The MM7 element name: Number, RFC2822Address or ShortCode. */
    String getElement() {
        return element;
    }

    /** The type named by an MM7 element, or null. */
    static AddressType forElement(String name) {
        if (NUMBER.element.equals(name))
            return NUMBER;
        if (EMAIL.element.equals(name))
            return EMAIL;
        if (SHORTCODE.element.equals(name))
            return SHORTCODE;
        return null;
    }

    public String toString() {
        return element;
    }
}
