// Stand-in for the MM7 SDK (no registry serves it): only the members Agora calls.
package com.openwave.mms.mm7;

import java.util.Calendar;
import java.util.Vector;

import javax.mail.internet.MimeMultipart;

import org.w3c.dom.Element;

/**
 * DeliverReq: a multimedia message the MMS relay/server delivers to the VASP.
 */
public class DeliverRequest extends Request {

    private final MimeMultipart content;
    private String sender;
    private AddressType senderAddressType;
    private Vector recipients;
    private String subject;
    private Calendar timeStamp;
    private SubmitRequest.Priority priority;
    private String linkedID;
    private String vaspID;
    private String vasID;

    DeliverRequest(MimeMultipart content) {
        this.content = content;
    }

    String getName() {
        return "DeliverReq";
    }

    void readElements(Element body) throws APIException {
        Object[] address = Soap.address(Soap.child(body, "Sender"));
        if (address != null) {
            senderAddressType = (AddressType) address[0];
            sender = (String) address[1];
        }
        recipients = Soap.recipients(Soap.child(body, "Recipients"));
        subject = Soap.text(body, "Subject");
        timeStamp = Soap.date(body, "TimeStamp");
        priority = SubmitRequest.Priority.forName(Soap.text(body, "Priority"));
        linkedID = Soap.text(body, "LinkedID");
        vaspID = Soap.text(body, "VASPID");
        vasID = Soap.text(body, "VASID");
    }

    public String getSender() {
        return sender;
    }

    public AddressType getSenderAddressType() {
        return senderAddressType;
    }

    /** The recipients, a Vector of Recipient. */
    public Vector getRecipients() {
        return recipients;
    }

    public String getSubject() {
        return subject;
    }

    public Calendar getTimeStamp() {
        return timeStamp;
    }

    /** The priority, or null when the request gives none. */
    public SubmitRequest.Priority getPriority() {
        return priority;
    }

    public String getLinkedID() {
        return linkedID;
    }

    public String getVaspID() {
        return vaspID;
    }

    public String getVasID() {
        return vasID;
    }

    /** The multimedia content, or null. */
    public MimeMultipart getContent() {
        return content;
    }
}
