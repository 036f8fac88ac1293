/*
 * Exercises the MM7 transcoder's per-field encode and decode methods one at a time against
 * in-memory messages. Each test builds a fresh message with MessageFactory, either setting one or
 * two properties or using createModelAgoraessage for a fully populated one, then calls a single
 * transcoder method. Encode tests mostly assert only that the result is non-null. Most decode
 * tests have no assertion and pass as long as no exception escapes. setUp does nothing, so every
 * fixture is built inside the test that uses it.
 */
package network365.agora.unittest.connector.mm7;

import com.openwave.mms.mm7.APIException;
import com.openwave.mms.mm7.AddressType;
import com.openwave.mms.mm7.ErrorCode;
import com.openwave.mms.mm7.FaultResponse;
import com.openwave.mms.mm7.Recipient;

import java.util.ArrayList;
import java.util.Date;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.extensions.mm7.MM7Prop;
import network365.agora.api.extensions.mm7.MMSAddress;
import network365.agora.connector.mmsc.mm7.MM7MessageTranscoder;
import network365.agora.connector.mmsc.mm7.MM7TranscoderException;

public class MM7MessageTranscoderTest extends TestCase {

   /**
    * Transcoder under test. TestSuite(Class) builds a separate test object for each test method,
    * so each test gets its own transcoder.
    */
   MM7MessageTranscoder mm7Transcoder = new MM7MessageTranscoder();

   /**
    * Runs the whole suite through the JUnit text runner, printing results to the console.
    */
   public static void main(String[] args) {
      TestRunner.run(suite());
   }

   /**
    * Every public method whose name starts with "test" becomes one test case.
    */
   public static TestSuite suite() {
      return new TestSuite(MM7MessageTranscoderTest.class);
   }

   /**
    * JUnit passes the test method name here, and it selects which method this instance runs.
    */
   public MM7MessageTranscoderTest(String s) {
      super(s);
   }

   public void setUp() {
   }

   /**
    * The populated message sets VAS_ID, SERVICE_CODE and LINKED_ID, so those three encoders must
    * return non-null. The reply-charging-size result is not checked, so that call can only fail
    * the test by throwing.
    */
   public void testTranscoderEncodingGeneral() {
      Message agoraMM7Message = createModelAgoraessage();
      assertNotNull(mm7Transcoder.encodeVASID(agoraMM7Message));
      assertNotNull(mm7Transcoder.encodeServiceCode(agoraMM7Message));
      assertNotNull(mm7Transcoder.encodeLinkedID(agoraMM7Message));
      mm7Transcoder.encodeReplyChargingSize(agoraMM7Message);
   }

   /**
    * The five message-class tests differ only in the integer stored: 1, 2, 3, 0 and 10. Each one
    * requires encodeMessageClass to return a non-null value for that input.
    */
   public void testTranscoderEncodingMessageClass_1() {
      Message agoraMM7Message = MessageFactory.createMessage();
      agoraMM7Message.setInt(MM7Prop.MESSAGE_CLASS, 1);
      assertNotNull(mm7Transcoder.encodeMessageClass(agoraMM7Message));
   }

   public void testTranscoderEncodingMessageClass_2() {
      Message agoraMM7Message = MessageFactory.createMessage();
      agoraMM7Message.setInt(MM7Prop.MESSAGE_CLASS, 2);
      assertNotNull(mm7Transcoder.encodeMessageClass(agoraMM7Message));
   }

   public void testTranscoderEncodingMessageClass_3() {
      Message agoraMM7Message = MessageFactory.createMessage();
      agoraMM7Message.setInt(MM7Prop.MESSAGE_CLASS, 3);
      assertNotNull(mm7Transcoder.encodeMessageClass(agoraMM7Message));
   }

   public void testTranscoderEncodingMessageClass_4() {
      Message agoraMM7Message = MessageFactory.createMessage();
      agoraMM7Message.setInt(MM7Prop.MESSAGE_CLASS, 0);
      assertNotNull(mm7Transcoder.encodeMessageClass(agoraMM7Message));
   }

   public void testTranscoderEncodingMessageClass_5() {
      Message agoraMM7Message = MessageFactory.createMessage();
      // 10 lies outside the 0 to 3 range used by the other message-class tests, yet the assertion
      // still demands a non-null result.
      agoraMM7Message.setInt(MM7Prop.MESSAGE_CLASS, 10);
      assertNotNull(mm7Transcoder.encodeMessageClass(agoraMM7Message));
   }

   /**
    * Runs four encoders on the populated message without checking their results. They read
    * REPLY_CHARGING_SIZE 1, READ_REPLY true, DISTRIBUTION_INDICATOR true and a DELIVERY_DATE of
    * the current time.
    */
   public void testTranscoderEncodingOther() {
      Message agoraMM7Message = createModelAgoraessage();
      mm7Transcoder.encodeReplyChargingSize(agoraMM7Message);
      mm7Transcoder.encodeReadReply(agoraMM7Message);
      mm7Transcoder.encodeDistributionIndicator(agoraMM7Message);
      mm7Transcoder.encodeEarliestDeliveryTime(agoraMM7Message);
   }

   /**
    * The four charged-party tests store 0, 1, 3 and 2 in turn. Each requires a non-null encoding.
    */
   public void testTranscoderEncodingChargedParty_1() {
      Message agoraMM7Message = MessageFactory.createMessage();
      agoraMM7Message.setInt(MM7Prop.CHARGED_PARTY, 0);
      assertNotNull(mm7Transcoder.encodeChargedParty(agoraMM7Message));
   }

   public void testTranscoderEncodingChargedParty_2() {
      Message agoraMM7Message = MessageFactory.createMessage();
      agoraMM7Message.setInt(MM7Prop.CHARGED_PARTY, 1);
      assertNotNull(mm7Transcoder.encodeChargedParty(agoraMM7Message));
   }

   public void testTranscoderEncodingChargedParty_3() {
      Message agoraMM7Message = MessageFactory.createMessage();
      agoraMM7Message.setInt(MM7Prop.CHARGED_PARTY, 3);
      assertNotNull(mm7Transcoder.encodeChargedParty(agoraMM7Message));
   }

   public void testTranscoderEncodingChargedParty_4() {
      Message agoraMM7Message = MessageFactory.createMessage();
      agoraMM7Message.setInt(MM7Prop.CHARGED_PARTY, 2);
      assertNotNull(mm7Transcoder.encodeChargedParty(agoraMM7Message));
   }

   /**
    * The priority tests store 0, 9 and 5 under the generic Prop.PRIORITY key rather than an
    * MM7-specific one.
    */
   public void testTranscoderEncodingPriority_1() {
      Message agoraMM7Message = MessageFactory.createMessage();
      agoraMM7Message.setInt(Prop.PRIORITY, 0);
      assertNotNull(mm7Transcoder.encodePriority(agoraMM7Message));
   }

   public void testTranscoderEncodingPriority_2() {
      Message agoraMM7Message = MessageFactory.createMessage();
      agoraMM7Message.setInt(Prop.PRIORITY, 9);
      assertNotNull(mm7Transcoder.encodePriority(agoraMM7Message));
   }

   public void testTranscoderEncodingPriority_3() {
      Message agoraMM7Message = MessageFactory.createMessage();
      agoraMM7Message.setInt(Prop.PRIORITY, 5);
      assertNotNull(mm7Transcoder.encodePriority(agoraMM7Message));
   }

   /**
    * With VASP_ID set to "TNN", encodeVASPID must return non-null.
    */
   public void testTranscoderVASPID_Set() {
      Message agoraMM7Message = MessageFactory.createMessage();
      agoraMM7Message.setString(MM7Prop.VASP_ID, "TNN");
      assertNotNull(mm7Transcoder.encodeVASPID(agoraMM7Message));
   }

   public void testTranscoderVASPID_NotSet() {
      Message agoraMM7Message = MessageFactory.createMessage();
      // VASP_ID is never set here, so this checks that encodeVASPID still returns non-null when
      // the property is absent.
      assertNotNull(mm7Transcoder.encodeVASPID(agoraMM7Message));
   }

   public void testTranscoderDecodeMMSubmissionDate() {
      Message agoraMM7Message = MessageFactory.createMessage();
      // With a null date argument, decodeMMSubmissionDate must return false.
      assertTrue(!mm7Transcoder.decodeMMSubmissionDate(agoraMM7Message, null));
   }

   public void testTranscoderDecodeDeliveryStatusTimestamp() {
      Message agoraMM7Message = MessageFactory.createMessage();
      // As with the submission date, a null timestamp must make the decoder return false.
      assertTrue(!mm7Transcoder.decodeDeliveryStatusTimestamp(agoraMM7Message, null));
   }

   public void testTranscoderDecodeLinkedID() {
      Message agoraMM7Message = MessageFactory.createMessage();
      // This and the next few decode tests make no assertion. They fail only if the decoder
      // throws.
      mm7Transcoder.decodeLinkedID(agoraMM7Message, "test");
   }

   public void testTranscoderDecodePriority_Low() {
      Message agoraMM7Message = MessageFactory.createMessage();
      // The priority decode tests pass 0 and 1 as the raw priority value.
      mm7Transcoder.decodePriority(agoraMM7Message, 0);
   }

   public void testTranscoderDecodePriority_High() {
      Message agoraMM7Message = MessageFactory.createMessage();
      mm7Transcoder.decodePriority(agoraMM7Message, 1);
   }

   public void testTranscoderDecodeMessageID() {
      Message agoraMM7Message = MessageFactory.createMessage();
      // A null message ID must be handled without throwing.
      mm7Transcoder.decodeMessageID(agoraMM7Message, null);
   }

   /**
    * An APIException from building the Recipient fails the test. These tests also fail on
    * unchecked exceptions from decodeRecipient.
    */
   public void testTranscoderDecodeRecipient_EMAIL() {
      Message agoraMM7Message = MessageFactory.createMessage();
      try {
         // Building the Recipient can throw the checked APIException, which is why the call sits
         // in a try block. This recipient is a TO address of EMAIL type with value "test".
         Recipient recipient = new Recipient(Recipient.Type.TO, AddressType.EMAIL, "test");
         mm7Transcoder.decodeRecipient(agoraMM7Message, recipient);
      }
      catch (APIException e) {
         fail(e.toString());
      }
   }

   public void testTranscoderDecodeRecipient_SHORCODE() {
      Message agoraMM7Message = MessageFactory.createMessage();
      try {
         // Same as the EMAIL case but with the SHORTCODE address type, so a second address-type
         // branch of decodeRecipient is reached.
         Recipient recipient = new Recipient(Recipient.Type.TO, AddressType.SHORTCODE, "test");
         mm7Transcoder.decodeRecipient(agoraMM7Message, recipient);
      }
      catch (APIException e) {
         fail(e.toString());
      }
   }

   public void testTranscoderDecodeRecipient_NULL() {
      Message agoraMM7Message = MessageFactory.createMessage();
      // A null Recipient must not cause decodeRecipient to throw.
      mm7Transcoder.decodeRecipient(agoraMM7Message, null);
   }

   public void testTranscoderDecodeSenderAddress() {
      Message agoraMM7Message = MessageFactory.createMessage();
      // A null sender address must be tolerated.
      mm7Transcoder.decodeSenderAddress(agoraMM7Message, null);
   }

   public void testTranscoderDecodeSenderAddressType_EMAIL() {
      Message agoraMM7Message = MessageFactory.createMessage();
      // Sender address types EMAIL and SHORTCODE are decoded in two separate tests.
      mm7Transcoder.decodeSenderAddressType(agoraMM7Message, AddressType.EMAIL);
   }

   public void testTranscoderDecodeSenderAddressType_SHORTCODE() {
      Message agoraMM7Message = MessageFactory.createMessage();
      mm7Transcoder.decodeSenderAddressType(agoraMM7Message, AddressType.SHORTCODE);
   }

   public void testTranscoderDecodeStatus_Forwarded() {
      Message agoraMM7Message = MessageFactory.createMessage();
      // The status tests pass "Forwarded", "Indeterminate", "Rejected", "Retrieved" and null. No
      // test checks which message property changes.
      mm7Transcoder.decodeStatus(agoraMM7Message, "Forwarded");
   }

   public void testTranscoderDecodeStatus_Indeterminate() {
      Message agoraMM7Message = MessageFactory.createMessage();
      mm7Transcoder.decodeStatus(agoraMM7Message, "Indeterminate");
   }

   public void testTranscoderDecodeStatus_Rejected() {
      Message agoraMM7Message = MessageFactory.createMessage();
      mm7Transcoder.decodeStatus(agoraMM7Message, "Rejected");
   }

   public void testTranscoderDecodeStatus_Retrieved() {
      Message agoraMM7Message = MessageFactory.createMessage();
      mm7Transcoder.decodeStatus(agoraMM7Message, "Retrieved");
   }

   public void testTranscoderDecodeStatus_null() {
      Message agoraMM7Message = MessageFactory.createMessage();
      mm7Transcoder.decodeStatus(agoraMM7Message, null);
   }

   public void testTranscoderDecodeReadStatus_null() {
      Message agoraMM7Message = MessageFactory.createMessage();
      // The read-status tests pass null, "indeterminate" and "deleted".
      mm7Transcoder.decodeReadStatus(agoraMM7Message, null);
   }

   public void testTranscoderDecodeReadStatus_indeterminate() {
      Message agoraMM7Message = MessageFactory.createMessage();
      mm7Transcoder.decodeReadStatus(agoraMM7Message, "indeterminate");
   }

   public void testTranscoderDecodeReadStatus_deleted() {
      Message agoraMM7Message = MessageFactory.createMessage();
      mm7Transcoder.decodeReadStatus(agoraMM7Message, "deleted");
   }

   public void testTranscoderDecodeErrorStatus() {
      Message agoraMM7Message = MessageFactory.createMessage();
      try {
         // MM7TranscoderException is caught and printed instead of failed. This test therefore
         // passes whether or not code 1000 is accepted.
         mm7Transcoder.decodeErrorStatus(agoraMM7Message, 1000);
      }
      catch (MM7TranscoderException e) {
         e.printStackTrace();
      }
   }

   public void testTranscoderDecodeErrorStatusText() {
      Message agoraMM7Message = MessageFactory.createMessage();
      mm7Transcoder.decodeErrorStatusText(agoraMM7Message, "Test Error Ststus");
   }

   public void testTranscoderDecodeFaultResponse() {
      Message agoraMM7Message = MessageFactory.createMessage();
      // A fault response built from three "test" strings and GENERAL_SERVICE_ERROR.
      FaultResponse faultResponse = new FaultResponse("test", "test", "test", ErrorCode.GENERAL_SERVICE_ERROR);
      try {
         // If decodeFaultResponse throws MM7TranscoderException, the catch treats it as expected.
         // No fail() follows the call, so the test also passes when nothing is thrown.
         mm7Transcoder.decodeFaultResponse(agoraMM7Message, faultResponse);
      }
      catch (MM7TranscoderException e) {
         // Expected
         assertTrue(true);
      }
   }

   /**
    * Create Agora Model Message to test message
    * 
    * @return the populated test message
    */
   private Message createModelAgoraessage() {
      // Fills every property the encode tests read, so encoders that need a value find one.
      Message agoraMM7Message = MessageFactory.createMessage();
      // One Date instance feeds both the subject text and DELIVERY_DATE, so the two describe the
      // same instant.
      Date mmsDeliveryDate = new Date(System.currentTimeMillis());
      agoraMM7Message.setString(MM7Prop.TRANSACTION_ID, "vas0001-sub");
      agoraMM7Message.setString(MM7Prop.VASP_ID, "TNN");
      agoraMM7Message.setString(MM7Prop.VAS_ID, "News");
      agoraMM7Message.setInt(MM7Prop.MESSAGE_TYPE, 0);
      agoraMM7Message.setString(MM7Prop.SERVICE_CODE, "gold-sp33-im42");
      agoraMM7Message.setString(MM7Prop.LINKED_ID, "mms00016666");
      agoraMM7Message.setInt(MM7Prop.MESSAGE_CLASS, 1);
      agoraMM7Message.setInt(MM7Prop.REPLY_CHARGING_SIZE, 1);
      // The subject appends Date.toString(), so it differs on every run.
      agoraMM7Message.setString(Prop.SUBJECT, "MDP Test MM7-News for :" + mmsDeliveryDate);
      agoraMM7Message.setBoolean(MM7Prop.READ_REPLY, true);
      agoraMM7Message.setBoolean(MM7Prop.DISTRIBUTION_INDICATOR, true);
      agoraMM7Message.setInt(MM7Prop.CHARGED_PARTY, 0);
      agoraMM7Message.setInt(Prop.PRIORITY, 0);
      agoraMM7Message.setDate(Prop.DELIVERY_DATE, mmsDeliveryDate);

      // The recipient list built below becomes the message's To list.
      ArrayList mmsAddressList = modelAgoraAddress();

      agoraMM7Message.setToList(mmsAddressList);

      // Marks the message content as the multipart type used by this messaging API.
      String contentType = "application/x-network365-agora-multipart";
      agoraMM7Message.setString(Prop.CONTENT_TYPE, contentType);

      return agoraMM7Message;
   }

   /**
    * Create MMS Address to test the message
    * 
    * @return list of recipient addresses
    */
   private ArrayList modelAgoraAddress() {
      // Builds a one-element MMSAddress array. The loop then converts each entry with toAddress(),
      // so the returned list always holds exactly one address.
      int noOfAdddress = 1;
      MMSAddress[] messageAddress = new MMSAddress[noOfAdddress];
      messageAddress[0] = new MMSAddress(0, 0, "94700000000");
      ArrayList mmsAddressList = new ArrayList();
      // With noOfAdddress = 1, i takes only the value 0.
      for (int i = 0; i <= noOfAdddress - 1; i++) {
         mmsAddressList.add(messageAddress[i].toAddress());
      }
      return mmsAddressList;
   }
}
