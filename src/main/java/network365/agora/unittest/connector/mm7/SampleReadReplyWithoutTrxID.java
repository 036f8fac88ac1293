/*
 * Builds an MM7 read-reply SOAP request from content/ReadReplyRequestWithoutTrxID.xml and writes
 * it to a stream as a raw HTTP/1.0 POST with Basic authorization for mmscuser:mmscpass. It differs
 * from SampleReadReplyRequest only in the file it reads. setUpRequest must run before writeTo to
 * create the text/xml MimeMessage and its content-type header. writeTo copies that header, strips
 * the MIME headers, writes its own HTTP headers and the buffered body, then closes the stream.
 */
package network365.agora.unittest.connector.mm7;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import network365.agora.utils.Base64;

public class SampleReadReplyWithoutTrxID {

	private MimeMessage msg = new MimeMessage(Session.getDefaultInstance(new Properties()));
	/**
	 * Raw file bytes, turned into text with the platform default charset.
	 */
	byte[] data;

	SampleReadReplyWithoutTrxID() {
	}
	protected void setUpRequest() throws IOException, MessagingException {
        File soapFile = new File("content/ReadReplyRequestWithoutTrxID.xml");
        FileInputStream fin = new FileInputStream(soapFile);
        try {
            data = new byte[fin.available()];
            fin.read(data);
        } finally {
            fin.close();
        }
        String soapText = new String(data);
		msg.setContent(soapText, "text/xml");
		msg.saveChanges();

	}

	protected void writeTo(OutputStream os) throws Exception {

		// Taken before the header loop removes it; several values would be joined with ";".
		String contentType = msg.getHeader("content-type", ";");


		for (Enumeration e = msg.getAllHeaders(); e.hasMoreElements();) {
			Header hd = (Header) e.nextElement();
			msg.removeHeader(hd.getName());
		}

		// The headerless message serializes as a CRLF followed by the body, so size()-2 is the
		// body length, and that CRLF ends the HTTP headers.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
		msg.writeTo(baos);
		os.write("POST localhost:8080 HTTP/1.0\r\n".getBytes());

		os.write("SOAPAction: \"\"\r\n".getBytes());

		os.write( new StringBuffer().append("Content-Length: ").append(baos.size()-2).append("\r\n").toString().getBytes());

		os.write( new StringBuffer().append("Content-Type: ").append(contentType).append("\r\n").toString().getBytes());

        String val = "Basic "+Base64.encodeString("mmscuser:mmscpass");

        os.write( new StringBuffer().append("Authorization: ").append(val).append("\r\n").toString().getBytes());

		// Sends exactly the measured bytes, so the body agrees with Content-Length.
		baos.writeTo(os);
		os.flush();
		os.close();
	}

}
