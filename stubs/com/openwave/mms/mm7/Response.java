// Stand-in for the MM7 SDK (no registry serves it): only the members Agora calls.
package com.openwave.mms.mm7;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.w3c.dom.Element;

/**
 * An MM7 response: a *Rsp element with its Status, or a SOAP fault (FaultResponse).
 */
public class Response {

    private final String name;
    private String transactionID;
    private String mm7Version = "5.3.0";
    private ErrorCode statusCode = ErrorCode.SUCCESS;
    private String statusText;

    Response(String name) {
        this.name = name;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public ErrorCode getStatusCode() {
        return statusCode;
    }

    public String getStatusText() {
        return statusText;
    }

    void setStatus(ErrorCode code, String text) {
        statusCode = code;
        statusText = text;
    }

    /** The SOAP body content. */
    String toXml() {
        StringBuffer xml = new StringBuffer(256);
        xml.append('<').append(name).append(" xmlns=\"").append(Soap.MM7_NS).append("\">");
        Soap.add(xml, "MM7Version", mm7Version);
        Soap.addStatus(xml, statusCode, statusText);
        writeElements(xml);
        xml.append("</").append(name).append('>');
        return xml.toString();
    }

    /** Elements after the Status. */
    void writeElements(StringBuffer xml) { }

    void readElements(Element body) throws APIException {
        mm7Version = Soap.text(body, "MM7Version");
        ErrorCode code = Soap.status(body);
        setStatus(code == null ? ErrorCode.GENERAL_SERVICE_ERROR : code,
                  Soap.text(body, "StatusText"));
    }

    /** The HTTP status line: a fault is 500, anything else 200. */
    String statusLine() {
        return "HTTP/1.1 200 OK";
    }

    /** Writes the response as a whole HTTP response, after which the connection closes. */
    public void writeTo(OutputStream os) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream(512);
        String type;
        try {
            type = Soap.encode(transactionID, toXml(), null, body);
        }
        catch (APIException e) {
            throw new IOException(e.getMessage());
        }
        StringBuffer head = new StringBuffer(128);
        head.append(statusLine()).append("\r\n");
        head.append("Content-Type: ").append(type).append("\r\n");
        head.append("Content-Length: ").append(body.size()).append("\r\n");
        head.append("Connection: close\r\n\r\n");
        os.write(head.toString().getBytes("US-ASCII"));
        body.writeTo(os);
        os.flush();
    }

    /** Reads a response from an HTTP body and its Content-Type. */
    static Response parse(String contentType, byte[] body) throws APIException {
        Soap.Parsed parsed = Soap.parse(contentType, body);
        String name = parsed.body.getLocalName();
        Response rsp;
        if ("Fault".equals(name))
            rsp = new FaultResponse();
        else if ("SubmitRsp".equals(name))
            rsp = new SubmitResponse();
        else if (name.endsWith("Rsp"))
            rsp = new Response(name);
        else
            throw new APIException("Not an MM7 response: " + name);
        rsp.transactionID = parsed.transactionID;
        rsp.readElements(parsed.body);
        return rsp;
    }
}
