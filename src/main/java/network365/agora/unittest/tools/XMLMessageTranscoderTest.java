/*
 * Round-trips messages through XMLMessageTranscoder. Each test fills a Message from
 * MessageFactory, encodes it into a JDOM Element, and decodes that Element back into a
 * PropertySet. It then fails unless compareTo reports that the decoded set matches the original.
 * The first test covers int, string-array and byte-array properties; the second covers a property
 * holding an array of Address property sets. An XMLMessageFormatException from either step becomes
 * a test failure carrying its text.
 */
package network365.agora.unittest.tools;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertySet;
import network365.agora.api.extensions.sms.SMSProp;
import network365.agora.api.extensions.smtp.SMTPProp;
import network365.agora.tools.XMLMessageFormatException;
import network365.agora.tools.XMLMessageTranscoder;

import org.jdom.Element;

/**
 * XMLMessageTranscoder unit tests.
 */
public class XMLMessageTranscoderTest extends TestCase
{

    /**
     * The name selects which test method a suite instance runs.
     */
    public XMLMessageTranscoderTest(String name) { super(name); }

    public static void main(String[] args)
    {
        // Builds a suite from every public test method here and runs it in the text runner.
        TestRunner.run(new TestSuite(XMLMessageTranscoderTest.class));
    }

    public void testSimpleTypes()
    {
        Message original = MessageFactory.createMessage();

        XMLMessageTranscoder xmlTranscoder = new XMLMessageTranscoder();

        try
        {

            //set some properties in the original message
            original.setInt(Prop.QOS_LEVEL, 1);
            // Non single valued String property
            final String[] ids = {"ID:2134456433", "ID:6632765434", "ID:2568964325"};
            // Several values under one key check that the transcoder carries a whole string array
            // through the round trip, not only a single value.
            original.setStringArray(Prop.CORRELATION_ID, ids);
            // These bytes sit at the edges of Java's signed byte range, so a round trip that
            // widened a byte or lost its sign would change them.
            byte[] test = new byte[] { (byte) 0x07f, (byte) 0x80, (byte) 0x0FF }; //127, -128, -1
            original.setBytes(Prop.BINARY_CONTENT, test);

            // The root element is named message, and both tests pass the same arguments, so they
            // exercise one encoding path.
            Element element = xmlTranscoder.encode(original, "message", "", "");
            PropertySet decoded = xmlTranscoder.decode(element);
            // compareTo returns a boolean here and serves as the equality check, so any property
            // lost or altered by encode or decode fails the test.
            if (!original.compareTo(decoded))
            {
                fail("Comparison failed");
            }
        }
        catch (XMLMessageFormatException xmlmfe)
        {
            fail(xmlmfe.toString());
        }

    }

    public void testEmbeddedPropertySets()
    {
       Message msg = MessageFactory.createMessage();

       Address o1 = MessageFactory.createAddress();
       Address o2 = MessageFactory.createAddress();

       Address r1 = MessageFactory.createAddress();
       Address r2 = MessageFactory.createAddress();
       Address r3 = MessageFactory.createAddress();

       try
       {
            // Each originator mixes shared keys from Prop with transport-specific keys from
            // SMSProp or SMTPProp, so decoding must rebuild nested property sets of differing
            // shape.
            o1.setString(Prop.ADDRESS_TYPE, "SMS");
            o1.setString(Prop.ADDRESS, "15550000001");
            o1.setInt(SMSProp.SMS_TON, 1);
            o2.setString(Prop.ADDRESS_TYPE, "SMTP");
            o2.setString(Prop.ADDRESS, "sender@mail.example");
            o2.setString(SMTPProp.SMTP_FRIENDLYNAME, "sender");

            Address originators[] = {o1, o2};

            r1.setString(Prop.ADDRESS_TYPE, "SMS");
            r1.setString(Prop.ADDRESS, "15550000002");
            r1.setInt(SMSProp.SMS_TON, 1);
            r2.setString(Prop.ADDRESS_TYPE, "SMTP");
            r2.setString(Prop.ADDRESS, "pat@home.example");
            r2.setString(SMTPProp.SMTP_FRIENDLYNAME, "the pat");
            r3.setString(Prop.ADDRESS_TYPE, "SMTP");
            r3.setString(Prop.ADDRESS, "pat@work.example");
            r3.setString(SMTPProp.SMTP_FRIENDLYNAME, "Pat");

            Address recipients[] = {r1, r2, r3};

            // The originators are stored under Prop.FROM as an array of property sets, which is
            // the nested structure the comparison below has to find intact.
            msg.setPropertySetArray(Prop.FROM, originators);

           XMLMessageTranscoder xmlTranscoder = new XMLMessageTranscoder();

           Element element = xmlTranscoder.encode(msg, "message", "", "");
           PropertySet decoded = xmlTranscoder.decode(element);
           if (!msg.compareTo(decoded)) {
             fail("Comparison failed");
           }

       }
       catch (XMLMessageFormatException xmlmfe)
       {
           fail(xmlmfe.toString());
       }

    }

}
