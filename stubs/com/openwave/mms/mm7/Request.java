// Stand-in for the MM7 SDK (no registry serves it): only the members Agora calls.
package com.openwave.mms.mm7;

import org.w3c.dom.Element;

/**
 * An MM7 request: SubmitReq from a VASP, or DeliverReq, DeliveryReportReq and ReadReplyReq from
 * the MMS relay/server.
 */
public abstract class Request {

    private String transactionID;
    private String mm7Version = "5.3.0";

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getMM7Version() {
        return mm7Version;
    }

    public void setMM7Version(String mm7Version) {
        this.mm7Version = mm7Version;
    }

    /** The SOAP body element name, such as SubmitReq. */
    abstract String getName();

    /** Reads the elements of the SOAP body element. */
    abstract void readElements(Element body) throws APIException;

    /** The matching response (e.g. DeliverRsp), with this request's transaction ID. */
    public Response createResponse(ErrorCode code, String text) {
        Response rsp = newResponse();
        rsp.setTransactionID(transactionID);
        rsp.setStatus(code, text);
        return rsp;
    }

    Response newResponse() {
        return new Response(getName().substring(0, getName().length() - 3) + "Rsp");
    }

    /**
     * Reads a request from an HTTP body and its Content-Type.
     *
     * @throws APIException if it is no MM7 request known here, or has no TransactionID.
     */
    public static Request parse(String contentType, byte[] body) throws APIException {
        Soap.Parsed parsed = Soap.parse(contentType, body);
        String name = parsed.body.getLocalName();
        Request req;
        if ("SubmitReq".equals(name))
            req = new SubmitRequest();
        else if ("DeliverReq".equals(name))
            req = new DeliverRequest(parsed.content);
        else if ("DeliveryReportReq".equals(name))
            req = new DeliveryReportRequest();
        else if ("ReadReplyReq".equals(name))
            req = new ReadReplyRequest();
        else
            throw new APIException("Unsupported MM7 request " + name);

        if (parsed.transactionID == null || parsed.transactionID.length() == 0)
            throw new APIException(name + " without TransactionID");
        req.transactionID = parsed.transactionID;
        req.mm7Version = Soap.text(parsed.body, "MM7Version");
        req.readElements(parsed.body);
        return req;
    }
}
