package network365.agora.unittest.framework.message;

import junit.framework.Assert;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.extensions.sms.SMSProp;

/**
 * Provides a text message for use in testing the User Data Header interface to Agora.
 * <p>
 * The implementation content is indicative of the expected formats for the UDH fields, but
 * it is not capable of completely testing the protocol handlers. It also requires the
 * sub-classes to complete a compareTo() implementation.
 */
public class UserDataHeaderMessage extends TestMessage {
		
	// values for the UDH properties
	private static final int ORIGINATOR_PORT_ADDRESS = 512;
	/**
	 * Port addresses are set with setInt, and the concatenation fields below with setShort, which
	 * is why the latter are declared short.
	 */
	private static final int DESTINATION_PORT_ADDRESS = 513;
	
	private static final short CONCAT_MESSAGE_REFERENCE = 1;
	/**
	 * The sequence value 16 lies within the maximum of 32, as SMS concatenation expects.
	 */
	private static final short CONCAT_MESSAGE_SEQUENCE = 16;
	private static final short CONCAT_MESSAGE_MAXIMUM = 32;
	
	public static final String BODY_TEXT = "User Data Header test message body.";
	
	/** 
	 * Constructor building a text message with User Data Header port address and
	 * concatenation properties set.
	 *  
	 * @param addrFac a factory implementation used to generate addresses of the required type.
	 */
	public UserDataHeaderMessage(AddressFactory addrFac) {
		super(addrFac);
		
		// setup the message properties
		Address [] from = new Address[1];
		from[0] = getValidOriginatorAddress();
		Address [] to = new Address[1];
		to[0] = getValidRecipientAddress();
		
		to[0].setInt(Prop.ROUTING_IDENTIFIER, ROUTING_ID_ROUTED);
		
		message.setPropertySetArray(Prop.FROM, from);
		message.setPropertySetArray(Prop.TO, to);
		message.setInt(Prop.ROUTING_IDENTIFIER, ROUTING_ID_ROUTED);
		
		message.setString(Prop.CONTENT_TYPE, "text/plain");
		message.setString(Prop.TEXT_CONTENT, BODY_TEXT);
		
		// setup the UDH properties
		message.setInt(SMSProp.SMS_UDH_ORIGINATOR_PORT_ADDRESS, ORIGINATOR_PORT_ADDRESS);
		message.setInt(SMSProp.SMS_UDH_DESTINATION_PORT_ADDRESS, DESTINATION_PORT_ADDRESS);
		message.setShort(SMSProp.SMS_UDH_CONCAT_MESSAGE_REFERENCE, CONCAT_MESSAGE_REFERENCE);
		message.setShort(SMSProp.SMS_UDH_CONCAT_MESSAGE_SEQUENCE, CONCAT_MESSAGE_SEQUENCE);
		message.setShort(SMSProp.SMS_UDH_CONCAT_MESSAGE_MAXIMUM, CONCAT_MESSAGE_MAXIMUM);
	}
	

	/**
	 * Concrete message types must provide an implementation of this method.
	 * 
	 * @param targetMsg the message being tested for equivalence.
	 */
	public void compareTo(Message targetMsg) {
		// Always fails, and does not fall back to the text comparison in TestMessage. A subclass
		// must override this for the UDH properties to be checked at all.
		Assert.fail(
			new StringBuffer(128).append(
				"compareTo() implementation required by ").
				append(this.getClass().getName()).toString());
	}
}
