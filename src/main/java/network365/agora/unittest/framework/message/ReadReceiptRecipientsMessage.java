/*
 * Builds a plain text message on route 1 with six recipients, pairing each recipient type 0, 1 and
 * 2 with and without a per-recipient read-confirmation request. The constructor sets no
 * message-level read-confirmation flag, and the comparison is inherited unchanged.
 */
package network365.agora.unittest.framework.message;

import network365.agora.api.Address;
import network365.agora.api.Prop;

/**
 * Test message for read receipt test cases; typically used to test the case
 * where only a subset of the message recipients request read confirmation.
 */
public class ReadReceiptRecipientsMessage
    extends TestMessage
    {
    protected static final String BODY_TEXT = "Read receipt recipients message body." ;
    
    public ReadReceiptRecipientsMessage(AddressFactory addressFactory)
        {
        super(addressFactory) ;
        
        Address[] from = new Address[1] ;
        from[0] = getValidOriginatorAddress() ;
        
        // Indices 0 to 2 request read confirmation with types 0, 1 and 2. Indices 3 to 5 repeat
        // the same types without the flag, so each type appears once with it and once without.
        Address[] to = new Address[6] ;
        
        to[0] = getValidRecipientAddress() ;
        to[0].setBoolean(Prop.READ_CONFIRMATION_REQUESTED, true) ;
        to[0].setInt(Prop.RECIPIENT_TYPE, 0) ;
        to[0].setInt(Prop.ROUTING_IDENTIFIER, 1) ;
        
        to[1] = getValidRecipientAddress() ;
        to[1].setBoolean(Prop.READ_CONFIRMATION_REQUESTED, true) ;
        to[1].setInt(Prop.RECIPIENT_TYPE, 1) ;
        to[1].setInt(Prop.ROUTING_IDENTIFIER, 1) ;        
        
        to[2] = getValidRecipientAddress() ;
        to[2].setBoolean(Prop.READ_CONFIRMATION_REQUESTED, true) ;
        to[2].setInt(Prop.RECIPIENT_TYPE, 2) ;
        to[2].setInt(Prop.ROUTING_IDENTIFIER, 1) ;
        
        to[3] = getValidRecipientAddress() ;
        // From here on the read-confirmation property is left unset rather than set to false.
        to[3].setInt(Prop.RECIPIENT_TYPE, 0) ;
        to[3].setInt(Prop.ROUTING_IDENTIFIER, 1) ;
        
        to[4] = getValidRecipientAddress() ;
        to[4].setInt(Prop.RECIPIENT_TYPE, 1) ;
        to[4].setInt(Prop.ROUTING_IDENTIFIER, 1) ;
        
        to[5] = getValidRecipientAddress() ;
        to[5].setInt(Prop.RECIPIENT_TYPE, 2) ;
        to[5].setInt(Prop.ROUTING_IDENTIFIER, 1) ;
        
        message.setPropertySetArray(Prop.FROM, from) ;
        message.setPropertySetArray(Prop.TO, to) ;
        
        // The message and all six recipients share route 1.
        message.setInt(Prop.ROUTING_IDENTIFIER, 1) ;
        
        message.setString(Prop.CONTENT_TYPE, "text/plain") ;
        message.setString(Prop.TEXT_CONTENT, BODY_TEXT) ;
        }
    
    }
