/*
 * Builds a plain text test message from one originator to one recipient on route 1, with a
 * quality-of-service level set. On comparison it runs the superclass checks first, then also
 * checks that level on the received message.
 */
package network365.agora.unittest.framework.message;

import junit.framework.Assert;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;

/**
 * A plain text message submitted with a normal quality-of-service level.
 */
public class NormalQOSMessage
    extends TestMessage
    {
    
    protected static final String BODY_TEXT = "Normal quality-of-service test message body" ;
    
    /**
     * The same value is written into the message by the constructor and expected back in
     * compareTo, so changing it here changes both sides of the test.
     */
    protected static final int TEST_QOS_LEVEL = 1 ;
    
    public NormalQOSMessage(AddressFactory addressFactory)
        {
        super(addressFactory) ;
        
        Address[] from = new Address[1] ;
        from[0] = getValidOriginatorAddress() ;
        
        Address[] to = new Address[1] ;
        to[0] = getValidRecipientAddress() ;
        // The recipient and the message both use route 1, so the single recipient goes on the
        // message's own route.
        to[0].setInt(Prop.ROUTING_IDENTIFIER, 1) ;
        
        message.setPropertySetArray(Prop.FROM, from) ;
        message.setPropertySetArray(Prop.TO, to) ;
        message.setInt(Prop.ROUTING_IDENTIFIER, 1) ;
        message.setInt(Prop.QOS_LEVEL, TEST_QOS_LEVEL) ;
        message.setString(Prop.CONTENT_TYPE, "text/plain") ;
        message.setString(Prop.TEXT_CONTENT, BODY_TEXT) ;
        }

    public void compareTo(Message targetMessage)
        {
        // Runs first, so an assertion failure here throws before the QOS level is checked.
        super.compareTo(targetMessage) ;
        
        try
            {
            Assert.assertEquals(
                    "QOS levels do not match.",
                    TEST_QOS_LEVEL,
                    targetMessage.getInt(Prop.QOS_LEVEL)) ;
            }
        catch (PropertyNotFoundException exception)
            {
            // A missing QOS property becomes a test failure with this text instead of an uncaught
            // exception.
            Assert.fail ("Prop.QOS_LEVEL not found in target message.") ;
            }
        }
    }
