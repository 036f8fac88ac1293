package network365.agora.connector.smtp;

import javax.mail.MessagingException;

import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;

/**
 * Maps the Agora content types of text, multipart, delivery status and embedded messages to
 * MIME content types. The multipart boundaries are placeholders that JavaMail replaces.
 */
public class ContentTypeTranslator {

    /** The Agora content type of messages with MULTIPART_CONTENT. */
    static final String AGORA_MULTIPART = "application/x-network365-agora-multipart";

    private static final String[][] TYPES = {
        { "text/plain", "text/plain" },
        { "text/html", "text/html" },
        { "message/delivery-status",
          "multipart/report; report-type=delivery-status; boundary=\"TEMPORARY\"" },
        { AGORA_MULTIPART, "multipart/mixed; boundary=\"TEMPORARY\"" },
        { "application/x-network365-agora-embedded-message", "message/rfc822" },
    };

    private ContentTypeTranslator() { }

    /**
     * Gives the MIME content type for the Prop.CONTENT_TYPE of a message or part.
     *
     * @throws MessagingException  if the content type is missing or has no MIME equivalent.
     */
    public static String getMimeContentType(PropertySet ps) throws MessagingException {
        String type;
        try {
            type = ps.getString(Prop.CONTENT_TYPE);
        }
        catch (PropertyNotFoundException e) {
            throw new MessagingException("Message has no content type");
        }
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i][0].equalsIgnoreCase(type))
                return TYPES[i][1];
        }
        throw new MessagingException("No MIME content type for [" + type + "]");
    }
}
