/*
 * Builds a plain text message on route 1 whose body is exactly the requested number of characters,
 * made by cycling through a fixed word list. Each word and a trailing space are appended while
 * they fit, and the last word is cut to fill the rest. The body is kept so tests can read back
 * what was sent.
 */
package network365.agora.unittest.framework.message;

import network365.agora.api.Address;
import network365.agora.api.Prop;

public class SimpleTextMessage extends TestMessage
    {
    
    /**
     * Held per instance, so every message starts with the first dictionary word.
     */
    private int textIndex = 0;
    
    private static String [] textDictionary =
        {
        "batman@thebatcave.com",
        "$2000 plus tax",
        "he exclaimed!",
        "he was only 50% finished",
        "after the semi-colon; they paused"
        };
    
    protected String msgBody;
    
    public SimpleTextMessage(AddressFactory addressFactory, int size)
        {
        super(addressFactory);
        
        // A negative size throws NegativeArraySizeException here. A size of 0 runs the loop once,
        // appends an empty substring and gives an empty body.
        StringBuffer b = new StringBuffer(size);
        
        int msglen = 0;
        
        // repeat dictionary words until the body is exactly "size" characters long
        do
            {
            // The modulo makes the list repeat from the first word after the fifth.
            String word = textDictionary[textIndex++ % textDictionary.length];
            int wordlen = word.length();
            
            // The +1 counts the trailing space, so a word that exactly fills the size leaves the
            // body ending in a space.
            if (msglen + wordlen + 1 <= size)
                {
                // word fits
                b.append(word);
                b.append(' ');
                msglen += (wordlen + 1);
                }
            else
                {
                // sublen is at most wordlen because the word plus its space did not fit. For
                // example, with size 30 the first word and a space reach 22, then "$2000 plus tax"
                // is cut to "$2000 pl" to reach 30.
                int sublen = (size - msglen); // perform substring
                b.append(word.substring(0, sublen));
                msglen += sublen; 
                }            
            } while (msglen < size);
        
        
        msgBody = b.toString();
        
        Address from[] = new Address[1] ;
        from[0] = getValidOriginatorAddress() ;
        
        Address to[] = new Address[1] ;
        to[0] = getValidRecipientAddress(); 
        to[0].setInt(Prop.ROUTING_IDENTIFIER, 1) ;
        
        // set up the propertyset that will be sent
        message.setPropertySetArray(Prop.FROM, from) ;
        message.setPropertySetArray(Prop.TO, to) ;
        message.setInt(Prop.ROUTING_IDENTIFIER, 1) ;
        message.setString(Prop.CONTENT_TYPE, "text/plain") ;
        message.setString(Prop.TEXT_CONTENT, msgBody) ;
        }

    /**
     * Returns the exact text stored as the message's text content.
     */
    public String getMsgBody()
        {
        return msgBody;            
        }
    }
