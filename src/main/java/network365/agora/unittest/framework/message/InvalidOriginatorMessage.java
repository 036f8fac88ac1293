package network365.agora.unittest.framework.message;

import network365.agora.api.Address;
import network365.agora.api.Prop;

/** Invalid originator message.
 */
public class InvalidOriginatorMessage extends TestMessage
{
  //String constants
  protected static final String BODY_TEXT = "Invalid originator message body.";

  /** Constructor
   * @param addressFactory The address factory used for this message.
   */
  public InvalidOriginatorMessage(AddressFactory addressFactory)
  {
    super(addressFactory);
    
    // Construct the PropertySet arrays.
    Address[] from = new Address[5];
    from[0] = getInvalidOriginatorAddress(0);
    from[1] = getInvalidOriginatorAddress(1);
    from[2] = getInvalidOriginatorAddress(2);
    from[3] = getInvalidOriginatorAddress(3);
    from[4] = getInvalidOriginatorAddress(4);
    
    Address[] to = new Address[1];
    // The recipient is valid and routed, so the originators are the only invalid part of the
    // message.
    to[0] = getValidRecipientAddress();
    to[0].setInt(Prop.ROUTING_IDENTIFIER, 1); // Set the Routing Identifier.
    
    // Add the properties.
    message.setPropertySetArray(Prop.FROM, from);
    message.setPropertySetArray(Prop.TO, to);
    message.setInt(Prop.ROUTING_IDENTIFIER, 1); // Set the Routing Identifier.
    
    // Set the content type to text, and the test content to our common test string.
    message.setString(Prop.CONTENT_TYPE, "text/plain");
    message.setString(Prop.TEXT_CONTENT, BODY_TEXT);
  }

}
