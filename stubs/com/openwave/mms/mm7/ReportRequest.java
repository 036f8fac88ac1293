// Stand-in for the MM7 SDK (no registry serves it): only the members Agora calls.
package com.openwave.mms.mm7;

import java.util.Calendar;

import org.w3c.dom.Element;

/**
 * What DeliveryReportReq and ReadReplyReq share: the message they report on, its sender and
 * recipient, a date and an MMStatus.
 */
abstract class ReportRequest extends Request {

    private String messageID;
    private String sender;
    private AddressType senderAddressType;
    private Recipient recipient;
    private String mmStatus;
    private String statusText;
    private String vaspID;
    private String vasID;
    Calendar date;

    /** The name of the date element. */
    abstract String getDateElement();

    void readElements(Element body) throws APIException {
        messageID = Soap.text(body, "MessageID");
        Object[] address = Soap.address(Soap.child(body, "Sender"));
        if (address != null) {
            senderAddressType = (AddressType) address[0];
            sender = (String) address[1];
        }
        address = Soap.address(Soap.child(body, "Recipient"));
        if (address != null)
            recipient = new Recipient(Recipient.Type.TO, (AddressType) address[0],
                                      (String) address[1]);
        date = Soap.date(body, getDateElement());
        mmStatus = Soap.text(body, "MMStatus");
        statusText = Soap.text(body, "StatusText");
        vaspID = Soap.text(body, "VASPID");
        vasID = Soap.text(body, "VASID");
    }

    public String getMessageID() {
        return messageID;
    }

    public String getSender() {
        return sender;
    }

    public AddressType getSenderAddressType() {
        return senderAddressType;
    }

    public Recipient getRecipient() {
        return recipient;
    }

    public String getMMStatus() {
        return mmStatus;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getVaspID() {
        return vaspID;
    }

    public String getVasID() {
        return vasID;
    }
}
