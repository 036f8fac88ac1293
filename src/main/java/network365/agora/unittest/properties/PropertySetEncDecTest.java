/*
 * Checks that PropertySetEncDec can round-trip a message: each test fills a message, encodes it to
 * a byte array, decodes the bytes into a PropertySet and fails if the original's compareTo on the
 * decoded set returns false. One test uses flat values of several types, and the other uses nested
 * address property sets held in FROM and TO arrays. An IllegalArgumentException from a setter or
 * from the codec is turned into a test failure, and any other runtime exception escapes the test
 * method as an error.
 */
package network365.agora.unittest.properties;

import java.util.Date;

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
import network365.agora.api.server.MessageLogProp;
import network365.agora.props.PropertySetEncDec;

/**
 * Tests encoding and decoding of property sets using the PropertySet EncDec.
 *
 */
public class PropertySetEncDecTest extends TestCase {

	/**
	 *標準コンストラクタ
	 * @param name the name of the test
	 */
    public PropertySetEncDecTest(String name) {
		super(name);
	}

	public static void main(String[] args) {
		TestRunner.run(new TestSuite(PropertySetEncDecTest.class));
	}

	/**
	 * Test encoding and decoding simple types.
	 */
	public void testSimpleTypes() {

		Message original = MessageFactory.createMessage();
		PropertySetEncDec encdec = new PropertySetEncDec();

        try {
			original.setInt(Prop.QOS_LEVEL, 1);
			// A three-element string array exercises array-valued properties, and the comparison
			// after decoding covers it along with the scalar values.
			String ids[] = new String[3];
			ids[0] = "ID:2134456433";
			ids[1] = "ID:6632765434";
			ids[2] = "ID:2568964325";
			original.setStringArray(Prop.CORRELATION_ID, ids);
			original.setDate(MessageLogProp.MESSAGE_LOG_TIMESTAMP, new Date());
			// Integer.MAX_VALUE checks that the largest int value comes back from decoding
			// unchanged.
			original.setInt(MessageLogProp.MESSAGE_LOG_REASON, Integer.MAX_VALUE);

            byte[] array = encdec.encode(original);
            PropertySet ps = encdec.decode(array);

            // compareTo here returns a boolean equality result rather than an ordering, so false
            // means the decoded set differs from the original.
            if (!original.compareTo(ps)) {
            	fail("Comparison failed");
            }
        } 
        catch (IllegalArgumentException e) {
			fail(e.toString());
		}
	}

	/**
	 * Test encoding and decoding nested PropertySets.
	 */
	public void testEmbeddedPropertySets() {

		// Five separate addresses are built: a1 and a2 become the two originators and a3 to a5 the
		// three recipients, each one a property set nested inside the message.
		Message msg = MessageFactory.createMessage();
		Address a1 = MessageFactory.createAddress();
		Address a2 = MessageFactory.createAddress();
		Address a3 = MessageFactory.createAddress();
		Address a4 = MessageFactory.createAddress();
		Address a5 = MessageFactory.createAddress();

        try {
			// Originators
        	a1.setString(Prop.ADDRESS_TYPE, "SMS");
        	a1.setString(Prop.ADDRESS, "353800000001");
        	// SMS addresses carry an int TON and SMTP addresses a string friendly name, so the
        	// nested sets mix int and string values.
        	a1.setInt(SMSProp.SMS_TON, 1);
        	a2.setString(Prop.ADDRESS_TYPE, "SMTP");
        	a2.setString(Prop.ADDRESS, "user1@mail.example");
        	a2.setString(SMTPProp.SMTP_FRIENDLYNAME, "User One");
			Address[] from = new Address[2];
			from[0] = a1;
			from[1] = a2;
			// Recipients
        	a3.setString(Prop.ADDRESS_TYPE, "SMS");
        	a3.setString(Prop.ADDRESS, "353800000002");
        	a3.setInt(SMSProp.SMS_TON, 1);
        	a4.setString(Prop.ADDRESS_TYPE, "SMTP");
        	a4.setString(Prop.ADDRESS, "user2@mail.example");
        	a4.setString(SMTPProp.SMTP_FRIENDLYNAME, "User Two");
        	a5.setString(Prop.ADDRESS_TYPE, "SMTP");
        	a5.setString(Prop.ADDRESS, "user2@other.example");
        	a5.setString(SMTPProp.SMTP_FRIENDLYNAME, "User Three");
			Address[] to = new Address[3];
			to[0] = a3;
			to[1] = a4;
			to[2] = a5;
			// Set the addresses in the message
			msg.setPropertySetArray(Prop.FROM, from);
			msg.setPropertySetArray(Prop.TO, to);

            // Encode message and decode to property set
			PropertySetEncDec encdec = new PropertySetEncDec();
            byte[] array = encdec.encode(msg);
            PropertySet ps = encdec.decode(array);

            if (!msg.compareTo(ps)) {
            	fail("Comparison failed");
            }
        } 
        catch (IllegalArgumentException e) {
			fail(e.toString());
		}
	}
}
