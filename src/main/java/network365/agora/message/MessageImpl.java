/*
 * A Message kept by PropertySetImpl whose FROM and TO properties hold address arrays. The getters
 * append those entries to the caller's list, and the setters replace the whole array.
 */
package network365.agora.message;

import java.util.List;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertySet;
import network365.agora.props.PropertySetImpl;

/**
 * A message held in memory.
 */
public class MessageImpl extends PropertySetImpl implements Message {

    private static final long serialVersionUID = 1L;

    public MessageImpl() { }

    public void getFromList(List list) {
        addresses(Prop.FROM, list);
    }

    public void getToList(List list) {
        addresses(Prop.TO, list);
    }

    public void setFromList(List list) {
        // Every list element must be an Address, or toArray fails with ArrayStoreException; an
        // empty list stores an empty array.
        setPropertySetArray(Prop.FROM, (Address[]) list.toArray(new Address[list.size()]));
    }

    public void setToList(List list) {
        setPropertySetArray(Prop.TO, (Address[]) list.toArray(new Address[list.size()]));
    }

    /** Appends the entries of an address list, as Address objects. */
    private void addresses(String name, List list) {
        PropertySet[] entries = (PropertySet[]) getProperty(name);
        if (entries == null)
            return;
        for (int i = 0; i < entries.length; i++) {
            // Entries that are already addresses, and null entries, are added as they are; any
            // other set is copied into a new AddressImpl, so every non-null element added is an
            // Address.
            if (entries[i] instanceof Address || entries[i] == null) {
                list.add(entries[i]);
            }
            else {
                Address addr = new AddressImpl();
                entries[i].copyTo(addr);
                list.add(addr);
            }
        }
    }
}
