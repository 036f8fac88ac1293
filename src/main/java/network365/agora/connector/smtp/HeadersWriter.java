/*
 * Copies three headers of a parsed MIME message into Agora message properties, each only when
 * JavaMail finds it, so a missing header leaves the matching property untouched and never sets it
 * to null.
 */
package network365.agora.connector.smtp;

import java.util.Date;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import network365.agora.api.Message;
import network365.agora.api.Prop;

/**
 * Writes the Subject, Message-ID and Date headers of a MIME message into an Agora message.
 */
public class HeadersWriter {

    public HeadersWriter() { }

    public void addHeaders(Message message, MimeMessage mime) throws MessagingException {
        String subject = mime.getSubject();
        if (subject != null)
            message.setString(Prop.SUBJECT, subject);
        String messageId = mime.getMessageID();
        if (messageId != null)
            message.setString(Prop.MESSAGE_ID, messageId);
        Date sent = mime.getSentDate();
        if (sent != null)
            message.setDate(Prop.MESSAGE_SENT_TIMESTAMP, sent);
    }
}
