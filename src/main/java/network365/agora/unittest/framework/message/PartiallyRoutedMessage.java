package network365.agora.unittest.framework.message;

import junit.framework.Assert;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;

/**
 * A message that is partially routed; one subset of message recipients
 * uses one route, and a different subset uses another.
 *
 */
public class PartiallyRoutedMessage
    extends TestMessage
    {
    protected static final String TEXT_BODY =
            "Partially routed message body." ;
    
    /** An array containing the actual originator address used in this message. */
    protected Address[] testOriginator ;
    
    /** An array containing the recipient addresses expected in the received message. */
    protected Address[] testRecipients ;
    
    /**
     * Builds a message with four recipients; the first two use route 0 and
     * the last two use route 1, which is also the message's route.
     *
     * @param   addressFactory  a reference to the calling test case's Address Factory
     */
    public PartiallyRoutedMessage(AddressFactory addressFactory)
        {
        super(addressFactory) ;
        
        Address from[] = new Address[1] ;
        from[0] = getValidOriginatorAddress() ;
        
        // Four recipients drawn in turn from the factory; indices 0 and 1 carry route 0, indices 2
        // and 3 carry route 1.
        Address to[] = new Address[4] ;
        to[0] = getValidRecipientAddress() ;
        to[0].setInt(Prop.ROUTING_IDENTIFIER, 0) ;
        to[1] = getValidRecipientAddress() ;
        to[1].setInt(Prop.ROUTING_IDENTIFIER, 0) ;
        to[2] = getValidRecipientAddress() ;
        to[2].setInt(Prop.ROUTING_IDENTIFIER, 1) ;
        to[3] = getValidRecipientAddress() ;
        to[3].setInt(Prop.ROUTING_IDENTIFIER, 1) ;
        
        // set up the originator and recipient addresses used to verify the message
        testOriginator = new Address[1] ;
        // The same originator Address object that is placed in FROM below.
        testOriginator[0] = from[0] ;
        
        // Only to[2] and to[3] share the message's route 1, so these two, not all four, are what
        // the received TO list is checked against.
        testRecipients = new Address[2] ;
        testRecipients[0] = to[2] ;
        testRecipients[1] = to[3] ;
        
        // set up the propertyset that will be sent
        message.setPropertySetArray(Prop.FROM, from) ;
        message.setPropertySetArray(Prop.TO, to) ;
        message.setInt(Prop.ROUTING_IDENTIFIER, 1) ;
        message.setString(Prop.CONTENT_TYPE, "text/plain") ;
        message.setString(Prop.TEXT_CONTENT, TEXT_BODY) ;
        }
        
    /**
     * Verifies the contents of a message received by a different client application
     * with that of the test message. Only the recipients on route 1 are expected
     * in the received message.
     *
     * @exception AssertionFailedError if messages do not match
     */
    public void compareTo(Message targetMessage)
        {
        // The comparison is done wholly here: originators, route-1 recipients, content type and
        // text content.
        try
            {
            // compare originator and recipient addresses
            compareAddressLists(
                    "Failed to match originator addresses.",
                    testOriginator,
                    targetMessage.getPropertySetArrayReadOnly(Prop.FROM)) ;
            compareAddressLists(
                    "Failed to match recipient addresses.",
                    testRecipients,                
                    targetMessage.getPropertySetArrayReadOnly(Prop.TO)) ;
                
            // compare body
            Assert.assertEquals(
                    "Content types do not match. ",
                    message.getString(Prop.CONTENT_TYPE),
                    targetMessage.getString(Prop.CONTENT_TYPE)) ;
            Assert.assertEquals (
                    "Text contents do not match. ",
                    message.getString(Prop.TEXT_CONTENT),
                    targetMessage.getString(Prop.TEXT_CONTENT)) ;
            }
        catch (PropertyNotFoundException exception)
            {
            // A missing property in either the received message or this test message ends in this
            // one failure, which does not say which property was absent.
            Assert.fail ("Properties missing during comparison.") ;
            } 
        }
    }
