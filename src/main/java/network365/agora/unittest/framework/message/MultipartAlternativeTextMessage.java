/*
 * Builds a multipart/alternative test message with an HTML part followed by a plain-text part. It
 * exposes both bodies through getters so tests can check what arrives. One originator and one
 * recipient come from the factory. Only the recipient gets routing identifier 1; the message
 * itself gets none here.
 */
package network365.agora.unittest.framework.message;

import network365.agora.api.Prop;
import network365.agora.api.PropertySet;
import network365.agora.props.PropertySetImpl;

public class MultipartAlternativeTextMessage extends TestMessage
{
    public static final String TEXT_PLAIN = "Hello world.";

    /**
     * Five-line HTML document joined with "\n".
     */
    public static final String TEXT_HTML =
        "<html>\n" +
        "<body>\n" +
        "Hello <b>world</b>.\n" +
        "</body>\n" +
        "</html>";

    public MultipartAlternativeTextMessage(AddressFactory addressFactory)
    {
        super(addressFactory);

        PropertySet[] from = new PropertySet[]{getValidOriginatorAddress()};
        PropertySet[] to = new PropertySet[]{getValidRecipientAddress()};
        // Two parts: index 0 is the HTML part and index 1 the plain-text part.
        PropertySet[] content = new PropertySet[]
        {
            new PropertySetImpl(),
            new PropertySetImpl(),
        };

        to[0].setInt(Prop.ROUTING_IDENTIFIER, 1);

        content[0].setString(Prop.CONTENT_TYPE, "text/html");
        content[0].setString(Prop.TEXT_CONTENT, TEXT_HTML);
        content[1].setString(Prop.CONTENT_TYPE, "text/plain");
        content[1].setString(Prop.TEXT_CONTENT, TEXT_PLAIN);

        message.setPropertySetArray(Prop.FROM, from);
        message.setPropertySetArray(Prop.TO, to);
        message.setString(Prop.CONTENT_TYPE, "multipart/alternative");
        message.setPropertySetArray(Prop.MULTIPART_CONTENT, content);
    }

    /**
     * Returns the same constant stored in the plain-text part.
     */
    public String getTextPlainBody()
    {
        return TEXT_PLAIN;
    }

    public String getTextHtmlBody()
    {
        return TEXT_HTML;
    }
}
