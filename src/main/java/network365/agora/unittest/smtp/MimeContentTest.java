/*
 * Converts Agora messages into JavaMail MIME content through MimeContent.processMessageContent,
 * covering plain text, binary, two-level multipart, and a message that carries both text and
 * binary content. The first three tests only require that building and converting finish without
 * an exception, since the returned message is never inspected. The last test also asserts that the
 * result is text/plain with the text value as its content. Each test builds a MimeMessage from the
 * default JavaMail session with From and To set. The first three derive the address from the local
 * user and host name, so they need host name lookup to succeed.
 */
package network365.agora.unittest.smtp;

import java.net.InetAddress;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.extensions.smtp.SMTPProp;
import network365.agora.connector.smtp.MimeContent;
import network365.agora.message.MessageImpl;

/**
 * Tests conversion of Agora message content to Java Mail MIME content.
 *
 */
public class MimeContentTest extends TestCase
{
	/**
	 * A new instance is created before each test and cleared after it, so no conversion state
	 * carries over between tests.
	 */
	private MimeContent mimeContent;

	/**
	 * Test constructor
	 * 
	 * @param name the name of the test
	 */
	public MimeContentTest(String name)
	{
		super(name);
	}

	public static void main(String[] args)
	{
		TestRunner.run(new TestSuite(MimeContentTest.class));
	}

	protected void setUp()
	{
		mimeContent = new MimeContent(null);
	}

	protected void tearDown()
	{
		mimeContent = null;
	}

	/**
	 * Test plain text conversion.
	 */
	public void testTextContent()
	{
		try
		{
			// Prepare an Agora message
			Message message = new MessageImpl();
			message.setString(Prop.TEXT_CONTENT, "TEST TEST TEST");
			message.setString(Prop.CONTENT_TYPE, "text/plain");
			message.setString(Prop.SUBJECT, "Test text content");
			
			// Prepare the MIME message
			Session session = Session.getDefaultInstance(System.getProperties());
			MimeMessage mimeMsg = new MimeMessage(session);
			// The address is built from the user name and the local host name, for example user
			// "tester" on host "host1" gives "tester@host1". A failed host lookup throws and
			// becomes a test failure.
			String email = System.getProperty("user.name")
				+ "@" + InetAddress.getLocalHost().getHostName();
			InternetAddress emailAddress = new InternetAddress(email);
			mimeMsg.setFrom(emailAddress);
			mimeMsg.addRecipient(javax.mail.Message.RecipientType.TO, emailAddress);

			// Process the text content
			mimeMsg = (MimeMessage) mimeContent.processMessageContent(
				mimeMsg, message, null, session);
		}
		catch (Exception ex)
		{
			// Any exception, whether from preparing the messages or from the conversion, fails the
			// test. Because the converted message is not examined, passing only means the
			// conversion completed.
			fail("Exception occurred: " + ex.toString());
		}
	}

	/**
	 * Test binary content conversion.
	 */
	public void testBinaryContent()
	{
		try
		{
			// Prepare an Agora message
			Message message = new MessageImpl();
			// getBytes uses the platform default charset, and because this text is plain ASCII it
			// yields the same bytes on common platforms.
			message.setBytes(Prop.BINARY_CONTENT, 
				new String("Testing binary content").getBytes());
			// The binary test sets its content type under SMTPProp.CONTENT_TYPE, while the text
			// test uses Prop.CONTENT_TYPE.
			message.setString(SMTPProp.CONTENT_TYPE, "application/octet-stream");
			message.setString(Prop.SUBJECT, "Test binary content");
			
			// Prepare the MIME message
			Session session = Session.getDefaultInstance(System.getProperties());
			MimeMessage mimeMsg = new MimeMessage(session);
			String email = System.getProperty("user.name")
				+ "@" + InetAddress.getLocalHost().getHostName();
			InternetAddress emailAddress = new InternetAddress(email);
			mimeMsg.setFrom(emailAddress);
			mimeMsg.addRecipient(javax.mail.Message.RecipientType.TO, emailAddress);

			// Process the binary content
			mimeMsg = (MimeMessage) mimeContent.processMessageContent(
				mimeMsg, message, null, session);
		}
		catch (Exception ex)
		{
			fail("Exception occurred: " + ex.toString());
		}
	}

	/**
	 * Test multipart content.
	 */
	public void testMultipartContent()
	{
		try
		{
			// Construct a multipart Agora message
			Message message = new MessageImpl();

			// The structure has two levels: the top message holds part1a, which is text, and
			// part1b, which is itself multipart and holds the binary part2a.
			Message part2a = new MessageImpl();
			part2a.setBytes(Prop.BINARY_CONTENT, 
				new String("Testing multipart content").getBytes());
			part2a.setString(SMTPProp.CONTENT_TYPE, "application/octet-stream");

			Message[] partsLevel2 = { part2a };

			Message part1a = new MessageImpl();
			part1a.setString(Prop.TEXT_CONTENT, "text text text text");
			part1a.setString(Prop.CONTENT_TYPE, "text/plain");

			Message part1b = new MessageImpl();
			// Setting MULTIPART_CONTENT on part1b nests a multipart inside the top-level
			// multipart.
			part1b.setPropertySetArray(Prop.MULTIPART_CONTENT, partsLevel2);
			part1b.setString(SMTPProp.CONTENT_TYPE, "multipart/mixed");

			Message[] partsLevel1 = { part1a, part1b };

			message.setPropertySetArray(Prop.MULTIPART_CONTENT, partsLevel1);
			message.setString(SMTPProp.CONTENT_TYPE, "multipart/mixed");
			message.setString(Prop.SUBJECT, "multipart content");
			
			// Prepare the MIME message
			Session session = Session.getDefaultInstance(System.getProperties());
			MimeMessage mimeMsg = new MimeMessage(session);
			String email = System.getProperty("user.name")
				+ "@" + InetAddress.getLocalHost().getHostName();
			InternetAddress emailAddress = new InternetAddress(email);
			mimeMsg.setFrom(emailAddress);
			mimeMsg.addRecipient(javax.mail.Message.RecipientType.TO, emailAddress);

			// Process the multipart content
			mimeMsg = (MimeMessage) mimeContent.processMessageContent(
				mimeMsg, message, null, session);
		}
		catch (Exception ex)
		{
			fail("Exception occurred: " + ex.toString());
		}
	}

	public void testInvalidContent()
	{
		// These are declared outside the try blocks so the later blocks can use them. If
		// preparation fails, fail throws first, so those blocks never run with nulls.
		Session session = null;
		MimeMessage mimeMsg = null;

		// Prepare an Agora message
        Message message = MessageFactory.createMessage();

        try {
		    message.setString(Prop.TEXT_CONTENT, "TEXT_CONTENT");
		    // Text and binary content are both set, with a text/plain type, and the assertions
		    // below expect the text content to be the one converted.
		    message.setBytes(Prop.BINARY_CONTENT, new String("BINARY_CONTENT").getBytes());
		    message.setString(Prop.CONTENT_TYPE, "text/plain");
		    message.setString(Prop.SUBJECT, "Test text content");

            // Prepare the MIME message
            session = Session.getDefaultInstance(System.getProperties());
            mimeMsg = new MimeMessage(session);

            // Fixed addresses are used here instead of the local host lookup, so this test does
            // not depend on host name resolution.
            InternetAddress from = new InternetAddress("tester@mailhost.example");
            InternetAddress to = new InternetAddress("tester@mailhost.example");
            mimeMsg.setFrom(from);
            mimeMsg.addRecipient(javax.mail.Message.RecipientType.TO, to);
        } catch (Exception e) {
            fail("Unexpected exception preparing message: " + e.toString());
        }

        // Process the text content
        try {
            mimeMsg = (MimeMessage) mimeContent.processMessageContent(mimeMsg, message, null, session);
        } catch (Exception e) {
            fail("Unexpected exception processing message content: " + e.toString());
        }

		try {
		    // Verify that the MIME message has text content
		    assertEquals("Expected MIME msg to have text content", "text/plain", mimeMsg.getContentType());
		    Object o = mimeMsg.getContent();
		    // JavaMail returns a String from getContent for text/plain parts, which is why a
		    // non-String result means the content was not converted as text.
		    assertTrue("Content isn't a string", o instanceof String);
		    String s = (String) o;
		    assertEquals("Expected text content", "TEXT_CONTENT", s);
		} catch (Exception e) {
			fail("Unexpected exception verifying converted msg: " + e.toString());
		}
	}
}
