/*
 * Builds a plain text message from one originator to two recipients on route 1. Read confirmation
 * is requested for the whole message, but the second recipient sets it to false, and the
 * comparison is inherited unchanged.
 */
package network365.agora.unittest.framework.message;

import network365.agora.api.Address;
import network365.agora.api.Prop;

/**
 * Test message for read receipt test cases; the overall message requests
 * read confirmation while one recipient explicitly does not.
 */
public class ReadReceiptMessage
    extends TestMessage
    {
        protected static final String BODY_TEXT = "Read receipt message body." ;

        public ReadReceiptMessage(AddressFactory addressFactory)
        {
        super(addressFactory) ;
        
        Address[] from = new Address[1] ;
        from[0] = getValidOriginatorAddress() ;
        
        Address[] to = new Address[2] ;
        to[0] = getValidRecipientAddress() ;
        to[0].setInt(Prop.ROUTING_IDENTIFIER, 1) ;
        to[1] = getValidRecipientAddress() ;
        to[1].setInt(Prop.ROUTING_IDENTIFIER, 1) ;
        // Only the second recipient carries its own read-confirmation flag, and it is the opposite
        // of the message-level true set below.
        to[1].setBoolean(Prop.READ_CONFIRMATION_REQUESTED, false) ;
        
        message.setPropertySetArray(Prop.FROM, from) ;
        message.setPropertySetArray(Prop.TO, to) ;
        message.setInt(Prop.ROUTING_IDENTIFIER, 1) ;
        
        message.setBoolean(Prop.READ_CONFIRMATION_REQUESTED, true) ;
            
        message.setString(Prop.CONTENT_TYPE, "text/plain") ;
        message.setString(Prop.TEXT_CONTENT, BODY_TEXT) ;
        }
    }
