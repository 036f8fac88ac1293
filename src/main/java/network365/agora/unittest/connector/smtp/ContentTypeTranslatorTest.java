/*
 * Checks that ContentTypeTranslator.getMimeContentType maps a message's CONTENT_TYPE property to a
 * MIME content type string. A single test sets the property and compares the result for each case.
 * Plain and HTML text pass through unchanged. Delivery-status and the agora multipart type become
 * multipart forms with a quoted boundary. The embedded-message type becomes message/rfc822, and an
 * unmapped type must throw.
 */
package network365.agora.unittest.connector.smtp;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.connector.smtp.ContentTypeTranslator;

/**
 * Tests of ContentTypeTranslator.
 */
public class ContentTypeTranslatorTest extends TestCase {

    /**
     * Create a ContentTypeTranslatorTest with the given name.
     *
     * @param name Name of test
     */
    public ContentTypeTranslatorTest(final String name) {
        super(name);
    }

    /**
     * Run all the tests provided in this enumeration
     *
     * @param args Command line parameters
     */
    public static void main(final String[] args) {
        TestRunner.run(new TestSuite(ContentTypeTranslatorTest.class));
    }

    /**
     * Initialise test.
     */
    public void setUp() {
        // Do nothing
    }

    /**
     * Tear down test.
     */
    public void tearDown() {
        // Do nothing
    }

    /**
     * Tests mapping from Message to Mime Content Type
     */
    public void testGetMimeContentType() {
        try {
            // One message is reused; each setString replaces the previous content type, so every
            // assertion sees only the value set just before it.
            Message message = MessageFactory.createMessage();

            message.setString(Prop.CONTENT_TYPE, "text/plain");
            assertEquals("Invalid content type returned", "text/plain",
                    ContentTypeTranslator.getMimeContentType(message));

            message.setString(Prop.CONTENT_TYPE, "text/html");
            assertEquals("Invalid content type returned", "text/html",
                    ContentTypeTranslator.getMimeContentType(message));

            message.setString(Prop.CONTENT_TYPE, "message/delivery-status");
            // The comparison is exact string equality, so any change in parameter order, spacing
            // or boundary quoting fails it.
            assertEquals("Invalid content type returned", "multipart/report; report-type=delivery-status; boundary=\"TEMPORARY\"",
                    ContentTypeTranslator.getMimeContentType(message));

            message.setString(Prop.CONTENT_TYPE, "application/x-network365-agora-multipart");
            assertEquals("Invalid content type returned", "multipart/mixed; boundary=\"TEMPORARY\"",
                    ContentTypeTranslator.getMimeContentType(message));

            message.setString(Prop.CONTENT_TYPE, "application/x-network365-agora-embedded-message");
            assertEquals("Invalid content type returned", "message/rfc822",
                    ContentTypeTranslator.getMimeContentType(message));

            // Any Exception counts as the expected outcome. fail() throws an AssertionFailedError,
            // which is an Error and so escapes this catch rather than being swallowed.
            try {
                message.setString(Prop.CONTENT_TYPE, "application/smil");
                ContentTypeTranslator.getMimeContentType(message);
                fail("should have got messaging exception");
            } catch (Exception expectedEx) {
            }

        } catch (Exception e) {
            // Reached when a mapped case, or message creation, throws.
            fail("Unexpected exception " + e);
        }
    }
}
