package network365.agora.unittest.framework.message;

import network365.agora.api.Address;
import network365.agora.api.Prop;

/**
 * Test message flagged as requesting Delivery Status. It is addressed from a valid originator
 * to two valid recipients, the second of which does not request Delivery Status. The body is text.
 *
 */
public class DeliveryStatusMessage extends TestMessage {
	
	protected static final String BODY_TEXT = "Delivery status message body";

	/**
	 * @param addressFactory   source of the addresses to populate the Message with. 
	 */
	public DeliveryStatusMessage(AddressFactory addressFactory) {
		super(addressFactory);
		
		Address[] from = new Address[] {
			getValidOriginatorAddress()
		};

		Address[] to = new Address[] {
			getValidRecipientAddress(),
			getValidRecipientAddress()
		};
		// Every recipient and the message itself carry routing identifier 1.
		to[0].setInt(Prop.ROUTING_IDENTIFIER, 1);
		to[1].setInt(Prop.ROUTING_IDENTIFIER, 1);
		// Only the second recipient has its own flag, false, against the true set on the message
		// below; the first recipient has none set.
		to[1].setBoolean(Prop.DELIVERY_STATUS_REQUESTED, false);
		
		message.setPropertySetArray(Prop.FROM, from);
		message.setPropertySetArray(Prop.TO, to);
		
		message.setBoolean(Prop.DELIVERY_STATUS_REQUESTED, true);
		message.setInt(Prop.ROUTING_IDENTIFIER, 1);
		message.setString(Prop.CONTENT_TYPE, "text/plain");
		message.setString(Prop.TEXT_CONTENT, BODY_TEXT);
	}

}
