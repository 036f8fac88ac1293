/*
 * Builds a message from one originator to one recipient on route 1, whose body is the caller's
 * byte array under the caller's content type. Received messages are compared only through the
 * inherited binary comparison.
 */
package network365.agora.unittest.framework.message;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.Prop;

/**
 * A simple message with binary content of a given content type.
 */ 
public class SimpleBinaryMessage
    extends TestMessage
    {
    
    private String contentType;
    private byte[] content;
    
    public SimpleBinaryMessage(AddressFactory addressFactory, String contentType, byte[] content)
        {
        super(addressFactory) ;
        
        this.contentType = contentType;
        this.content = content;
        
        Address[] from = new Address[1] ;
        from[0] = getValidOriginatorAddress() ;
        
        Address[] to = new Address[1] ;
        to[0] = getValidRecipientAddress() ;
        to[0].setInt(Prop.ROUTING_IDENTIFIER, 1) ;
        
        message.setPropertySetArray(Prop.FROM, from) ;
        message.setPropertySetArray(Prop.TO, to) ;
        message.setInt(Prop.ROUTING_IDENTIFIER, 1) ;
        message.setString(Prop.CONTENT_TYPE, contentType) ;
        message.setBytes(Prop.BINARY_CONTENT, content) ;
        }

    public void compareTo(Message targetMessage)
        {
        // Replaces the inherited comparison instead of adding to it, because super.compareTo is
        // never called.
        compareAsBinaryMessages(targetMessage);
        }
    }
