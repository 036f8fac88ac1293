/*
 * Turns each queued Agora message into a MimeMessage and hands it to JavaMail's Transport for
 * sending. startService builds the mail session from host and port, along with the MimeContent
 * converter; deliver then sets the originator, recipients, subject and date, lets MimeContent fill
 * the body, and sends. Addresses without an '@' are dropped by toInternetAddresses, and a message
 * left with no recipient fails before any connection is made.
 */
package network365.agora.connector.smtp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.api.extensions.smtp.SMTPProp;
import network365.agora.connector.QueueInitiator;

/**
 * Sends the messages of an account queue as mail through an SMTP server.
 *
 * The mail goes to every recipient whose address is an e-mail address; it comes from the first
 * originator with an e-mail address, else from the default originator.
 */
public class SMTPInitiator extends QueueInitiator {

    /** Milliseconds to wait for the SMTP server to connect or answer. */
    private static final String TIMEOUT = "20000";

    /**
     * Null until set; null and empty both mean there is no fallback originator.
     */
    private String defaultFrom;
    private String hostName = "localhost";
    private int port = 25;
    private Session mailSession;
    private MimeContent mimeContent;

    /**
     * @param defaultFrom  The originator of messages without an e-mail originator; "" for none.
     */
    public void setDefaultFrom(String defaultFrom) {
        this.defaultFrom = defaultFrom;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setPort(Integer port) {
        this.port = port.intValue();
    }

    /**
     * deliver uses mailSession and mimeContent, so both are built here before the superclass
     * start; host and port are read into the session only now, so changing them afterwards does
     * not change the session.
     */
    protected void startService() throws Exception {
        Properties props = new Properties();
        props.setProperty("mail.smtp.host", hostName);
        props.setProperty("mail.smtp.port", Integer.toString(port));
        // The same TIMEOUT bounds both connecting and each wait for a server reply.
        props.setProperty("mail.smtp.connectiontimeout", TIMEOUT);
        props.setProperty("mail.smtp.timeout", TIMEOUT);
        mailSession = Session.getInstance(props);
        mimeContent = new MimeContent(getServiceContext());
        super.startService();
    }

    protected void deliver(Message msg) throws Exception {
        MimeMessage mime = new MimeMessage(mailSession);

        InternetAddress from = null;
        if (msg.containsProperty(Prop.FROM)) {
            List froms = toInternetAddresses(msg.getPropertySetArrayReadOnly(Prop.FROM));
            if (froms.size() > 0)
                from = (InternetAddress) froms.get(0);
        }
        // The default is parsed only when no FROM entry has an '@'; without either, the mail gets
        // no From header from this code.
        if (from == null && defaultFrom != null && defaultFrom.length() > 0)
            from = new InternetAddress(defaultFrom);
        if (from != null)
            mime.setFrom(from);

        List to = toInternetAddresses(msg.getPropertySetArrayReadOnly(Prop.TO));
        if (to.size() == 0)
            throw new MessagingException("Message has no e-mail recipient");
        mime.setRecipients(MimeMessage.RecipientType.TO,
                           (InternetAddress[]) to.toArray(new InternetAddress[to.size()]));

        if (msg.containsProperty(Prop.SUBJECT))
            mime.setSubject(msg.getString(Prop.SUBJECT));
        // The sent date is the time of delivery, not any date stored in the message.
        mime.setSentDate(new Date());
        // No parent multipart is passed, so the MimeMessage itself takes the content.
        mimeContent.processMessageContent(mime, msg, null, mailSession);

        // SendFailedException is a kind of MessagingException, so it is caught first to pass the
        // recipient failure on unwrapped; every other MessagingException becomes an IOException
        // naming host and port.
        try {
            Transport.send(mime);
        }
        catch (SendFailedException e) {
            throw e;
        }
        catch (MessagingException e) {
            throw new IOException("Cannot send through " + hostName + ":" + port, e);
        }
    }

    /** The entries whose address is an e-mail address. */
    private static List toInternetAddresses(PropertySet[] addresses)
        throws PropertyNotFoundException, UnsupportedEncodingException
    {
        List list = new ArrayList();
        for (int i = 0; i < addresses.length; i++) {
            String email = addresses[i].getString(Prop.ADDRESS);
            // For example, "12345" is skipped and "a@b" is kept; every entry must have
            // Prop.ADDRESS set.
            if (email.indexOf('@') < 0)
                continue;
            String name = addresses[i].containsProperty(SMTPProp.SMTP_FRIENDLYNAME)
                ? addresses[i].getString(SMTPProp.SMTP_FRIENDLYNAME) : null;
            list.add(new InternetAddress(email, name));
        }
        return list;
    }
}
