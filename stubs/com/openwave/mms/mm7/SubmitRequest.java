// Stand-in for the MM7 SDK (no registry serves it): only the members Agora calls.
package com.openwave.mms.mm7;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.mail.internet.MimeMultipart;

import org.w3c.dom.Element;

/**
 * SubmitReq: a VASP's multimedia message for the MMS relay/server.
 */
public class SubmitRequest extends Request {

    /** MM7 Priority. */
    public static final class Priority {

        public static final Priority LOW = new Priority("Low", 0);
        public static final Priority HIGH = new Priority("High", 1);
        public static final Priority NORMAL = new Priority("Normal", 2);

        private final String name;
        private final int value;

        private Priority(String name, int value) {
            this.name = name;
            this.value = value;
        }

        /** 0 Low, 1 High, 2 Normal. */
        public int getValue() {
            return value;
        }

        static Priority forName(String name) {
            if (LOW.name.equals(name))
                return LOW;
            if (HIGH.name.equals(name))
                return HIGH;
            if (NORMAL.name.equals(name))
                return NORMAL;
            return null;
        }

        public String toString() {
            return name;
        }
    }

    /** MM7 ChargedParty. */
    public static final class ChargedParty {

        public static final ChargedParty SENDER = new ChargedParty("Sender");
        public static final ChargedParty RECIPIENT = new ChargedParty("Recipient");
        public static final ChargedParty BOTH = new ChargedParty("Both");
        public static final ChargedParty NEITHER = new ChargedParty("Neither");
        public static final ChargedParty THIRD_PARTY = new ChargedParty("ThirdParty");

        private final String name;

        private ChargedParty(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    /** MM7 MessageClass. */
    public static final class MessageClass {

        public static final MessageClass PERSONAL = new MessageClass("Personal");
        public static final MessageClass INFORMATIONAL = new MessageClass("Informational");
        public static final MessageClass ADVERTISEMENT = new MessageClass("Advertisement");
        public static final MessageClass AUTO = new MessageClass("Auto");

        private final String name;

        private MessageClass(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    private String vaspID;
    private String vasID;
    private String senderAddress;
    private AddressType senderAddressType;
    private Vector recipients = new Vector();
    private String serviceCode;
    private String linkedID;
    private MessageClass messageClass;
    private Calendar earliestDeliveryTime;
    private int replyChargingSize;
    private boolean readReply;
    private Priority priority;
    private String subject;
    private ChargedParty chargedParty;
    private boolean distributionIndicator;
    private MimeMultipart content;

    public SubmitRequest() { }

    String getName() {
        return "SubmitReq";
    }

    public void setVaspID(String vaspID) {
        this.vaspID = vaspID;
    }

    public void setVasID(String vasID) {
        this.vasID = vasID;
    }

    public void setSenderAddress(String address, AddressType type) {
        senderAddress = address;
        senderAddressType = type;
    }

    public void addRecipient(Recipient.Type type, AddressType addressType, String address)
        throws APIException
    {
        recipients.add(new Recipient(type, addressType, address));
    }

    /** Replaces the recipients by a Vector of Recipient. */
    public void setRecipients(Vector recipients) {
        this.recipients = new Vector(recipients);
    }

    public Vector getRecipients() {
        return recipients;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setLinkedID(String linkedID) {
        this.linkedID = linkedID;
    }

    public void setMessageClass(MessageClass messageClass) {
        this.messageClass = messageClass;
    }

    public void setEarliestDeliveryTime(Calendar time) {
        earliestDeliveryTime = time;
    }

    /** A size above 0 asks for reply charging up to that many bytes. */
    public void setReplyCharging(int size) {
        replyChargingSize = size;
    }

    public void setReadReply(boolean readReply) {
        this.readReply = readReply;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setChargedParty(ChargedParty chargedParty) {
        this.chargedParty = chargedParty;
    }

    public void setDistributionIndicator(boolean distributionIndicator) {
        this.distributionIndicator = distributionIndicator;
    }

    public void setContent(MimeMultipart content) {
        this.content = content;
    }

    Response newResponse() {
        return new SubmitResponse();
    }

    /** Writes the request's HTTP body; returns its Content-Type. */
    String encode(ByteArrayOutputStream out) throws APIException {
        StringBuffer xml = new StringBuffer(1024);
        xml.append("<SubmitReq xmlns=\"").append(Soap.MM7_NS).append("\">");
        Soap.add(xml, "MM7Version", getMM7Version());
        xml.append("<SenderIdentification>");
        Soap.add(xml, "VASPID", vaspID);
        Soap.add(xml, "VASID", vasID);
        Soap.addAddress(xml, "SenderAddress", senderAddressType, senderAddress);
        xml.append("</SenderIdentification><Recipients>");
        for (int i = 0; i < recipients.size(); i++) {
            Recipient r = (Recipient) recipients.get(i);
            Soap.addAddress(xml, r.getType().getElement(), r.getAddressType(), r.getAddress());
        }
        xml.append("</Recipients>");
        Soap.add(xml, "ServiceCode", serviceCode);
        Soap.add(xml, "LinkedID", linkedID);
        Soap.add(xml, "MessageClass", messageClass);
        Soap.add(xml, "TimeStamp", Calendar.getInstance());
        if (replyChargingSize > 0)
            xml.append("<ReplyCharging replyChargingSize=\"" + replyChargingSize + "\"/>");
        Soap.add(xml, "EarliestDeliveryTime", earliestDeliveryTime);
        Soap.add(xml, "ReadReply", String.valueOf(readReply));
        Soap.add(xml, "Priority", priority);
        Soap.add(xml, "Subject", subject);
        Soap.add(xml, "ChargedParty", chargedParty);
        Soap.add(xml, "DistributionIndicator", String.valueOf(distributionIndicator));
        if (content != null)
            xml.append("<Content href=\"").append(Soap.contentHref()).append("\"/>");
        xml.append("</SubmitReq>");
        return Soap.encode(getTransactionID(), xml.toString(), content, out);
    }

    void readElements(Element body) throws APIException {
        recipients = Soap.recipients(Soap.child(body, "Recipients"));
    }
}
