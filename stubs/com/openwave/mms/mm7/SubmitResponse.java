// Stand-in for the MM7 SDK (no registry serves it): only the members Agora calls.
package com.openwave.mms.mm7;

import org.w3c.dom.Element;

/**
 * SubmitRsp: the status of a submission and the message ID the MMS relay/server gave it.
 */
public class SubmitResponse extends Response {

    private String messageID;

    SubmitResponse() {
        super("SubmitRsp");
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    void writeElements(StringBuffer xml) {
        Soap.add(xml, "MessageID", messageID);
    }

    void readElements(Element body) throws APIException {
        super.readElements(body);
        messageID = Soap.text(body, "MessageID");
    }
}
