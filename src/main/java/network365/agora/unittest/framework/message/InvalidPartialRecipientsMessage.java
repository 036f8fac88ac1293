package network365.agora.unittest.framework.message;

import network365.agora.api.Address;
import network365.agora.api.Prop;

/**
 * Message with partial valid and invalid recipients.
 */
public class InvalidPartialRecipientsMessage extends TestMessage
{
  //String constants
  protected static final String BODY_TEXT = "Invalid partial recipients message body";
  
  /** Constructor
   * @param addressFactory The address factory used for this message.
   */
  public InvalidPartialRecipientsMessage(AddressFactory addressFactory)
  {
    super(addressFactory);
    
    // Construct the PropertySet arrays.
    Address[] from = new Address[1];
    from[0] = getValidOriginatorAddress();

    // Valid recipients with recipient types 0, 1 and 2.
    Address[] to = new Address[6];
    to[0] = getValidRecipientAddress();
    to[0].setInt(Prop.ROUTING_IDENTIFIER, 1);
    to[0].setInt(Prop.RECIPIENT_TYPE, 0);
    to[1] = getValidRecipientAddress();
    to[1].setInt(Prop.ROUTING_IDENTIFIER, 1);
    to[1].setInt(Prop.RECIPIENT_TYPE, 1);
    to[2] = getValidRecipientAddress();
    to[2].setInt(Prop.ROUTING_IDENTIFIER, 1);
    to[2].setInt(Prop.RECIPIENT_TYPE, 2);
    
    // Invalid recipients with recipient types 0, 1 and 2.
    to[3] = getInvalidRecipientAddress(0);
    to[3].setInt(Prop.ROUTING_IDENTIFIER, 1);
    to[3].setInt(Prop.RECIPIENT_TYPE, 0);
    to[4] = getInvalidRecipientAddress(1);
    to[4].setInt(Prop.ROUTING_IDENTIFIER, 1);
    to[4].setInt(Prop.RECIPIENT_TYPE, 1);
    to[5] = getInvalidRecipientAddress(2);
    to[5].setInt(Prop.ROUTING_IDENTIFIER, 1);
    to[5].setInt(Prop.RECIPIENT_TYPE, 2);
    
    // Add the properties.
    message.setPropertySetArray(Prop.FROM, from);
    // Valid and invalid recipients share one TO array, so a single message carries both.
    message.setPropertySetArray(Prop.TO, to);
    message.setInt(Prop.ROUTING_IDENTIFIER, 1); // Set the Receiver Routing Identifier.
    
    // Set the content type to text, and the test content to our common test string.
    message.setString(Prop.CONTENT_TYPE, "text/plain");
    message.setString(Prop.TEXT_CONTENT, BODY_TEXT);
  }

}
