/*
 * Checks three static helpers used for SMPP message ids and delivery receipts. One test parses
 * delivery receipt texts into an Address and compares it with an expected Address built by hand.
 * Another turns hex message ids into zero-padded decimal ids, and the last turns text ids into hex
 * character codes. Each call sits in its own try block, so an exception from one case fails the
 * test before the later cases run.
 */
package network365.agora.unittest.connector.smsjdk;

import java.util.Date;
import java.util.GregorianCalendar;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Address;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.connector.smsc.smsjdk.SMPPMessageTranscoderUtils;

public class MessageTranscoderUtilsTest extends TestCase {
    public MessageTranscoderUtilsTest(String name) {
        super(name);
    }

    public void testDecodeDeliveryNotification() {
        // The calendar takes a zero-based month, and its value matches the ten-digit done date
        // field read as two-digit year, month, day, hour and minute; submit date has a different
        // minute, so the expected timestamp must come from done date.
        java.util.Date date = new GregorianCalendar(2003, 0, 1, 1, 1).getTime();
        String deliveryNotificationTextContent1 = "id:0000000001 sub:001 dlvrd:001 submit date:0301010000 done date:0301010101 stat:DELIVRD err:0 Text: test";
        String deliveryNotificationTextContent2 = "id:0000000001 sub:001 dlvrd:001 submit date:0301010000 done date:0301010101 stat:UNDELIV err:0 Text: test";
        String deliveryNotificationTextContent3 = "id:0000000001 sub:001 dlvrd:001 submit date:0301010000 done date:0301010101 stat:ACCEPTD err:0 Text: test";
        String deliveryNotificationTextContent4 = "id:0000000001 sub:001 dlvrd:001 submit date:0301010000 done date:0301010101 stat:ACCEPT";
        String deliveryNotificationTextContent5 = "";
        Address deliveryNotificationRecipient1 = MessageFactory.createAddress();
        deliveryNotificationRecipient1.setDate(Prop.DELIVERY_STATUS_TIMESTAMP, date);
        deliveryNotificationRecipient1.setInt(Prop.DELIVERY_STATUS, 0);
        // The expected correlation id is the receipt's id value with SMPP: in front of it, held in
        // a one-element array.
        deliveryNotificationRecipient1.setStringArray(Prop.DELIVERY_CORRELATION_ID, new String[]{"SMPP:0000000001"});

        Address deliveryNotificationRecipient2 = MessageFactory.createAddress();
        // Each later expected recipient starts as a copy of the first, so only its delivery status
        // differs; the mapping tested is DELIVRD to 0, ACCEPTD to 1 and UNDELIV to 2.
        deliveryNotificationRecipient1.copyTo(deliveryNotificationRecipient2);
        deliveryNotificationRecipient2.setInt(Prop.DELIVERY_STATUS, 2);

        Address deliveryNotificationRecipient3 = MessageFactory.createAddress();
        deliveryNotificationRecipient1.copyTo(deliveryNotificationRecipient3);
        deliveryNotificationRecipient3.setInt(Prop.DELIVERY_STATUS, 1);

        Address deliveryNotificationRecipient4 = MessageFactory.createAddress();
        deliveryNotificationRecipient1.copyTo(deliveryNotificationRecipient4);
        // The fourth text ends in the incomplete stat value ACCEPT, with no err or Text fields,
        // and must still decode with status 0.
        deliveryNotificationRecipient4.setInt(Prop.DELIVERY_STATUS, 0);

        Address deliveryNotificationRecipient5 = MessageFactory.createAddress();
        deliveryNotificationRecipient1.copyTo(deliveryNotificationRecipient5);
        deliveryNotificationRecipient5.setInt(Prop.DELIVERY_STATUS, 0);

        // fail() throws a JUnit assertion error, which is an Error and not an Exception, so these
        // catch blocks turn exceptions from the helper into failures without swallowing a failed
        // comparison.
        try {
            Address decodedRecipient1 = MessageFactory.createAddress();
            SMPPMessageTranscoderUtils.prepareSmscToEsmeDeliveryRecepient(decodedRecipient1, deliveryNotificationTextContent1);
            if (!decodedRecipient1.compareTo(deliveryNotificationRecipient1)) {
                fail();
            }
        } catch (Exception e) {
            fail();
        }

        try {
            Address decodedRecipient2 = MessageFactory.createAddress();
            SMPPMessageTranscoderUtils.prepareSmscToEsmeDeliveryRecepient(decodedRecipient2, deliveryNotificationTextContent2);
            if (!decodedRecipient2.compareTo(deliveryNotificationRecipient2)) {
              fail();
          }
        } catch (Exception e) {
            fail();
        }

        try {
            Address decodedRecipient3 = MessageFactory.createAddress();
            SMPPMessageTranscoderUtils.prepareSmscToEsmeDeliveryRecepient(decodedRecipient3, deliveryNotificationTextContent3);
            if (!decodedRecipient3.compareTo(deliveryNotificationRecipient3)) {
                fail();
            }
        } catch (Exception e) {
            fail();
        }

        try {
            Address decodedRecipient4 = MessageFactory.createAddress();
            SMPPMessageTranscoderUtils.prepareSmscToEsmeDeliveryRecepient(decodedRecipient4, deliveryNotificationTextContent4);
            if (!decodedRecipient4.compareTo(deliveryNotificationRecipient4)) {
                fail();
            }
        } catch (Exception e) {
            fail();
        }

        try {
            Address decodedRecipient5 = MessageFactory.createAddress();
            SMPPMessageTranscoderUtils.prepareSmscToEsmeDeliveryRecepient(decodedRecipient5, deliveryNotificationTextContent5);
            // Empty text gives no fields to compare, so only two things are required: a timestamp
            // must be present and the status must be 0. The timestamp's value is not checked.
            if (!(decodedRecipient5.containsProperty(Prop.DELIVERY_STATUS_TIMESTAMP) && decodedRecipient5.getInt(Prop.DELIVERY_STATUS) == 0)) {
                fail();
            }
        } catch (Exception e) {
            fail();
        }
    }

    /**
     * Each hex id is read as a number and written in decimal, padded on the left with zeros to ten
     * digits: FF is 255 and becomes 0000000255, while 7FFFFFFF, the largest int, fills all ten
     * digits as 2147483647.
     */
    public void testDecodeHexMessageId() {
        String id1 = "7FFFFFFF";
        String id2 = "00000000";
        String id3 = "000000FF";
        String id4 = "FF";
        String id5 = "00000000FF";

        try {
            String newId1 = SMPPMessageTranscoderUtils.decodeHexMessageId(id1);
            if (!newId1.equals("2147483647")) {
                fail();
            }
        } catch (Exception e) {
            fail();
        }

        try {
            String newId2 = SMPPMessageTranscoderUtils.decodeHexMessageId(id2);
            if (!newId2.equals("0000000000")) {
                fail();
            }
        } catch (Exception e) {
            fail();
        }

        try {
            String newId3 = SMPPMessageTranscoderUtils.decodeHexMessageId(id3);
            if (!newId3.equals("0000000255")) {
                fail();
            }
        } catch (Exception e) {
            fail();
        }

        try {
            String newId4 = SMPPMessageTranscoderUtils.decodeHexMessageId(id4);
            if (!newId4.equals("0000000255")) {
                fail();
            }
        } catch (Exception e) {
            fail();
        }

        try {
            // Ten hex characters with leading zeros still give 255, so input longer than eight hex
            // digits is accepted.
            String newId5 = SMPPMessageTranscoderUtils.decodeHexMessageId(id5);
            if (!newId5.equals("0000000255")) {
                fail();
            }
        } catch (Exception e) {
            fail();
        }
    }

    /**
     * Each character becomes the two hex digits of its ASCII code, so the output is twice as long
     * as the input: 0 gives 30, S gives 53, m gives 6D. An empty id gives an empty result, and
     * equalsIgnoreCase leaves the letter case open.
     */
    public void testEncodeMessageId() {
        String id1 = "";
        String id2 = "00000000";
        String id3 = "00000001";
        String id4 = "Smsc2001";

        try {
            String newId1 = SMPPMessageTranscoderUtils.encodeMessageId(id1);
            if (!newId1.equalsIgnoreCase("")) {
                fail();
            }
        } catch (Exception e) {
            fail();
        }

        try {
            String newId2 = SMPPMessageTranscoderUtils.encodeMessageId(id2);
            if (!newId2.equalsIgnoreCase("3030303030303030")) {
                fail();
            }
        } catch (Exception e) {
            fail();
        }

        try {
            String newId3 = SMPPMessageTranscoderUtils.encodeMessageId(id3);
            if (!newId3.equalsIgnoreCase("3030303030303031")) {
                fail();
            }
        } catch (Exception e) {
            fail();
        }

        try {
            String newId4 = SMPPMessageTranscoderUtils.encodeMessageId(id4);
            if (!newId4.equalsIgnoreCase("536D736332303031")) {
                fail();
            }
        } catch (Exception e) {
            fail();
        }
    }

    public static void main(String[] args) {
        TestRunner.run(new TestSuite(MessageTranscoderUtilsTest.class));
    }
}
