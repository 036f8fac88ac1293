package network365.agora.unittest.framework.message;

import network365.agora.api.Address;
import network365.agora.api.Prop;

/**
 * Test message addressed from a valid originator to a valid recipient, with a text body
 * and a correlation ID.
 *
 */
public class CorrelationIDMessage extends TestMessage {

	protected static final String BODY_TEXT = "Correlation ID message body";
	protected static final String CORRELATION_ID = "CORID:000001";
	
	/**
	 * @param addressFactory   source of the addresses to populate the Message with. 
	 */
	public CorrelationIDMessage(AddressFactory addressFactory) {
		super(addressFactory);
		
		Address[] from = new Address[] {
			getValidOriginatorAddress()
		};

		Address[] to = new Address[] {
			getValidRecipientAddress()
		};
		// The recipient and the message itself both carry routing identifier 1.
		to[0].setInt(Prop.ROUTING_IDENTIFIER, 1);
		
		message.setPropertySetArray(Prop.FROM, from);
		message.setPropertySetArray(Prop.TO, to);
		
		message.setInt(Prop.ROUTING_IDENTIFIER, 1);
		message.setString(Prop.CONTENT_TYPE, "text/plain");
		message.setString(Prop.TEXT_CONTENT, BODY_TEXT);
		// The correlation ID is stored as a one-element string array.
		message.setStringArray(Prop.CORRELATION_ID, new String[] {
			CORRELATION_ID	
		});
	}
}
