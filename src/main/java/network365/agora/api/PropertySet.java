package network365.agora.api;

import java.util.Date;

/**
 * A set of named, typed properties.  Getters throw PropertyNotFoundException
 * when the name is absent; setters replace any earlier value.
 *
 * Equality is identity: content is compared by compareTo only.
 */
public interface PropertySet extends java.io.Serializable {

    void setString(String name, String value);
    String getString(String name) throws PropertyNotFoundException;

    void setStringArray(String name, String[] value);
    String[] getStringArray(String name) throws PropertyNotFoundException;

    void setInt(String name, int value);
    int getInt(String name) throws PropertyNotFoundException;

    void setShort(String name, short value);
    short getShort(String name) throws PropertyNotFoundException;

    void setByte(String name, byte value);
    byte getByte(String name) throws PropertyNotFoundException;

    void setBoolean(String name, boolean value);
    boolean getBoolean(String name) throws PropertyNotFoundException;

    void setDate(String name, Date value);
    Date getDate(String name) throws PropertyNotFoundException;

    void setBytes(String name, byte[] value);
    byte[] getBytes(String name) throws PropertyNotFoundException;

    void setPropertySet(String name, PropertySet value);
    PropertySet getPropertySet(String name) throws PropertyNotFoundException;

    void setPropertySetArray(String name, PropertySet[] value);

    /** Returns the stored array itself; callers must not modify it. */
    PropertySet[] getPropertySetArrayReadOnly(String name) throws PropertyNotFoundException;

    /** Returns deep copies of the stored sets, each an instance of the given class. */
    PropertySet[] getPropertySetArray(String name, Class cls) throws PropertyNotFoundException;

    boolean containsProperty(String name);

    void deleteProperty(String name) throws PropertyNotFoundException;

    /** The names of all properties, in the order they were first set. */
    String[] getPropertyNames();

    /** The stored value of a property, or null when absent. */
    Object getProperty(String name);

    /** Deep-copies every property into the target. */
    void copyTo(PropertySet target);

    /** True when both sets hold the same names with equal values, whatever their classes. */
    boolean compareTo(PropertySet other);
}
