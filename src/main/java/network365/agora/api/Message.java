package network365.agora.api;

import java.util.List;

/**
 * A message: a property set with FROM and TO address lists.
 */
public interface Message extends PropertySet {

    /** Appends the originators (as Address objects) to the list. */
    void getFromList(List list) throws PropertyNotFoundException;

    /** Appends the recipients (as Address objects) to the list; adds nothing when there are none. */
    void getToList(List list) throws PropertyNotFoundException;

    /** Sets the originators from a list of Address objects. */
    void setFromList(List list);

    /** Sets the recipients from a list of Address objects. */
    void setToList(List list);
}
