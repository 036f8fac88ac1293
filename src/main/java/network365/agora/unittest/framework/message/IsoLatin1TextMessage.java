package network365.agora.unittest.framework.message;

import network365.agora.api.Prop;
import network365.agora.api.PropertySet;

/** 
 * Test message whose body contains characters from the ISO Latin 1 range.
 */
public class IsoLatin1TextMessage extends TestMessage
{
  /**
   * Message body with a few extended ISO Latin 1 characters.
   */
  public static final String MESSAGE_BODY = "IsoLatin1 Body: \u00A5 \u00AE \u00BF";

  /**
   * Constructor.
   * @param addressFactory The address factory used for this message.
   */
  public IsoLatin1TextMessage(AddressFactory addressFactory)
  {
    super(addressFactory);

    // The arrays are declared as PropertySet rather than Address, which setPropertySetArray
    // accepts.
    PropertySet[] from = { getValidOriginatorAddress() };
    PropertySet[] to = { getValidRecipientAddress() };
    // Only the recipient carries a routing identifier. No message-level ROUTING_IDENTIFIER is set
    // here.
    to[0].setInt(Prop.ROUTING_IDENTIFIER, 1);

    message.setPropertySetArray(Prop.FROM, from);
    message.setPropertySetArray(Prop.TO, to);

    message.setString(Prop.CONTENT_TYPE, "text/plain");
    // The body includes U+00A5, U+00AE and U+00BF. All lie above 7-bit ASCII but within Latin 1,
    // so they must survive an 8-bit encoding.
    message.setString(Prop.TEXT_CONTENT, MESSAGE_BODY);
  }
}
