package network365.agora.unittest.framework.message;

import junit.framework.Assert;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;

/** Test a message with a high Priority value.
 */
public class HighPriorityMessage extends TestMessage
{
  protected static final String BODY_TEXT = "High priority test message body";
  /**
   * The same constant is set on the message and checked in compareTo, so a change here updates
   * both.
   */
  protected static final int TEST_PRIORITY = 9;
  
  /** Constructor
   * @param addressFactory The address factory used for this message.
   */
  public HighPriorityMessage(AddressFactory addressFactory)
  {
    super(addressFactory);
    
    // Construct the PropertySet arrays.
    Address[] from = new Address[1];
    Address[] to = new Address[1];
    from[0] = getValidOriginatorAddress();
    to[0] = getValidRecipientAddress();
    to[0].setInt(Prop.ROUTING_IDENTIFIER, 1); // set the Routing Identifier
    
    // Add the properties.
    message.setPropertySetArray(Prop.FROM, from);
    message.setPropertySetArray(Prop.TO, to);
    message.setInt(Prop.ROUTING_IDENTIFIER, 1); // set the Routing Identifier
    message.setInt(Prop.PRIORITY, TEST_PRIORITY);
    
    // Set the content type to text, and the test content to our common test string.
    message.setString(Prop.CONTENT_TYPE, "text/plain");
    message.setString(Prop.TEXT_CONTENT, BODY_TEXT);
  }
  
  
  /* (non-Javadoc)
   * @see network365.agora.unittest.framework.message.TestMessage#compareTo(network365.agora.api.Message)
   */
  public void compareTo(Message targetMessage)
  {
    // The base comparison runs first, and the priority is checked only after it passes.
    super.compareTo(targetMessage);
    
    // Verify that the priority matches.
    try
    {
      // The priority must arrive unchanged, as the same int that was set in the constructor.
      Assert.assertEquals("Priorties do not match.", TEST_PRIORITY, targetMessage.getInt(Prop.PRIORITY));
    }
    catch(PropertyNotFoundException err)
    {
      // A missing PRIORITY fails the test instead of letting the comparison pass.
      Assert.fail("Prop.PRIORITY not found in target message.");
    }
  }
}
