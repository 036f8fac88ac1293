/*
 * Holds named values in an insertion-ordered map and reads and writes them through typed setters
 * and getters. Setters copy mutable values such as string arrays, dates and set arrays, and a null
 * value removes the name. Getters throw PropertyNotFoundException both when a name is absent and
 * when its value has the wrong type, with some widening through the string and number getters.
 * copyTo and copyOf together make deep copies of nested sets to any depth, and compareTo uses
 * valuesEqual to compare them recursively by content.
 */
package network365.agora.props;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.message.AddressImpl;
import network365.agora.message.MessageImpl;

/**
 * A property set held in memory.
 *
 * Values are kept as String, String[], Integer, Short, Byte, Boolean, Date,
 * byte[], PropertySet and PropertySet[].  Equality is identity; compareTo
 * compares content.
 */
public class PropertySetImpl implements PropertySet {

    private static final long serialVersionUID = 1L;

    /**
     * Iteration follows the order in which names were first added, and replacing a value keeps its
     * place. No null value is ever stored, because put removes the name instead.
     */
    private final LinkedHashMap props = new LinkedHashMap();

    public PropertySetImpl() { }

    // ------------------------------------------------------------------ setters

    public void setString(String name, String value) {
        put(name, value);
    }

    public void setStringArray(String name, String[] value) {
        // Cloning means later changes to the caller's array do not reach this set; the strings
        // themselves are immutable, so a shallow clone is enough.
        put(name, value == null ? null : (String[]) value.clone());
    }

    public void setInt(String name, int value) {
        put(name, Integer.valueOf(value));
    }

    public void setShort(String name, short value) {
        put(name, Short.valueOf(value));
    }

    public void setByte(String name, byte value) {
        put(name, Byte.valueOf(value));
    }

    public void setBoolean(String name, boolean value) {
        put(name, Boolean.valueOf(value));
    }

    public void setDate(String name, Date value) {
        // Date is mutable, so the stored value is a separate instance with the same time.
        put(name, value == null ? null : new Date(value.getTime()));
    }

    public void setBytes(String name, byte[] value) {
        put(name, value);
    }

    public void setPropertySet(String name, PropertySet value) {
        put(name, value);
    }

    /**
     * Stores copies of the sets: changing the caller's sets afterwards does not change this one
     * (test messages share the addresses an address factory hands out, then change them).
     */
    public void setPropertySetArray(String name, PropertySet[] value) {
        put(name, value == null ? null : deepCopy(value));
    }

    // ------------------------------------------------------------------ getters

    public String getString(String name) throws PropertyNotFoundException {
        Object value = get(name);
        if (value instanceof String)
            return (String) value;
        // Each byte becomes one character in the range 0 to 255. Every Java platform must support
        // ISO-8859-1, so the catch is not expected to run.
        if (value instanceof byte[]) {
            try {
                return new String((byte[]) value, "ISO-8859-1");
            }
            catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e.toString());
            }
        }
        // A stored int 42 reads as "42" and a boolean as "true"; dates and arrays fall through and
        // throw.
        if (value instanceof Number || value instanceof Boolean)
            return value.toString();
        throw wrongType(name, "String");
    }

    public String[] getStringArray(String name) throws PropertyNotFoundException {
        Object value = get(name);
        if (value instanceof String[])
            return (String[]) ((String[]) value).clone();
        throw wrongType(name, "String[]");
    }

    public int getInt(String name) throws PropertyNotFoundException {
        // number() accepts any stored Number, so these getters narrow silently: a stored int 300
        // read by getByte gives 300 - 256 = 44.
        return number(name, "int").intValue();
    }

    public short getShort(String name) throws PropertyNotFoundException {
        return number(name, "short").shortValue();
    }

    public byte getByte(String name) throws PropertyNotFoundException {
        return number(name, "byte").byteValue();
    }

    public boolean getBoolean(String name) throws PropertyNotFoundException {
        Object value = get(name);
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue();
        throw wrongType(name, "boolean");
    }

    public Date getDate(String name) throws PropertyNotFoundException {
        Object value = get(name);
        if (value instanceof Date)
            return new Date(((Date) value).getTime());
        throw wrongType(name, "Date");
    }

    public byte[] getBytes(String name) throws PropertyNotFoundException {
        Object value = get(name);
        if (value instanceof byte[])
            return (byte[]) value;
        throw wrongType(name, "byte[]");
    }

    public PropertySet getPropertySet(String name) throws PropertyNotFoundException {
        Object value = get(name);
        if (value instanceof PropertySet)
            return (PropertySet) value;
        throw wrongType(name, "PropertySet");
    }

    /**
     * Returns the stored array itself, not a copy, so changes the caller makes to it show in this
     * set.
     */
    public PropertySet[] getPropertySetArrayReadOnly(String name) throws PropertyNotFoundException {
        Object value = get(name);
        if (value instanceof PropertySet[])
            return (PropertySet[]) value;
        throw wrongType(name, "PropertySet[]");
    }

    /**
     * The result's component type is cls, and every element is a fresh cls instance filled by
     * copyTo; a null stored element becomes an empty instance rather than null. cls must be a
     * PropertySet class with a no-argument constructor.
     */
    public PropertySet[] getPropertySetArray(String name, Class cls) throws PropertyNotFoundException {
        PropertySet[] stored = getPropertySetArrayReadOnly(name);
        PropertySet[] copies
            = (PropertySet[]) java.lang.reflect.Array.newInstance(cls, stored.length);
        for (int i = 0; i < stored.length; i++) {
            copies[i] = newInstance(cls);
            if (stored[i] != null)
                stored[i].copyTo(copies[i]);
        }
        return copies;
    }

    // ------------------------------------------------------------------ general

    public boolean containsProperty(String name) {
        // A null lookup can only mean the name is absent, because null is never stored.
        return props.get(name) != null;
    }

    public void deleteProperty(String name) throws PropertyNotFoundException {
        // remove returns null exactly when the name was absent.
        if (props.remove(name) == null)
            throw new PropertyNotFoundException("Property [" + name + "] not found.");
    }

    public String[] getPropertyNames() {
        return (String[]) props.keySet().toArray(new String[props.size()]);
    }

    public Object getProperty(String name) {
        return props.get(name);
    }

    public void copyTo(PropertySet target) {
        for (Iterator it = props.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String name = (String) entry.getKey();
            Object value = entry.getValue();
            // Writing straight into another PropertySetImpl's map skips its setters; other kinds
            // go through their typed setters. In both cases the values are deep copies, so the two
            // sets share nothing mutable. Names the target already holds and this set lacks are
            // left in place.
            if (target instanceof PropertySetImpl)
                ((PropertySetImpl) target).props.put(name, deepCopy(value));
            else
                setTo(target, name, deepCopy(value));
        }
    }

    public boolean compareTo(PropertySet other) {
        if (other == null)
            return false;
        String[] names = getPropertyNames();
        // With equal counts, a match for every one of this set's names means both hold the same
        // names. An absent name yields null, which never equals a stored value.
        if (other.getPropertyNames().length != names.length)
            return false;
        for (int i = 0; i < names.length; i++) {
            if (!valuesEqual(props.get(names[i]), other.getProperty(names[i])))
                return false;
        }
        return true;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer(128);
        buf.append('{');
        for (Iterator it = props.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            buf.append(entry.getKey()).append('=');
            Object value = entry.getValue();
            // String[] and PropertySet[] print as lists of their elements, while byte[] prints
            // only its length.
            if (value instanceof Object[])
                buf.append(Arrays.asList((Object[]) value));
            else if (value instanceof byte[])
                buf.append("byte[").append(((byte[]) value).length).append(']');
            else
                buf.append(value);
            if (it.hasNext())
                buf.append(", ");
        }
        return buf.append('}').toString();
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Sets a value of any of the stored types on a property set, through its
     * typed setter.
     */
    public static void setTo(PropertySet target, String name, Object value) {
        // Each stored type maps to its own typed setter. Any other type throws
        // IllegalArgumentException naming the property.
        if (value instanceof String)
            target.setString(name, (String) value);
        else if (value instanceof String[])
            target.setStringArray(name, (String[]) value);
        else if (value instanceof Integer)
            target.setInt(name, ((Integer) value).intValue());
        else if (value instanceof Short)
            target.setShort(name, ((Short) value).shortValue());
        else if (value instanceof Byte)
            target.setByte(name, ((Byte) value).byteValue());
        else if (value instanceof Boolean)
            target.setBoolean(name, ((Boolean) value).booleanValue());
        else if (value instanceof Date)
            target.setDate(name, (Date) value);
        else if (value instanceof byte[])
            target.setBytes(name, (byte[]) value);
        else if (value instanceof PropertySet)
            target.setPropertySet(name, (PropertySet) value);
        else if (value instanceof PropertySet[])
            target.setPropertySetArray(name, (PropertySet[]) value);
        else
            throw new IllegalArgumentException("Unsupported value type for [" + name + "]: "
                                               + value.getClass().getName());
    }

    /** A null value removes the property. */
    private void put(String name, Object value) {
        // Removing on null keeps the rule that the map never holds null values, which get and
        // containsProperty depend on.
        if (value == null)
            props.remove(name);
        else
            props.put(name, value);
    }

    private Object get(String name) throws PropertyNotFoundException {
        Object value = props.get(name);
        // An absent name is reported with the same exception type as a wrong type, differing only
        // in the message.
        if (value == null)
            throw new PropertyNotFoundException("Property [" + name + "] not found.");
        return value;
    }

    private Number number(String name, String type) throws PropertyNotFoundException {
        Object value = get(name);
        if (value instanceof Number)
            return (Number) value;
        throw wrongType(name, type);
    }

    /**
     * Returns the exception rather than throwing it, so callers write "throw wrongType(...)" and
     * the compiler sees the method end there.
     */
    private static PropertyNotFoundException wrongType(String name, String type) {
        return new PropertyNotFoundException("Property [" + name + "] is not of type " + type + ".");
    }

    private static Object[] copyArray(Object[] array) {
        // Passing the array's own class keeps the runtime component type, so an Address[] is
        // copied as an Address[] and casts on the copy still succeed.
        return Arrays.copyOf(array, array.length, array.getClass());
    }

    private static PropertySet newInstance(Class cls) {
        try {
            // Any failure to find or call the no-argument constructor becomes an
            // IllegalArgumentException.
            return (PropertySet) cls.getDeclaredConstructor().newInstance();
        }
        catch (Exception e) {
            throw new IllegalArgumentException("Cannot create [" + cls.getName() + "]: " + e);
        }
    }

    /** A copy of a nested set, of the same kind (message, address or plain set). */
    private static PropertySet copyOf(PropertySet ps) {
        PropertySet copy;
        // Message is tested before Address, so a set that is both is copied as a MessageImpl.
        if (ps instanceof Message)
            copy = new MessageImpl();
        else if (ps instanceof Address)
            copy = new AddressImpl();
        else
            copy = new PropertySetImpl();
        // copyTo deep-copies each value, which calls copyOf again for nested sets, so the copy
        // reaches every depth.
        ps.copyTo(copy);
        return copy;
    }

    private static Object deepCopy(Object value) {
        // Strings, boxed numbers and booleans are immutable and fall through to be returned as
        // they are.
        if (value instanceof byte[])
            return ((byte[]) value).clone();
        if (value instanceof String[])
            return ((String[]) value).clone();
        if (value instanceof Date)
            return new Date(((Date) value).getTime());
        if (value instanceof PropertySet)
            return copyOf((PropertySet) value);
        if (value instanceof PropertySet[]) {
            // The array keeps its component type; each non-null element is then replaced by its
            // own copy, and null slots stay null.
            PropertySet[] array = (PropertySet[]) copyArray((PropertySet[]) value);
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null)
                    array[i] = copyOf(array[i]);
            }
            return array;
        }
        return value;
    }

    private static boolean valuesEqual(Object a, Object b) {
        // Two nulls are equal; exactly one null is not.
        if (a == null || b == null)
            return a == b;
        if (a instanceof byte[])
            return b instanceof byte[] && Arrays.equals((byte[]) a, (byte[]) b);
        if (a instanceof PropertySet)
            return b instanceof PropertySet && ((PropertySet) a).compareTo((PropertySet) b);
        if (a instanceof PropertySet[]) {
            if (!(b instanceof PropertySet[]))
                return false;
            PropertySet[] x = (PropertySet[]) a;
            PropertySet[] y = (PropertySet[]) b;
            if (x.length != y.length)
                return false;
            for (int i = 0; i < x.length; i++) {
                // A null slot matches only a null slot; any other pair is compared recursively
                // with compareTo.
                if (x[i] == null ? y[i] != null : !x[i].compareTo(y[i]))
                    return false;
            }
            return true;
        }
        // Any other array, such as String[], is compared element by element with equals.
        if (a instanceof Object[])
            return b instanceof Object[] && Arrays.equals((Object[]) a, (Object[]) b);
        // Boxed types must match, so an int 5 and a short 5 differ here even though getInt returns
        // 5 for both.
        return a.equals(b);
    }
}
