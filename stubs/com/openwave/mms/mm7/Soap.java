// Stand-in for the MM7 SDK (no registry serves it): only the members Agora calls.
package com.openwave.mms.mm7;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.openwave.mms.mm7.util.Utils;

/**
 * The MM7 SOAP codec: a SOAP 1.1 envelope with the TransactionID in its header, alone as text/xml
 * or, when there is multimedia content, as the start part of a multipart/related body whose
 * second part is the content. Elements are read by local name, whatever their namespace.
 */
final class Soap {

    static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String MM7_NS
        = "http://www.3gpp.org/ftp/Specs/archive/23_series/23.140/schema/REL-5-MM7-1-0";

    private static final String SOAP_ID = "<mm7-soap>";
    private static final String CONTENT_ID = "mm7-content";

    /** A parsed envelope. */
    static final class Parsed {
        String transactionID;
        /** The first element in the SOAP body. */
        Element body;
        MimeMultipart content;
    }

    private Soap() { }

    /** The href of the Content element, for requests that carry content. */
    static String contentHref() {
        return "cid:" + CONTENT_ID;
    }

    /**
     * Writes the envelope around the body XML, with the content if any, and returns the HTTP
     * Content-Type of what it wrote.
     */
    static String encode(String transactionID, String bodyXml, MimeMultipart content,
                         ByteArrayOutputStream out)
        throws APIException
    {
        StringBuffer xml = new StringBuffer(1024);
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        xml.append("<env:Envelope xmlns:env=\"").append(ENV_NS).append("\">");
        if (transactionID != null) {
            xml.append("<env:Header><mm7:TransactionID xmlns:mm7=\"").append(MM7_NS);
            xml.append("\" env:mustUnderstand=\"1\">").append(escape(transactionID));
            xml.append("</mm7:TransactionID></env:Header>");
        }
        xml.append("<env:Body>").append(bodyXml).append("</env:Body></env:Envelope>\r\n");

        try {
            byte[] envelope = xml.toString().getBytes("UTF-8");
            if (content == null) {
                out.write(envelope);
                return "text/xml; charset=\"utf-8\"";
            }

            MimeBodyPart soapPart = new MimeBodyPart();
            soapPart.setDataHandler(new javax.activation.DataHandler(
                new ByteArrayDataSource(envelope, "text/xml; charset=\"utf-8\"")));
            soapPart.setContentID(SOAP_ID);
            MimeBodyPart contentPart = new MimeBodyPart();
            contentPart.setContent(content);
            contentPart.setContentID("<" + CONTENT_ID + ">");

            MimeMultipart related = new MimeMultipart("related");
            related.addBodyPart(soapPart);
            related.addBodyPart(contentPart);

            // A message around the parts lets JavaMail set every part's headers.
            MimeMessage holder = new MimeMessage(Session.getInstance(new Properties()));
            holder.setContent(related);
            holder.saveChanges();
            String type = MimeUtility.unfold(holder.getHeader("Content-Type", null));

            // The body is what follows the message headers.
            byte[] all = toBytes(holder);
            int start = new String(all, "ISO-8859-1").indexOf("\r\n\r\n") + 4;
            out.write(all, start, all.length - start);
            return type + "; type=\"text/xml\"; start=\"" + SOAP_ID + "\"";
        }
        catch (MessagingException e) {
            throw new APIException("Cannot encode the MM7 message: " + e.getMessage(), e);
        }
        catch (IOException e) {
            throw new APIException("Cannot encode the MM7 message: " + e.getMessage(), e);
        }
    }

    /** Reads an envelope, alone or in a multipart/related body. */
    static Parsed parse(String contentType, byte[] bytes) throws APIException {
        Parsed parsed = new Parsed();
        try {
            byte[] xml = bytes;
            MimeMultipart related = null;
            BodyPart soapPart = null;
            if (contentType != null
                && new ContentType(contentType).match("multipart/related"))
            {
                related = new MimeMultipart(new ByteArrayDataSource(bytes, contentType));
                String start = new ContentType(contentType).getParameter("start");
                soapPart = related.getBodyPart(0);
                for (int i = 0; start != null && i < related.getCount(); i++) {
                    MimeBodyPart part = (MimeBodyPart) related.getBodyPart(i);
                    if (start.equals(part.getContentID()))
                        soapPart = part;
                }
                xml = readAll(soapPart.getInputStream());
            }

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new ByteArrayInputStream(xml));

            Element header = child(doc.getDocumentElement(), "Header");
            if (header != null)
                parsed.transactionID = text(header, "TransactionID");
            Element body = child(doc.getDocumentElement(), "Body");
            if (body != null)
                parsed.body = firstElement(body);
            if (parsed.body == null)
                throw new APIException("No MM7 message in the SOAP body");

            Element ref = child(parsed.body, "Content");
            if (related != null && ref != null)
                parsed.content = content(related, soapPart, ref.getAttribute("href"));
            return parsed;
        }
        catch (APIException e) {
            throw e;
        }
        catch (Exception e) {
            throw new APIException("Cannot parse the MM7 message: " + e, e);
        }
    }

    /** The part the href names (or else the first part that is not the SOAP part), as a multipart. */
    private static MimeMultipart content(MimeMultipart related, BodyPart soapPart, String href)
        throws MessagingException, IOException
    {
        String cid = href.startsWith("cid:") ? "<" + href.substring(4) + ">" : null;
        BodyPart found = null;
        for (int i = 0; i < related.getCount(); i++) {
            MimeBodyPart part = (MimeBodyPart) related.getBodyPart(i);
            if (part == soapPart)
                continue;
            if (found == null || (cid != null && cid.equals(part.getContentID())))
                found = part;
        }
        if (found == null)
            return null;
        Object value = found.getContent();
        if (value instanceof MimeMultipart)
            return (MimeMultipart) value;
        MimeMultipart single = new MimeMultipart("mixed");
        single.addBodyPart(found);
        return single;
    }

    private static byte[] toBytes(MimeMessage msg) throws IOException, MessagingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
        msg.writeTo(out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ reading

    static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element)
                return (Element) n;
        }
        return null;
    }

    /** The first element below the parent with this local name, at any depth. */
    static Element child(Element parent, String localName) {
        NodeList list = parent.getElementsByTagNameNS("*", localName);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    /** The trimmed text of child(parent, localName), or null. */
    static String text(Element parent, String localName) {
        Element e = child(parent, localName);
        return e == null ? null : e.getTextContent().trim();
    }

    static Calendar date(Element parent, String localName) throws APIException {
        String value = text(parent, localName);
        if (value == null)
            return null;
        try {
            return Utils.convertDateFromISO8601(value);
        }
        catch (IllegalArgumentException e) {
            throw new APIException(e.getMessage());
        }
    }

    static boolean bool(Element parent, String localName) {
        String value = text(parent, localName);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /** The StatusCode below the parent, or null. */
    static ErrorCode status(Element parent) throws APIException {
        String value = text(parent, "StatusCode");
        if (value == null)
            return null;
        try {
            return ErrorCode.valueOf(Integer.parseInt(value));
        }
        catch (NumberFormatException e) {
            throw new APIException("Bad StatusCode " + value);
        }
    }

    /**
     * The address an element holds as its Number, RFC2822Address or ShortCode child, as
     * {AddressType, String}; or null.
     */
    static Object[] address(Element holder) {
        if (holder == null)
            return null;
        for (Node n = holder.getFirstChild(); n != null; n = n.getNextSibling()) {
            AddressType type = AddressType.forElement(n.getLocalName());
            if (type != null)
                return new Object[] {type, n.getTextContent().trim()};
        }
        return null;
    }

    /** The recipients of a Recipients element (To, Cc and Bcc lists), in order. */
    static Vector recipients(Element holder) throws APIException {
        Vector result = new Vector();
        if (holder == null)
            return result;
        for (Node list = holder.getFirstChild(); list != null; list = list.getNextSibling()) {
            Recipient.Type type = Recipient.Type.forElement(list.getLocalName());
            for (Node n = list.getFirstChild(); type != null && n != null; n = n.getNextSibling()) {
                AddressType addressType = AddressType.forElement(n.getLocalName());
                if (addressType != null)
                    result.add(new Recipient(type, addressType, n.getTextContent().trim()));
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ writing

    /** Appends an element, unless the value is null. */
    static void add(StringBuffer xml, String name, Object value) {
        if (value == null)
            return;
        String text = (value instanceof Calendar)
            ? Utils.convertDateToISO8601((Calendar) value) : value.toString();
        xml.append('<').append(name).append('>').append(escape(text));
        xml.append("</").append(name).append('>');
    }

    /** Appends an element holding one address, unless the address is null. */
    static void addAddress(StringBuffer xml, String name, AddressType type, String address) {
        if (address == null)
            return;
        xml.append('<').append(name).append('>');
        add(xml, (type == null ? AddressType.NUMBER : type).getElement(), address);
        xml.append("</").append(name).append('>');
    }

    static void addStatus(StringBuffer xml, ErrorCode code, String text) {
        xml.append("<Status>");
        add(xml, "StatusCode", Integer.toString(code.getCode()));
        add(xml, "StatusText", text == null ? code.getText() : text);
        xml.append("</Status>");
    }

    static String escape(String text) {
        StringBuffer buf = new StringBuffer(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '&': buf.append("&amp;"); break;
                case '"': buf.append("&quot;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }
}
