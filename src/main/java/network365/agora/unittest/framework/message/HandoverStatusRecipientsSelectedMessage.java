package network365.agora.unittest.framework.message;

import junit.framework.Assert;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;

/**
 * Test message with handover status requested for some recipients. An additional check is 
 * done on the handover and delivery report message objects.
 */
public class HandoverStatusRecipientsSelectedMessage extends TestMessage
{
  /**
   * The body text is fixed so a received copy can be compared with it.
   */
  public static final String BODY_TEXT = "Handover status recipients message body";
  public static final String APPLICATION_CORRELATION_ID = "APP:0000";

  /**
   * Both the handover status message and every delivery report must be addressed here.
   */
  protected static final String EXPECTED_TO = "50050";
  /**
   * Entries pair with EXPECTED_IDS by index, and both follow the order of the three flagged
   * recipients.
   */
  protected static final String[] EXPECTED_RECIPIENTS = {"353862468000", "0862468001", "353862468002"};
  protected static final int USER_REFERENCE = 0x1234;
  /**
   * Integer.toHexString(0x1234) gives "1234", so the first ID is
   * "SMPP:50050:353862468000:00001234". The output is lowercase with no leading zeros, so a
   * reference with a different digit count changes the suffix length.
   */
  protected static final String[] EXPECTED_IDS = {"SMPP:50050:353862468000:0000" + Integer.toHexString(USER_REFERENCE),
                                                  "SMPP:50050:0862468001:0000" + Integer.toHexString(USER_REFERENCE),
                                                  "SMPP:50050:353862468002:0000" + Integer.toHexString(USER_REFERENCE)};


  /** 
   * Constructor
   * @param addressFactory The address factory used for this message.
   */
  public HandoverStatusRecipientsSelectedMessage(AddressFactory addressFactory)
  {
    super(addressFactory);

    // Construct the PropertySet arrays.
    Address[] from = new Address[1];
    from[0] = getValidOriginatorAddress();

    // The first three recipients request handover status; recipient types cycle through 0, 1 and 2.
    Address[] to = new Address[6];
    // Only to[0] to to[2] set HANDOVER_STATUS_REQUESTED. The number of flagged recipients must
    // equal EXPECTED_RECIPIENTS.length, because verification expects one status entry and one
    // delivery report for each.
    to[0] = getValidRecipientAddress();
    to[0].setBoolean(Prop.HANDOVER_STATUS_REQUESTED, true);
    to[0].setInt(Prop.RECIPIENT_TYPE, 0);
    to[0].setInt(Prop.ROUTING_IDENTIFIER, 1);
    to[1] = getValidRecipientAddress();
    to[1].setBoolean(Prop.HANDOVER_STATUS_REQUESTED, true);
    to[1].setInt(Prop.RECIPIENT_TYPE, 1);
    to[1].setInt(Prop.ROUTING_IDENTIFIER, 1);
    to[2] = getValidRecipientAddress();
    to[2].setBoolean(Prop.HANDOVER_STATUS_REQUESTED, true);
    to[2].setInt(Prop.RECIPIENT_TYPE, 2);
    to[2].setInt(Prop.ROUTING_IDENTIFIER, 1);
    // Recipients 3 to 5 repeat types 0, 1 and 2 without the flag, so every type appears once with
    // the request and once without.
    to[3] = getValidRecipientAddress();
    to[3].setInt(Prop.RECIPIENT_TYPE, 0);
    to[3].setInt(Prop.ROUTING_IDENTIFIER, 1);
    to[4] = getValidRecipientAddress();
    to[4].setInt(Prop.RECIPIENT_TYPE, 1);
    to[4].setInt(Prop.ROUTING_IDENTIFIER, 1);
    to[5] = getValidRecipientAddress();
    to[5].setInt(Prop.RECIPIENT_TYPE, 2);
    to[5].setInt(Prop.ROUTING_IDENTIFIER, 1);

    // Add the properties. 
    message.setPropertySetArray(Prop.FROM, from);
    message.setPropertySetArray(Prop.TO, to);
    // No message-level HANDOVER_STATUS_REQUESTED is set here. The request comes only from the
    // per-recipient flags.
    message.setInt(Prop.ROUTING_IDENTIFIER, 1);

    // Add correlation ID.
    String[] correlationIDs = {APPLICATION_CORRELATION_ID};
    // Handover recipients must return this ID second. Delivery report recipients must not return
    // it.
    message.setStringArray(Prop.CORRELATION_ID, correlationIDs);
  
    // Set the content type to text, and the test content to our common test string.
    message.setString(Prop.CONTENT_TYPE, "text/plain");
    message.setString(Prop.TEXT_CONTENT, BODY_TEXT);
  }


  /* (non-Javadoc)
   * @see network365.agora.unittest.framework.message.TestMessage#verifyHandoverMessages(network365.agora.api.Message[])
   */
  public void verifyHandoverMessages(Message[] messages)
  {
    // One handover status message plus one delivery report per flagged recipient: 1 + 3 = 4
    // messages.
    Assert.assertEquals("Incorrect number of handover response messages", 1 + EXPECTED_RECIPIENTS.length, messages.length);

    // Verify handover status and delivery report messages. 
    verifyHandoverMsg(messages[0]);

    for(int i = 0; i < EXPECTED_RECIPIENTS.length; i++)
    {
      // The offset of one skips the handover status message, so report i is paired with
      // EXPECTED_RECIPIENTS[i] and EXPECTED_IDS[i].
      verifyDeliveryReportMsg(messages[i + 1], i);
    }
  }
  

  /**
   * Verify the handover status message.
   * @param handoverMsg The handover status message object. 
   */
  private void verifyHandoverMsg(Message handoverMsg)
  {
    try
    {
      // Verify content type. 
      Assert.assertTrue("No content type in handover status message.", handoverMsg.containsProperty(Prop.CONTENT_TYPE));
      Assert.assertEquals("Incorrect content type in handover status message.", 
                          "message/delivery-status", handoverMsg.getString(Prop.CONTENT_TYPE));

      // Verify the destination of the handover status message. 
      Assert.assertTrue("No recipient for handover status message.", handoverMsg.containsProperty(Prop.TO));
      PropertySet[] to = handoverMsg.getPropertySetArrayReadOnly(Prop.TO);
      Assert.assertEquals("Handover status addressed to wrong recipient.", EXPECTED_TO, to[0].getString(Prop.ADDRESS));

      // Verify the handover status recipients.
      Assert.assertTrue("No handover status recipients in message.", 
                        handoverMsg.containsProperty(Prop.DELIVERY_STATUS_RECIPIENTS));
      PropertySet[] recipients = handoverMsg.getPropertySetArrayReadOnly(Prop.DELIVERY_STATUS_RECIPIENTS);
      // The count is asserted before the loop, so recipients[i] stays in bounds.
      Assert.assertEquals("Number of handover status recipients is incorrect.", 
                          EXPECTED_RECIPIENTS.length, recipients.length);

      for(int i = 0; i < EXPECTED_RECIPIENTS.length; i++)
      {
        // Verify the current recipient.
        verifyHandoverRecipient(recipients[i], EXPECTED_RECIPIENTS[i], EXPECTED_IDS[i]);
      }
    }
    catch(PropertyNotFoundException pnfe)
    {
      Assert.fail("Property missing in handover status message: " + pnfe.getMessage());
    }
  }


  /**
   * Verify a single handover status recipient.
   * @param recipient The recipient details.
   * @param expectedAddress The expected address.
   * @param expectedID The expected correlation ID.
   */
  private void verifyHandoverRecipient(PropertySet recipient, String expectedAddress, String expectedID)
  {
    try
    {
      Assert.assertTrue("Recipient missing address type.", recipient.containsProperty(Prop.ADDRESS_TYPE));
      Assert.assertEquals("Recipient address type is incorrect.", "SMS", 
                          recipient.getString(Prop.ADDRESS_TYPE));
      Assert.assertTrue("Recipient is missing address.", recipient.containsProperty(Prop.ADDRESS));
      Assert.assertEquals("Recipient address is incorrect.", expectedAddress, recipient.getString(Prop.ADDRESS));
      Assert.assertTrue("Recipient is missing delivery status.", recipient.containsProperty(Prop.DELIVERY_STATUS));
      // Handover status entries expect status 3. Delivery report entries expect status 0 instead.
      Assert.assertEquals("Recipient delivery status is incorrect.", 3, 
                          recipient.getInt(Prop.DELIVERY_STATUS));
      Assert.assertTrue("Recipient is missing correlation ID.", 
                        recipient.containsProperty(Prop.DELIVERY_CORRELATION_ID));
      String[] correlationIDs = recipient.getStringArray(Prop.DELIVERY_CORRELATION_ID);
      // Two IDs are expected here: the per-recipient ID, then the application ID.
      Assert.assertEquals("Recipient has incorrect correlation ID count.", 2, correlationIDs.length);
      Assert.assertEquals("Recipient has incorrect correlation ID.", expectedID, correlationIDs[0]);
      Assert.assertEquals("Original application correlation ID is incorrect.", 
                          APPLICATION_CORRELATION_ID, correlationIDs[1]);
    }
    catch(PropertyNotFoundException pnfe)
    {
      // Do nothing. 
    }
  }


  /**
   * Verify a single delivery report message.
   * @param deliveryMsg The delivery status message object.
   * @param which Index of the expected recipient/correlation ID.
   */
  private void verifyDeliveryReportMsg(Message deliveryMsg, int which)
  {
    try 
    {
      // Verify content type. 
      Assert.assertTrue("No content type in delivery status message.", deliveryMsg.containsProperty(Prop.CONTENT_TYPE));
      Assert.assertEquals("Incorrect content type in delivery status message.", 
                          "message/delivery-status", deliveryMsg.getString(Prop.CONTENT_TYPE));

      // Verify the destination of the delivery status message. 
      Assert.assertTrue("No recipient for delivery status message.", deliveryMsg.containsProperty(Prop.TO));
      PropertySet[] to = deliveryMsg.getPropertySetArrayReadOnly(Prop.TO);
      // Delivery reports go to the same address as the handover status message.
      Assert.assertEquals("Handover status addressed to wrong recipient.", EXPECTED_TO, to[0].getString(Prop.ADDRESS));

      // Verify the delivery status recipient.
      Assert.assertTrue("No delivery status recipients in message.", 
                        deliveryMsg.containsProperty(Prop.DELIVERY_STATUS_RECIPIENTS));
      PropertySet[] recipients = deliveryMsg.getPropertySetArrayReadOnly(Prop.DELIVERY_STATUS_RECIPIENTS);
      // Each delivery report carries exactly one recipient, so recipients[0] is the only entry
      // checked.
      Assert.assertEquals("Number of delivery status recipients is incorrect.", 
                          1, recipients.length);

      // Verify the current recipient.
      verifyDeliveryRecipient(recipients[0], EXPECTED_RECIPIENTS[which], EXPECTED_IDS[which]);
    }
    catch(PropertyNotFoundException pnfe)
    {
      Assert.fail("Property missing in delivery status message: " + pnfe.getMessage());
    }
  }
  
  
  /**
   * Verify a single delivery status recipient.
   * @param recipient The recipient details.
   * @param expectedAddress The expected address.
   * @param expectedID The expected correlation ID.
   */
  private void verifyDeliveryRecipient(PropertySet recipient, String expectedAddress, String expectedID)
  {
    try
    {
      Assert.assertTrue("Recipient missing address type.", recipient.containsProperty(Prop.ADDRESS_TYPE));
      Assert.assertEquals("Recipient address type is incorrect.", "SMS", 
                          recipient.getString(Prop.ADDRESS_TYPE));
      Assert.assertTrue("Recipient is missing address.", recipient.containsProperty(Prop.ADDRESS));
      Assert.assertEquals("Recipient address is incorrect.", expectedAddress, recipient.getString(Prop.ADDRESS));
      Assert.assertTrue("Recipient is missing delivery status.", recipient.containsProperty(Prop.DELIVERY_STATUS));
      // Delivery report recipients expect status 0, unlike the 3 expected in the handover status.
      Assert.assertEquals("Recipient delivery status is incorrect.", 0, recipient.getInt(Prop.DELIVERY_STATUS));
      Assert.assertTrue("Recipient is missing correlation ID.", 
                        recipient.containsProperty(Prop.DELIVERY_CORRELATION_ID));
      String[] correlationIDs = recipient.getStringArray(Prop.DELIVERY_CORRELATION_ID);
      // Only the per-recipient ID is expected. The application correlation ID must not appear in a
      // delivery report.
      Assert.assertEquals("Recipient has incorrect correlation ID count.", 1, correlationIDs.length);
      Assert.assertEquals("Recipient has incorrect correlation ID.", expectedID, correlationIDs[0]);
    }
    catch(PropertyNotFoundException pnfe)
    {
      // Do nothing. 
    }
  }
}
