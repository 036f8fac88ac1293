package network365.agora.unittest.framework.message;

import network365.agora.api.Address;
import network365.agora.api.Prop;

/**
 * Test message with a text body of a given length, built from a small dictionary of words.
 * It is addressed from a valid originator to a valid recipient.
 *
 */
public class ExtendedTextMessage extends TestMessage {

	/**
	 * Starts at 0, so every message body begins with the first dictionary word.
	 */
	protected int textIndex = 0;
	
	protected static String[] textDictionary = {
		
			"[squares only]",
		
			//Euro symbol, Unicode 20AC
			"euro k - " + '\u20AC' + " k",
			
			"~ swanson",
			
			"{curly wurly}"
	};
	
	private String msgBody;
	
	/**
	 * @param addressFactory   source of the addresses to populate the Message with. 
	 * @param size the number of characters in the message body to generate. 
	 */
	public ExtendedTextMessage(AddressFactory addressFactory, int size) {
		super(addressFactory);

		StringBuffer b = new StringBuffer(size);
		
		int msglen = 0;
		// Words rotate through the dictionary, each followed by a space, and the last word is cut
		// so the body is exactly size chars. For size 20, "[squares only] " fills 15 and "euro "
		// the last 5. Size 0 gives an empty body.
		do {
			String word = textDictionary[textIndex++ % textDictionary.length];			
			int wordlen = word.length();
			
			if (msglen + wordlen + 1 <= size) {
				b.append(word);
				b.append(' ');
				msglen += wordlen+1;
			} else {
				// truncate the last word to fill exactly up to size
				int sublen = size - msglen;
				b.append(word.substring(0,sublen));
				msglen += sublen;
			}
		} while (msglen < size);
		
		msgBody = b.toString();
		
		Address[] from = new Address[] {
			getValidOriginatorAddress()
		};

		Address[] to = new Address[] {
			getValidRecipientAddress()
		};
		to[0].setInt(Prop.ROUTING_IDENTIFIER, 1);
		
		message.setPropertySetArray(Prop.FROM, from);
		message.setPropertySetArray(Prop.TO, to);
		
		message.setInt(Prop.ROUTING_IDENTIFIER, 1);
		message.setString(Prop.CONTENT_TYPE, "text/plain");
		message.setString(Prop.TEXT_CONTENT, msgBody);
	}
	
	/**
	 * @return the String that makes up the message body.  
	 */
	public String getMsgBody() {
		return msgBody;
	}
}
