package network365.agora.unittest.framework.message;

import network365.agora.api.Address;
import network365.agora.api.Prop;

/**
 * Test message addressed from a valid originator to six valid recipients. The first three
 * request Delivery Status, the last three do not; within each group the recipient types are
 * 0, 1 and 2 in turn. The body is text.
 *
 */
public class DeliveryStatusRecipientsMessage extends TestMessage {
	
	protected static final String BODY_TEXT = "Delivery status recipients message body.";
	
	/**
	 * @param addressFactory   source of the addresses to populate the Message with. 
	 */
	public DeliveryStatusRecipientsMessage(AddressFactory addressFactory) {
		super(addressFactory);
		
		Address[] from = new Address[] {
			getValidOriginatorAddress()
		};

		Address[] to = new Address[] {
			getValidRecipientAddress(),
			getValidRecipientAddress(),
			getValidRecipientAddress(),
			getValidRecipientAddress(),
			getValidRecipientAddress(),
			getValidRecipientAddress()
		};
		// Every recipient, and the message, has routing identifier 1; only the request flag and
		// RECIPIENT_TYPE differ between them.
		to[0].setBoolean(Prop.DELIVERY_STATUS_REQUESTED, true);
		to[0].setInt(Prop.RECIPIENT_TYPE, 0);
		to[0].setInt(Prop.ROUTING_IDENTIFIER, 1);
		
		to[1].setBoolean(Prop.DELIVERY_STATUS_REQUESTED, true);
		to[1].setInt(Prop.RECIPIENT_TYPE, 1);
		to[1].setInt(Prop.ROUTING_IDENTIFIER, 1);
		
		to[2].setBoolean(Prop.DELIVERY_STATUS_REQUESTED, true);
		to[2].setInt(Prop.RECIPIENT_TYPE, 2);
		to[2].setInt(Prop.ROUTING_IDENTIFIER, 1);
		
		// The last three recipients leave DELIVERY_STATUS_REQUESTED unset rather than false, and
		// the message itself sets no such flag.
		to[3].setInt(Prop.RECIPIENT_TYPE, 0);
		to[3].setInt(Prop.ROUTING_IDENTIFIER, 1);
		
		to[4].setInt(Prop.RECIPIENT_TYPE, 1);
		to[4].setInt(Prop.ROUTING_IDENTIFIER, 1);
		
		to[5].setInt(Prop.RECIPIENT_TYPE, 2);
		to[5].setInt(Prop.ROUTING_IDENTIFIER, 1);
		
		message.setPropertySetArray(Prop.FROM, from);
		message.setPropertySetArray(Prop.TO, to);
		
		message.setInt(Prop.ROUTING_IDENTIFIER, 1);
		message.setString(Prop.CONTENT_TYPE, "text/plain");
		message.setString(Prop.TEXT_CONTENT, BODY_TEXT);
	}
}
