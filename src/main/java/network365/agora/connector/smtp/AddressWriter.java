/*
 * Copies the originator and recipients of a parsed MIME message into the address lists of an Agora
 * message. addressMessage reads the headers through JavaMail and hands each address to toAddress,
 * which builds an SMTPAddress and turns it into an Agora address; add applies toAddress to a whole
 * header array.
 */
package network365.agora.connector.smtp;

import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import network365.agora.api.Message;
import network365.agora.api.extensions.smtp.SMTPAddress;

/**
 * Writes the addresses of a MIME message into an Agora message: the originator (the Sender
 * header, else the first From address) and the To and Cc recipients.
 */
public class AddressWriter {

    public AddressWriter() { }

    public void addressMessage(Message message, MimeMessage mime) throws MessagingException {
        javax.mail.Address sender = mime.getSender();
        // Only one originator is kept: with no Sender header it is the first From address, so a
        // From of "a, b" gives just a.
        if (sender == null) {
            javax.mail.Address[] from = mime.getFrom();
            if (from != null && from.length > 0)
                sender = from[0];
        }
        if (sender != null) {
            List fromList = new ArrayList();
            fromList.add(toAddress(sender));
            message.setFromList(fromList);
        }

        List toList = new ArrayList();
        add(toList, mime.getRecipients(MimeMessage.RecipientType.TO));
        add(toList, mime.getRecipients(MimeMessage.RecipientType.CC));
        // To and Cc go into one list; with neither header the message's TO list is left as it was.
        if (toList.size() > 0)
            message.setToList(toList);
    }

    private static void add(List list, javax.mail.Address[] addresses) {
        for (int i = 0; addresses != null && i < addresses.length; i++)
            list.add(toAddress(addresses[i]));
    }

    private static network365.agora.api.Address toAddress(javax.mail.Address address) {
        if (address instanceof InternetAddress) {
            InternetAddress ia = (InternetAddress) address;
            return new SMTPAddress(ia.getAddress(), ia.getPersonal()).toAddress();
        }
        return new SMTPAddress(address.toString(), null).toAddress();
    }
}
