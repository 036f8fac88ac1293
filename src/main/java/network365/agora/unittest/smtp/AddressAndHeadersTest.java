/*
 * Builds a JavaMail MimeMessage whose From, To and Reply-To each hold the same two addresses, plus
 * Subject, Sender and Message-ID headers, and then copies it into an Agora message with
 * AddressWriter followed by HeadersWriter. The test asserts that FROM ends up with exactly one
 * entry, whose address equals the Sender header and not either From address. It also asserts that
 * the subject is present after the header writer runs. Fresh writers are created in setUp for
 * every test and cleared in tearDown.
 */
package network365.agora.unittest.smtp;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertySet;
import network365.agora.connector.smtp.AddressWriter;
import network365.agora.connector.smtp.HeadersWriter;
import network365.agora.message.MessageImpl;

/**
 * Tests SMTP address and header processing.
 *
 */
public class AddressAndHeadersTest extends TestCase
{

    /**
     * This value is set as the Sender header and is expected to be the only FROM address after
     * addressing.
     */
    private static final String SENDER = "sender@domain.com";
    private static final String SUBJECT = "this topic";
    private static final String MESSAGE_ID = "msg01";

    private AddressWriter addWriter;
    private HeadersWriter headWriter;

    /**
     * Test constructor
     * 
     * @param name the name of the test
     */
    public AddressAndHeadersTest(String name) {
        super(name);
    }

    protected void setUp() {
        addWriter = new AddressWriter();
        headWriter = new HeadersWriter();
    }

    protected void tearDown() {
        addWriter = null;
        headWriter = null;
    }

    public static void main(String[] args) {
        TestRunner.run(new TestSuite(AddressAndHeadersTest.class));
    }

    public void testAddingAddressesAndHeaders() {
        Session session = Session.getDefaultInstance(System.getProperties());
        MimeMessage mimeMsg = new MimeMessage(session);
        Address[] addresses = null;

        try {
            // InternetAddress parses the "personal<address>" form, and a syntax error throws an
            // exception that the catch below turns into a failure.
            InternetAddress address1 = new InternetAddress("person 1<person1@domain.com>");
            InternetAddress address2 = new InternetAddress("person 2<person2@domain.com>");
            addresses = new Address[] { address1, address2 };

            // Set headers in MIME message
            mimeMsg.addFrom(addresses);
            mimeMsg.addRecipients(Message.RecipientType.TO, addresses);
            mimeMsg.setReplyTo(addresses);
            mimeMsg.setSubject(SUBJECT);
            mimeMsg.setHeader("Sender", SENDER);
            mimeMsg.setHeader("Message-ID", MESSAGE_ID);
        } catch (Exception e) {
            fail("Failed to prepare MIME message: " + e.toString());
        }

        // Get address values and compare with the set values
        network365.agora.api.Message message = MessageFactory.createMessage();

        try {
            addWriter.addressMessage(message, mimeMsg);
        } catch (Exception e) {
            fail("Failed to address message: " + e.toString());
        }

        PropertySet[] propertySets = null;

        try {
            // The element class argument asks for the FROM entries as MessageImpl property sets.
            propertySets = message.getPropertySetArray(Prop.FROM, MessageImpl.class);
        } catch (Exception e) {
            fail("Failed to get message from address");
        }
        // Every earlier failure path calls fail, which throws, so propertySets is non-null here.
        // The expected length of 1, despite two From addresses, shows that the Sender header
        // decides the FROM value.
        assertEquals(1, propertySets.length);

        try {
            assertEquals(SENDER, propertySets[0].getString(Prop.ADDRESS));
        } catch (Exception e) {
            fail("Failed to get message from address value");
        }

        try {
            // Headers are copied only after addressing, and of the headers set on the MIME message
            // only the subject is checked afterwards.
            headWriter.addHeaders(message, mimeMsg);
        } catch (Exception e) {
            fail("Failed to add headers using writer: " + e.toString());
        }

        // Compare header values with the set values
        try {
            assertEquals(SUBJECT, message.getString(Prop.SUBJECT));
        } catch (Exception e) {
            fail("Failed to get message subject");
        }
    }
}
