package network365.agora.unittest.framework.message;

import network365.agora.api.Address;
import network365.agora.api.Prop;

/**
 * Provides a text message for use in testing the delivery and routing of text messages
 * containing UCS-2 characters.
 */
public class Ucs2TextMessage extends TestMessage {
		
	/**
	 * Index of next text word to use when building a message.
	 */
	protected int textIndex = 0;
	
	/** a set of Unicode Strings including Japanese and Chinese characters */
	static protected String [] textDictionary = {
		"katakana \u30A7",
		"hangzhou \u3029",
		"hiragana \u307E",
		"CJK \u4EDD"
	};
	
	// private members to hold message body
	private String msgBody;
	
	/** 
	 * Constructor to be used for generating a sized Unicode message body. Computer generated
	 * Unicode message bodies are artificial, but must be correctly segmented and re-formed by Agora.
	 * <p>
	 * THE LENGTH SUPPLIED IS THE NUMBER OF CHARACTERS IN THE MESSAGE BODY,
	 * NOT THE RESULTING NUMBER OF BYTES.
	 * 
	 * @param addrFac a factory implementation used to generate addresses of the required type.
	 * @param length the length of the message body text field.
	 */
	public Ucs2TextMessage(AddressFactory addrFac, int length) {
		super(addrFac);
		
		int msglen = 0;
		StringBuffer b = new StringBuffer(length);
		do {
			// textIndex starts at 0 for each instance, so every message begins with the first
			// dictionary word.
			String word = textDictionary[textIndex++ % textDictionary.length];
			
			int wordlen = word.length();
			if (msglen + wordlen + 1 <= length) {
				b.append(word);
				b.append(' ');
				msglen += (wordlen + 1);
			} else {
				int sublen = length - msglen;
				b.append(word.substring(0,sublen));
				msglen += sublen;
			}
		} while (msglen < length);
		
		msgBody = b.toString();
		
		// setup the message properties
		Address [] from = new Address[1];
		from[0] = getValidOriginatorAddress();
		Address [] to = new Address[1];
		to[0] = getValidRecipientAddress();
		
		// The routed identifier is set on the recipient address as well as on the message.
		to[0].setInt(Prop.ROUTING_IDENTIFIER, ROUTING_ID_ROUTED);
		
		message.setPropertySetArray(Prop.FROM, from);
		message.setPropertySetArray(Prop.TO, to);
		message.setInt(Prop.ROUTING_IDENTIFIER, ROUTING_ID_ROUTED);
		
		message.setString(Prop.CONTENT_TYPE, "text/plain");
		message.setString(Prop.TEXT_CONTENT, msgBody);
	}
	
	/** Return the message body as applied to the message. */
	public String getMsgBody() {
		return msgBody;
	}
}
