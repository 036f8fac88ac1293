// Stand-in for the MM7 SDK (no registry serves it): only the members Agora calls.
package com.openwave.mms.mm7;

import org.w3c.dom.Element;

/**
 * A SOAP fault whose detail holds an MM7 error response (VASPErrorRsp when written here; any
 * *ErrorRsp is read).
 */
public class FaultResponse extends Response {

    private String faultCode;
    private String faultString;

    /**
     * @param faultCode    The SOAP fault code, such as env:Client or env:Server.
     * @param faultString  The SOAP fault string.
     * @param statusText   The MM7 status text.
     * @param errorCode    The MM7 status code.
     */
    public FaultResponse(String faultCode, String faultString, String statusText,
                         ErrorCode errorCode)
    {
        super("Fault");
        this.faultCode = faultCode;
        this.faultString = faultString;
        setStatus(errorCode, statusText);
    }

    FaultResponse() {
        super("Fault");
    }

    public String getFaultString() {
        return faultString;
    }

    String toXml() {
        StringBuffer xml = new StringBuffer(512);
        xml.append("<env:Fault>");
        Soap.add(xml, "faultcode", faultCode);
        Soap.add(xml, "faultstring", faultString);
        xml.append("<detail><VASPErrorRsp xmlns=\"").append(Soap.MM7_NS).append("\">");
        Soap.add(xml, "MM7Version", "5.3.0");
        Soap.addStatus(xml, getStatusCode(), getStatusText());
        xml.append("</VASPErrorRsp></detail></env:Fault>");
        return xml.toString();
    }

    void readElements(Element body) throws APIException {
        super.readElements(body);
        faultString = Soap.text(body, "faultstring");
    }

    String statusLine() {
        return "HTTP/1.1 500 Internal Server Error";
    }
}
