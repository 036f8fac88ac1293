package network365.agora.connector.smtp;

import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.util.ByteArrayDataSource;

import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.api.extensions.mm7.MMSProp;
import network365.agora.api.extensions.smtp.SMTPProp;
import network365.agora.api.server.ServiceContext;
import network365.agora.props.PropertySetImpl;

/**
 * Converts message content between Agora messages (or their parts) and JavaMail MIME parts.
 *
 * The MIME type of a message or part is SMTPProp.CONTENT_TYPE when set, else the translation of
 * its Prop.CONTENT_TYPE; binary content takes Prop.CONTENT_TYPE as it is.
 */
public class MimeContent {

    private final ServiceContext context;

    /**
     * @param context  Where warnings are logged; may be null.
     */
    public MimeContent(ServiceContext context) {
        this.context = context;
    }

    /**
     * Sets the content of a MIME message or body part from an Agora message or part. Multipart
     * content is converted part by part. Text wins over binary content beside it, which is left
     * out.
     *
     * @param target   The MIME message or body part to fill.
     * @param src      The Agora message or part.
     * @param parent   The multipart the target is added to, or null.
     * @param session  The mail session.
     * @return The target.
     */
    public Part processMessageContent(MimePart target, PropertySet src, Multipart parent,
                                      Session session)
        throws MessagingException, PropertyNotFoundException
    {
        if (src.containsProperty(Prop.MULTIPART_CONTENT)) {
            String type = mimeType(src);
            MimeMultipart multipart
                = new MimeMultipart(type == null ? "mixed" : new ContentType(type).getSubType());
            PropertySet[] parts = src.getPropertySetArrayReadOnly(Prop.MULTIPART_CONTENT);
            for (int i = 0; i < parts.length; i++)
                processMessageContent(new MimeBodyPart(), parts[i], multipart, session);
            target.setContent(multipart);
        }
        else if (src.containsProperty(Prop.TEXT_CONTENT)) {
            if (src.containsProperty(Prop.BINARY_CONTENT) && context != null)
                context.logEvent(ServiceContext.WARNING, "Binary content beside text left out");
            String type = mimeType(src);
            String subtype = "plain";
            if (type != null && type.toLowerCase().startsWith("text/"))
                subtype = new ContentType(type).getSubType();
            String charset = src.containsProperty(Prop.CHARACTER_SET)
                ? src.getString(Prop.CHARACTER_SET) : null;
            target.setText(src.getString(Prop.TEXT_CONTENT), charset, subtype);
        }
        else if (src.containsProperty(Prop.BINARY_CONTENT)) {
            String type = "application/octet-stream";
            if (src.containsProperty(SMTPProp.CONTENT_TYPE))
                type = src.getString(SMTPProp.CONTENT_TYPE);
            else if (src.containsProperty(Prop.CONTENT_TYPE))
                type = src.getString(Prop.CONTENT_TYPE);
            target.setDataHandler(
                new DataHandler(new ByteArrayDataSource(src.getBytes(Prop.BINARY_CONTENT), type)));
        }
        else {
            throw new MessagingException("Message has no content");
        }

        if (src.containsProperty(MMSProp.FILE_NAME))
            target.setFileName(src.getString(MMSProp.FILE_NAME));
        if (parent != null)
            parent.addBodyPart((BodyPart) target);
        return target;
    }

    /**
     * Sets the content of an Agora message or part from a MIME message or body part: text as
     * TEXT_CONTENT, multiparts as MULTIPART_CONTENT, anything else as BINARY_CONTENT.
     *
     * @param target  The Agora message or part to fill.
     * @param src     The MIME message or body part.
     */
    public void readMimeContent(PropertySet target, Part src) throws MessagingException, IOException {
        String type = new ContentType(src.getContentType()).getBaseType().toLowerCase();
        target.setString(SMTPProp.CONTENT_TYPE, type);
        if (src.getFileName() != null)
            target.setString(MMSProp.FILE_NAME, src.getFileName());

        Object content = src.getContent();
        if (content instanceof Multipart) {
            Multipart multipart = (Multipart) content;
            PropertySet[] parts = new PropertySet[multipart.getCount()];
            for (int i = 0; i < parts.length; i++) {
                parts[i] = new PropertySetImpl();
                readMimeContent(parts[i], multipart.getBodyPart(i));
            }
            target.setPropertySetArray(Prop.MULTIPART_CONTENT, parts);
            target.setString(Prop.CONTENT_TYPE, ContentTypeTranslator.AGORA_MULTIPART);
        }
        else if (content instanceof String && type.startsWith("text/")) {
            target.setString(Prop.TEXT_CONTENT, (String) content);
            if (type.equals("text/plain") || type.equals("text/html"))
                target.setString(Prop.CONTENT_TYPE, type);
        }
        else {
            InputStream in = src.getInputStream();
            target.setBytes(Prop.BINARY_CONTENT, in.readAllBytes());
            in.close();
            target.setString(Prop.CONTENT_TYPE, type);
        }
    }

    /** The MIME type of a message or part, or null when it has none. */
    private static String mimeType(PropertySet src)
        throws MessagingException, PropertyNotFoundException
    {
        if (src.containsProperty(SMTPProp.CONTENT_TYPE))
            return src.getString(SMTPProp.CONTENT_TYPE);
        if (src.containsProperty(Prop.CONTENT_TYPE))
            return ContentTypeTranslator.getMimeContentType(src);
        return null;
    }
}
