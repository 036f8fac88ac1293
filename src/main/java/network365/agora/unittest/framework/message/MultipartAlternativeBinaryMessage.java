/*
 * Builds a multipart/alternative test message with three binary parts: JPEG, GIF and a GSM binary
 * type. Each part is a fresh PropertySetImpl holding a content type and the bytes from one of the
 * public arrays. Routing identifier 1 is set only on the recipient, not on the message.
 * getGsmBinaryContent returns the array stored in the third part, so tests can compare it with
 * what was delivered.
 */
package network365.agora.unittest.framework.message;

import network365.agora.api.Prop;
import network365.agora.api.PropertySet;
import network365.agora.props.PropertySetImpl;

public class MultipartAlternativeBinaryMessage extends TestMessage
{
    /**
     * final fixes only the array reference, not its elements, so any code can change these
     * payloads for every later message.
     */
    public static final byte[] IMAGE_JPEG =
    {
        0x00,
        0x01,
        0x02,
        0x03,
        0x04,
        0x05,
        0x06,
        0x07,
    };

    public static final byte[] IMAGE_GIF =
    {
        0x10,
        0x11,
        0x12,
        0x13,
        0x14,
        0x15,
        0x16,
        0x17,
    };

    public static final byte[] GSM_BINARY =
    {
        0x20,
        0x21,
        0x22,
        0x23,
        0x24,
        0x25,
        0x26,
        0x27,
    };

    public MultipartAlternativeBinaryMessage(AddressFactory addressFactory)
    {
        super(addressFactory);

        PropertySet[] from = new PropertySet[]{getValidOriginatorAddress()};
        PropertySet[] to = new PropertySet[]{getValidRecipientAddress()};
        // Part order is JPEG, then GIF, then GSM binary; the matching content types are set below
        // by index.
        PropertySet[] content = new PropertySet[]
        {
            new PropertySetImpl(),
            new PropertySetImpl(),
            new PropertySetImpl(),
        };

        // Only the recipient gets a routing identifier; the message-level ROUTING_IDENTIFIER is
        // never set in this constructor.
        to[0].setInt(Prop.ROUTING_IDENTIFIER, 1);

        content[0].setString(Prop.CONTENT_TYPE, "image/jpeg");
        content[0].setBytes(Prop.BINARY_CONTENT, IMAGE_JPEG);
        content[1].setString(Prop.CONTENT_TYPE, "image/gif");
        content[1].setBytes(Prop.BINARY_CONTENT, IMAGE_GIF);
        content[2].setString(Prop.CONTENT_TYPE, "application/x-network365-agora-gsm-binary");
        content[2].setBytes(Prop.BINARY_CONTENT, GSM_BINARY);

        message.setPropertySetArray(Prop.FROM, from);
        message.setPropertySetArray(Prop.TO, to);
        message.setString(Prop.CONTENT_TYPE, "multipart/alternative");
        message.setPropertySetArray(Prop.MULTIPART_CONTENT, content);
    }

    public byte[] getGsmBinaryContent()
    {
        // Returns the static array itself rather than a copy, so writing to the result alters
        // GSM_BINARY.
        return GSM_BINARY;
    }
}
