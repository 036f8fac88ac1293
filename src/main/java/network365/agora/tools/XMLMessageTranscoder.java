/*
 * Converts property sets to JDOM elements and back. Encode picks the namespace and hands the root
 * to writeSet, which records the set's kind and emits one property child per name through
 * writeValue, recursing for nested sets. Decode reverses this through readSet and readValue, and
 * children rejects any element that is not the expected name in the root's namespace. The
 * transcoder holds no fields, and every failure, including JDOM's refusal of names or text and
 * unparseable values, surfaces as XMLMessageFormatException.
 */
package network365.agora.tools;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.PropertySet;
import network365.agora.message.AddressImpl;
import network365.agora.message.MessageImpl;
import network365.agora.props.PropertySetImpl;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Turns a property set (a message, an address or a plain set) into a JDOM
 * element and back, with nested sets and every value type.
 *
 * The element carries a "kind" attribute (message, address, set) and one
 * "property" child per property, with "name" and "type" attributes:
 * <pre>
 *   &lt;message kind="message"&gt;
 *     &lt;property name="agora.qos-level" type="int"&gt;1&lt;/property&gt;
 *     &lt;property name="agora.correlation-id" type="string-array"&gt;&lt;item&gt;ID:1&lt;/item&gt;&lt;/property&gt;
 *     &lt;property name="agora.binary-content" type="bytes"&gt;f4D/&lt;/property&gt;
 *     &lt;property name="agora.from" type="set-array"&gt;&lt;set kind="address"&gt;...&lt;/set&gt;&lt;/property&gt;
 *   &lt;/message&gt;
 * </pre>
 * Bytes are Base64, dates their time in milliseconds.  A null array entry
 * is an item with nil="true" or a set of kind "none".  All elements are in
 * the root element's namespace.
 */
public class XMLMessageTranscoder {

    public XMLMessageTranscoder() { }

    /**
     * Encodes the set as an element with the given name, in the namespace
     * given by prefix and URI (none when the URI is empty).
     */
    public Element encode(PropertySet ps, String rootElementName, String prefix, String uri)
        throws XMLMessageFormatException {
        if (ps == null)
            throw new XMLMessageFormatException("No property set to encode.");
        try {
            // A null or empty URI means no namespace, and the prefix is then ignored. With a URI,
            // a null prefix becomes the default namespace, so every element is written unprefixed
            // in that namespace.
            Namespace ns = uri == null || uri.length() == 0
                ? Namespace.NO_NAMESPACE
                : Namespace.getNamespace(prefix == null ? "" : prefix, uri);
            Element root = new Element(rootElementName, ns);
            // Child elements are created in the same namespace, which decode relies on when it
            // checks children against the root's namespace.
            writeSet(root, ps, ns);
            return root;
        }
        catch (IllegalArgumentException e) {
            // JDOM's IllegalNameException and IllegalDataException: names or text XML cannot hold
            throw new XMLMessageFormatException(e.getMessage());
        }
    }

    /** Decodes an element made by encode: a MessageImpl, an AddressImpl or a PropertySetImpl. */
    public PropertySet decode(Element root) throws XMLMessageFormatException {
        if (root == null)
            throw new XMLMessageFormatException("No element to decode.");
        // A root of kind none decodes to null and is refused here, so only nested sets and array
        // entries may be null.
        PropertySet ps = readSet(root, root.getNamespace());
        if (ps == null)
            throw new XMLMessageFormatException("The root element holds no property set.");
        return ps;
    }

    // ------------------------------------------------------------------ encoding

    private static void writeSet(Element element, PropertySet ps, Namespace ns)
        throws XMLMessageFormatException {
        // A null set is kept as an element of kind none, so set-array positions survive a round
        // trip.
        if (ps == null) {
            element.setAttribute("kind", "none");
            return;
        }
        // Message is tested before Address, so an object that is both is written as a message.
        element.setAttribute("kind", ps instanceof Message ? "message" : ps instanceof Address ? "address" : "set");
        String[] names = ps.getPropertyNames();
        for (int i = 0; i < names.length; i++) {
            Element property = new Element("property", ns);
            property.setAttribute("name", names[i]);
            // The value's class decides the encoding; a property whose value is null or of any
            // other class aborts the whole encode.
            writeValue(property, names[i], ps.getProperty(names[i]), ns);
            element.addContent(property);
        }
    }

    private static void writeValue(Element property, String name, Object value, Namespace ns)
        throws XMLMessageFormatException {
        String type;
        if (value instanceof String) {
            type = "string";
            property.setText((String) value);
        }
        else if (value instanceof String[]) {
            type = "string-array";
            String[] array = (String[]) value;
            for (int i = 0; i < array.length; i++) {
                Element item = new Element("item", ns);
                // A null string is marked nil rather than left empty, so it decodes as null while
                // an empty string still decodes as the empty string.
                if (array[i] == null)
                    item.setAttribute("nil", "true");
                else
                    item.setText(array[i]);
                property.addContent(item);
            }
        }
        else if (value instanceof Integer) {
            type = "int";
            property.setText(value.toString());
        }
        else if (value instanceof Short) {
            type = "short";
            property.setText(value.toString());
        }
        else if (value instanceof Byte) {
            type = "byte";
            property.setText(value.toString());
        }
        else if (value instanceof Boolean) {
            type = "boolean";
            property.setText(value.toString());
        }
        else if (value instanceof Date) {
            type = "date";
            // Only the millisecond count is stored; for example, a Date 1500 ms after the epoch is
            // written as 1500 and read back with Long.parseLong.
            property.setText(Long.toString(((Date) value).getTime()));
        }
        else if (value instanceof byte[]) {
            type = "bytes";
            property.setText(Base64.getEncoder().encodeToString((byte[]) value));
        }
        else if (value instanceof PropertySet) {
            type = "set";
            Element set = new Element("set", ns);
            writeSet(set, (PropertySet) value, ns);
            property.addContent(set);
        }
        else if (value instanceof PropertySet[]) {
            type = "set-array";
            PropertySet[] array = (PropertySet[]) value;
            for (int i = 0; i < array.length; i++) {
                Element set = new Element("set", ns);
                writeSet(set, array[i], ns);
                property.addContent(set);
            }
        }
        else {
            throw new XMLMessageFormatException("Cannot encode property [" + name + "]: "
                                                + (value == null ? "null" : value.getClass().getName()));
        }
        property.setAttribute("type", type);
    }

    // ------------------------------------------------------------------ decoding

    private static PropertySet readSet(Element element, Namespace ns) throws XMLMessageFormatException {
        // A missing kind attribute yields null and falls through to the unknown-kind error.
        String kind = element.getAttributeValue("kind");
        PropertySet ps;
        if ("message".equals(kind))
            ps = new MessageImpl();
        else if ("address".equals(kind))
            ps = new AddressImpl();
        else if ("set".equals(kind))
            ps = new PropertySetImpl();
        else if ("none".equals(kind))
            return null;
        else
            throw new XMLMessageFormatException("Unknown kind [" + kind + "] of <" + element.getName() + ">.");
        // children throws on anything but property elements, so stray markup between properties is
        // an error rather than being skipped.
        for (Iterator it = children(element, "property", ns).iterator(); it.hasNext();) {
            Element property = (Element) it.next();
            String name = property.getAttributeValue("name");
            if (name == null)
                throw new XMLMessageFormatException("A property without a name.");
            PropertySetImpl.setTo(ps, name, readValue(property, name, ns));
        }
        return ps;
    }

    private static Object readValue(Element property, String name, Namespace ns)
        throws XMLMessageFormatException {
        String type = property.getAttributeValue("type");
        // getText ignores child elements, so for array and set types this text is read but unused;
        // their values come from the children.
        String text = property.getText();
        try {
            if ("string".equals(type))
                return text;
            if ("string-array".equals(type)) {
                List items = children(property, "item", ns);
                String[] array = new String[items.size()];
                for (int i = 0; i < array.length; i++) {
                    Element item = (Element) items.get(i);
                    // Only the exact attribute value true means null; an absent or other nil value
                    // keeps the item's text.
                    array[i] = "true".equals(item.getAttributeValue("nil")) ? null : item.getText();
                }
                return array;
            }
            if ("int".equals(type))
                return Integer.valueOf(text);
            if ("short".equals(type))
                return Short.valueOf(text);
            if ("byte".equals(type))
                return Byte.valueOf(text);
            if ("boolean".equals(type)) {
                // Boolean.valueOf would read any text other than true as false, so anything but
                // true or false is rejected first.
                if (!text.equals("true") && !text.equals("false"))
                    throw new XMLMessageFormatException("Bad boolean [" + text + "] in property [" + name + "].");
                return Boolean.valueOf(text);
            }
            if ("date".equals(type))
                return new Date(Long.parseLong(text));
            if ("bytes".equals(type))
                return Base64.getDecoder().decode(text);
            if ("set".equals(type)) {
                List sets = children(property, "set", ns);
                // Exactly one child set is required and it may not be of kind none; encode never
                // writes a none set for a single set-typed property, because a null value fails
                // there.
                PropertySet ps = sets.size() == 1 ? readSet((Element) sets.get(0), ns) : null;
                if (ps == null)
                    throw new XMLMessageFormatException("Property [" + name + "] needs exactly one set.");
                return ps;
            }
            if ("set-array".equals(type)) {
                List sets = children(property, "set", ns);
                PropertySet[] array = new PropertySet[sets.size()];
                for (int i = 0; i < array.length; i++)
                    array[i] = readSet((Element) sets.get(i), ns);
                return array;
            }
        }
        catch (IllegalArgumentException e) {
            // NumberFormatException, or bad Base64
            throw new XMLMessageFormatException("Bad value in property [" + name + "]: " + e.getMessage());
        }
        // Reached when the type attribute is absent or unrecognised, since every known type
        // returns above.
        throw new XMLMessageFormatException("Unknown type [" + type + "] of property [" + name + "].");
    }

    /** The child elements, which must all have the given name and namespace. */
    private static List children(Element parent, String name, Namespace ns) throws XMLMessageFormatException {
        // The children are copied into a new list, so callers iterate a list independent of the
        // element.
        List children = new ArrayList(parent.getChildren());
        for (Iterator it = children.iterator(); it.hasNext();) {
            Element child = (Element) it.next();
            // Both the local name and the namespace must match, so an element with the right name
            // in another namespace is rejected too.
            if (!child.getName().equals(name) || !child.getNamespace().equals(ns))
                throw new XMLMessageFormatException("Unexpected element <" + child.getQualifiedName()
                                                    + "> in <" + parent.getQualifiedName() + ">.");
        }
        return children;
    }
}
