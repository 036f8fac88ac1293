package network365.agora.unittest.framework.message;

import network365.agora.api.Address;
import network365.agora.api.Prop;

/**
 * Message with invalid recipients.
 */
public class InvalidRecipientsMessage extends TestMessage
{
  //String constants
  protected static final String BODY_TEXT = "Invalid recipients message body";
  
  /** Constructor
   * @param addressFactory The address factory used for this message.
   */
  public InvalidRecipientsMessage(AddressFactory addressFactory)
  {
    super(addressFactory);
    
    // Construct the PropertySet arrays.
    Address[] from = new Address[1];
    // The originator is valid, so the recipients are the only invalid part of the message.
    from[0] = getValidOriginatorAddress();

    // Invalid recipients; recipient types cycle through 0, 1 and 2.
    Address[] to = new Address[5];
    to[0] = getInvalidRecipientAddress(0);
    to[0].setInt(Prop.ROUTING_IDENTIFIER, 1);
    to[0].setInt(Prop.RECIPIENT_TYPE, 0);
    to[1] = getInvalidRecipientAddress(1);
    to[1].setInt(Prop.ROUTING_IDENTIFIER, 1);
    to[1].setInt(Prop.RECIPIENT_TYPE, 1);
    to[2] = getInvalidRecipientAddress(2);
    to[2].setInt(Prop.ROUTING_IDENTIFIER, 1);
    to[2].setInt(Prop.RECIPIENT_TYPE, 2);
    to[3] = getInvalidRecipientAddress(3);
    to[3].setInt(Prop.ROUTING_IDENTIFIER, 1);
    to[3].setInt(Prop.RECIPIENT_TYPE, 0);
    to[4] = getInvalidRecipientAddress(4);
    to[4].setInt(Prop.ROUTING_IDENTIFIER, 1);
    to[4].setInt(Prop.RECIPIENT_TYPE, 1);
    
    // Add the properties.
    message.setPropertySetArray(Prop.FROM, from);
    // There are five invalid recipients and no valid one.
    message.setPropertySetArray(Prop.TO, to);
    message.setInt(Prop.ROUTING_IDENTIFIER, 1); // Set the Receiver Routing Identifier.
    // Set the content type to text, and the test content to our common test string.
    message.setString(Prop.CONTENT_TYPE, "text/plain");
    message.setString(Prop.TEXT_CONTENT, BODY_TEXT);
  }

}
