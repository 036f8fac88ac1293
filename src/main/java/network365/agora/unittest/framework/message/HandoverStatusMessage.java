package network365.agora.unittest.framework.message;

import junit.framework.Assert;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;

/**
 * Test message with handover status requested. An additional check is done on the 
 * handover message object.
 */
public class HandoverStatusMessage extends TestMessage
{
  /**
   * The body text is fixed so a received copy can be compared with it.
   */
  public static final String BODY_TEXT = "Handover status message body";
  /**
   * Each handover status recipient must return this ID as the second entry of its
   * DELIVERY_CORRELATION_ID array.
   */
  public static final String APPLICATION_CORRELATION_ID = "APP:0000";


  /** 
   * Constructor
   * @param addressFactory The address factory used for this message.
   */
  public HandoverStatusMessage(AddressFactory addressFactory)
  {
    super(addressFactory);

    // Construct the PropertySet arrays.
    Address[] from = new Address[1];
    from[0] = getValidOriginatorAddress();

    // Recipient types: 0, 1 and 2.
    Address[] to = new Address[3];
    // The three recipients are expected back in this order, with addresses and IDs matched by
    // index against expectedRecipients and expectedIDs.
    to[0] = getValidRecipientAddress();
    to[0].setInt(Prop.RECIPIENT_TYPE, 0);
    to[0].setInt(Prop.ROUTING_IDENTIFIER, 1);
    to[1] = getValidRecipientAddress();
    to[1].setInt(Prop.RECIPIENT_TYPE, 1);
    to[1].setInt(Prop.ROUTING_IDENTIFIER, 1);
    to[2] = getValidRecipientAddress();
    to[2].setInt(Prop.RECIPIENT_TYPE, 2);
    to[2].setInt(Prop.ROUTING_IDENTIFIER, 1);

    // Add the properties. Provide the handover status enabled.
    message.setPropertySetArray(Prop.FROM, from);
    message.setPropertySetArray(Prop.TO, to);
    message.setInt(Prop.ROUTING_IDENTIFIER, 1);
    // The flag is set on the message rather than on each recipient, and verification expects all
    // three recipients in one handover status message.
    message.setBoolean(Prop.HANDOVER_STATUS_REQUESTED, true);

    // Add correlation ID.
    String[] correlationIDs = {APPLICATION_CORRELATION_ID};
    // A single application ID goes out, and each recipient's correlation array is expected to hold
    // it after the gateway ID.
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
    // The length is asserted first, so messages[0] is only read when exactly one message came
    // back.
    Assert.assertEquals("Incorrect number of handover response messages", 1, messages.length);

    // Verify the handover status message. 
    verifyHandoverMsg(messages[0]);
  }

  
  /**
   * Verify the handover status message.
   * @param handoverMsg The handover status message object. 
   */
  private void verifyHandoverMsg(Message handoverMsg)
  {
    // Define test handover data.
    String expectedTo = "50050";
    // Order matters: entry i of each array is checked against status recipient i.
    String[] expectedRecipients = {"353862468000", "0862468001", "353862468002"};
    String[] expectedIDs = {"SMPP:50050:353862468000:00ffffff",
                             "SMPP:50050:0862468001:00ffffff",
                             "SMPP:50050:353862468002:00ffffff"};
    try
    {
      // Verify content type. 
      Assert.assertTrue("No content type in handover status message.", handoverMsg.containsProperty(Prop.CONTENT_TYPE));
      Assert.assertEquals("Incorrect content type in handover status message.", 
                          "message/delivery-status", handoverMsg.getString(Prop.CONTENT_TYPE));

      // Verify the destination of the handover status message. 
      Assert.assertTrue("No recipient for handover status message.", handoverMsg.containsProperty(Prop.TO));
      // Only the first TO entry is checked. The status goes back to the address in expectedTo, not
      // to the originator of this message.
      PropertySet[] to = handoverMsg.getPropertySetArrayReadOnly(Prop.TO);
      Assert.assertEquals("Handover status addressed to wrong recipient.", expectedTo, to[0].getString(Prop.ADDRESS));

      // Verify the handover status recipients.
      Assert.assertTrue("No handover status recipients in message.", 
                        handoverMsg.containsProperty(Prop.DELIVERY_STATUS_RECIPIENTS));
      PropertySet[] recipients = handoverMsg.getPropertySetArrayReadOnly(Prop.DELIVERY_STATUS_RECIPIENTS);
      // The count is asserted before the loop, so recipients[i] stays in bounds for every expected
      // entry.
      Assert.assertEquals("Number of handover status recipients is incorrect.", 
                          expectedRecipients.length, recipients.length);

      for(int i = 0; i < expectedRecipients.length; i++)
      {
        // Verify the current recipient.
        verifyHandoverRecipient(recipients[i], expectedRecipients[i], expectedIDs[i]);
      }
    }
    catch(PropertyNotFoundException pnfe)
    {
      Assert.fail("Property not found in handover status message: " + pnfe.getMessage());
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
      // Every getter is preceded by a containsProperty assertion, so a missing property fails with
      // its own message before the getter is reached.
      Assert.assertTrue("Recipient missing address type.", recipient.containsProperty(Prop.ADDRESS_TYPE));
      Assert.assertEquals("Recipient address type is incorrect.", "SMS", 
                          recipient.getString(Prop.ADDRESS_TYPE));
      Assert.assertTrue("Recipient is missing address.", recipient.containsProperty(Prop.ADDRESS));
      Assert.assertEquals("Recipient address is incorrect.", expectedAddress, recipient.getString(Prop.ADDRESS));
      Assert.assertTrue("Recipient is missing delivery status.", recipient.containsProperty(Prop.DELIVERY_STATUS));
      // A handover status recipient is expected to report delivery status 3.
      Assert.assertEquals("Recipient delivery status is incorrect.", 3, 
                          recipient.getInt(Prop.DELIVERY_STATUS));
      Assert.assertTrue("Recipient is missing correlation ID.", 
                        recipient.containsProperty(Prop.DELIVERY_CORRELATION_ID));
      String[] correlationIDs = recipient.getStringArray(Prop.DELIVERY_CORRELATION_ID);
      // The count is asserted before indexing: entry 0 is the per-recipient ID and entry 1 is the
      // application ID.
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
   */
  private void verifyDeliveryReportMsg(Message deliveryMsg)
  {
  }
}
