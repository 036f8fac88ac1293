package network365.agora.unittest.framework.message;

import junit.framework.Assert;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;

/** Test a message with a high QOS Level.
 */
public class HighQOSMessage extends TestMessage
{
  protected static final String BODY_TEXT = "High quality-of-service test message body";
  /**
   * The same constant is set on the message and checked in compareTo, so a change here updates
   * both.
   */
  protected static final int TEST_QOS_LEVEL = 2;
  
  /** Constructor
   * @param addressFactory The address factory used for this message.
   */
  public HighQOSMessage(AddressFactory addressFactory)
  {
    super(addressFactory);
    
    // Construct the PropertySet arrays.
    Address[] from = new Address[1];
    from[0] = getValidOriginatorAddress();
    
    Address[] to = new Address[1];
    to[0] = getValidRecipientAddress();
    to[0].setInt(Prop.ROUTING_IDENTIFIER, 1); // set the Routing identifier of the recipient.
    
    // Add the properties.
    message.setPropertySetArray(Prop.FROM, from);
    message.setPropertySetArray(Prop.TO, to);
    message.setInt(Prop.ROUTING_IDENTIFIER, 1); // set the Routing identifier.
    message.setInt(Prop.QOS_LEVEL, TEST_QOS_LEVEL);
    
    // Set the content type to text, and the test content to our common test string.
    message.setString(Prop.CONTENT_TYPE, "text/plain");
    message.setString(Prop.TEXT_CONTENT, BODY_TEXT);
  }
  
  
  /* (non-Javadoc)
   * @see network365.agora.unittest.framework.message.TestMessage#compareTo(network365.agora.api.Message)
   */
  public void compareTo(Message targetMessage)
  {
    // The base comparison runs first, and the QOS level is checked only after it passes.
    super.compareTo(targetMessage);
    
    // Verify that the QOS level matches.
    try
    {
      // The QOS level must arrive unchanged, as the same int that was set in the constructor.
      Assert.assertEquals("QOS levels do not match.", TEST_QOS_LEVEL, targetMessage.getInt(Prop.QOS_LEVEL));
    }
    catch(PropertyNotFoundException err)
    {
      // A missing QOS_LEVEL fails the test instead of letting the comparison pass.
      Assert.fail("Prop.QOS_LEVEL not found in target message.");
    }
  }
}
