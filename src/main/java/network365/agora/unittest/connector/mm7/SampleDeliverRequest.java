package network365.agora.unittest.connector.mm7;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import network365.agora.utils.Base64;

/**
 * Builds an MM7 deliver request, the SOAP part from content/DeliverReq.xml and a content part
 * holding the text "Test Part" and content/relax.gif marked as DRM content, and writes it as a
 * raw multipart/related HTTP POST with Basic credentials. The socket is left open.
 */
public class SampleDeliverRequest {

	private MimeMessage msg = new MimeMessage(Session.getDefaultInstance(new Properties()));

	SampleDeliverRequest() {
	}

	protected void setUpContent() throws IOException, MessagingException {
		File soapFile = new File("content/DeliverReq.xml");
		FileInputStream fin = new FileInputStream(soapFile);
		byte[] data = new byte[fin.available()];
		fin.read(data);
		fin.close();
		MimeBodyPart soap = new MimeBodyPart();
		soap.setContent(new String(data), "text/xml");
		soap.setContentID("<deliver-soap>");

		MimeBodyPart text = new MimeBodyPart();
		text.setText("Test Part");
		MimeBodyPart image = new MimeBodyPart();
		image.setDataHandler(new DataHandler(new FileDataSource("content/relax.gif")));
		image.setFileName("relax.gif");
		image.setHeader("X-Drm-Content", "Drm content");
		MimeMultipart parts = new MimeMultipart();
		parts.addBodyPart(text);
		parts.addBodyPart(image);

		// The Content-ID matches the href of the Content element in the SOAP part.
		MimeBodyPart content = new MimeBodyPart();
		content.setContent(parts);
		content.setContentID("<deliver-content>");

		MimeMultipart related = new MimeMultipart("related");
		related.addBodyPart(soap);
		related.addBodyPart(content);
		msg.setContent(related);
		msg.saveChanges();
	}

	protected void writeTo(OutputStream os) throws Exception {

		String contentType = MimeUtility.unfold(msg.getHeader("content-type", ";"))
			+ "; type=\"text/xml\"; start=\"<deliver-soap>\"";

		// With no MIME headers left, the serialised form starts with the blank CRLF line that ends
		// the HTTP headers written below.
		for (Enumeration e = msg.getAllHeaders(); e.hasMoreElements();) {
			Header hd = (Header) e.nextElement();
			msg.removeHeader(hd.getName());
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
		msg.writeTo(baos);
		os.write("POST localhost:8080 HTTP/1.0\r\n".getBytes());
		os.write("SOAPAction: \"\"\r\n".getBytes());
		os.write(("Content-Length: " + (baos.size() - 2) + "\r\n").getBytes());
		os.write(("Content-Type: " + contentType + "\r\n").getBytes());
		os.write(("Authorization: Basic " + Base64.encodeString("mmscuser:mmscpass") + "\r\n").getBytes());
		baos.writeTo(os);
		os.flush();
	}
}
