package network365.agora.unittest.framework.message;

import java.util.Arrays;

import junit.framework.Assert;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.unittest.framework.protocol.Simulation;

/**
 * Provides an interface for generating test messages in the context of the general Agora
 * test framework. Sub classes should provide specific instances of messages.
 */
public abstract class TestMessage {
	
	protected static final int ROUTING_ID_ROUTED = 1;
	protected static final int ROUTING_ID_NOT_ROUTED = 2;
	
	protected final AddressFactory addressFactory;
	protected final Message message;
	
	/**
	 * Constructor for invocation by sub classes.
	 * @param addressFactory a factory implementation used to generate addresses of the required type.
	 */
	protected TestMessage(AddressFactory addressFactory) {
		this.addressFactory = addressFactory;
		// One message per instance, and it is never replaced. asMessage() hands out this same
		// object.
		this.message = MessageFactory.createMessage();
		
		// for use in testing message transmission to, and delivery to routing profiles,
		// the message is given a routed ID by default
		message.setInt(Prop.ROUTING_IDENTIFIER, ROUTING_ID_ROUTED);
	}
	
	/**
	 * Obtains an address from the factory for use in a originator address field, ensuring 
	 * that the returned address has at least the Prop.ADDRESS_TYPE and 
	 * Prop.ADDRESS fields set. Fails the test if the factory returns null or an invalid address.
	 */
	protected Address getValidOriginatorAddress() {
		Address addr = addressFactory.getValidOriginatorAddress();
		
		String errorMessage;
		try {
			if (addr != null) {
				// check that the address has string properties for address type and address
				addr.getString(Prop.ADDRESS_TYPE);
				addr.getString(Prop.ADDRESS);
				
				// originator address is valid
				return addr;
			}
			else {
				errorMessage = 
					new StringBuffer(64).append("Factory returned null originator address.").toString();
			}
		}
		catch (PropertyNotFoundException e) {
			errorMessage = 
				new StringBuffer(64).append("Factory returned invalid originator address.").toString();
		}
		
		// Assert.fail() always throws, so the return below is never reached. It only satisfies the
		// compiler.
		Assert.fail(errorMessage);
		return null;
	}
	
	/**
	 * Obtains an address from the factory for use in a recipient address field, ensuring 
	 * that the returned address has at least the Prop.ADDRESS_TYPE and 
	 * Prop.ADDRESS fields set. Fails the test if the factory returns null or an invalid address.
	 */
	protected Address getValidRecipientAddress() {
		Address addr = addressFactory.getValidRecipientAddress();
		
		String errorMessage;
		try {
			if (addr != null) {
				// check that the address has string properties for address type and address
				addr.getString(Prop.ADDRESS_TYPE);
				addr.getString(Prop.ADDRESS);
				
				// recipient address is valid
				return addr;
			}
			else {
				errorMessage = 
					new StringBuffer(64).append("Factory returned null recipient address.").toString();
			}
		}
		catch (PropertyNotFoundException e) {
			errorMessage = 
				new StringBuffer(64).append("Factory returned invalid recipient address.").toString();
		}
		
		Assert.fail(errorMessage);
		return null;
	}
	
	/**
	 * Obtains a potentially invalid originator address from the factory for use in
	 * checking reactions to invalid addresses on originator address fields.
	 * <p>
	 * The input parameter is used to indicate which fault is required. The interface does not
	 * define the nature or limits of faults to be supplied. Receipt of an index outside of the valid
	 * range, or indication that none are available for testing should be handled by the caller.
	 * Fails the test if the factory returns null.
	 */
	protected Address getInvalidOriginatorAddress(int index) {
		// Only null is rejected here. The address properties are not checked, because the factory
		// is expected to supply a faulty address.
		Address addr = addressFactory.getInvalidOriginatorAddress(index);
		
		if (addr != null) {
			// originator address being invalid is not unexpected
			return addr;
		}
		else {
			String errorMessage = 
				new StringBuffer(64).append("Factory returned null originator address.").toString();
			Assert.fail(errorMessage);
		}
		
		return null;
	}
	
	/**
	 * Obtains a potentially invalid recipient address from the factory for use in
	 * checking reactions to invalid addresses on recipient address fields.
	 * <p>
	 * The input parameter is used to indicate which fault is required. The interface does not
	 * define the nature or limits of faults to be supplied. Receipt of an index outside of the valid
	 * range, or indication that none are available for testing should be handled by the caller.
	 * Fails the test if the factory returns null.
	 */
	protected Address getInvalidRecipientAddress(int index) {
		Address addr = addressFactory.getInvalidRecipientAddress(index);
		
		if (addr != null) {
			return addr;
		}
		else {
			String errorMessage = 
				new StringBuffer(64).append("Factory returned null recipient address.").toString();
			Assert.fail(errorMessage);
		}
		
		return null;
	}
	
	/**
	 * Allows extraction of the message for submission to the production environment.
	 * 
	 * @return the test message as a production message.
	 */
	public final Message asMessage() {
		// Returns the live instance, not a copy. Changes made by the caller alter this test
		// message, and so alter later comparisons.
		return message;
	}
	
	/**
	 * Effect a comparison between the test message and the supplied message.
	 * <p>
	 * The default implementation compares all properties required for a text message. 
	 * The structural comparison should be replaced by a content based one for more complex structures.
	 * If a specific message type requires more comparisons, for example by extended properties, this
	 * should be added by message type specific extension of this class.
	 */
	public void compareTo(Message msg) {
		compareAsTextMessages(msg);
	}
	
	/** 
	 * Generate a simulated protocol response to the test message in the context of
	 * the given simulation and the command being responded to.
	 * 
	 * @param simulation the simulation context in which to generate the response.
	 * @param command the name of the command to which simulation is required.
	 * @param sequenceNumber the command sequence number.
	 * 
	 * @return the simulation route ID to which the message has been routed.
	 */
	public int simulate(Simulation simulation, String command, int sequenceNumber) {
		// The base class has no simulation. Any subclass used with a Simulation must override
		// this, or the test fails. The 0 below is never returned.
		Assert.fail(
			new StringBuffer(128).append("Test message class ").append(this.getClass().getName()).
			append(" has no simulation behaviour defined").toString());
		
		return 0;
	}
	
	/**
	 * Compare as a text message, which implies that these properties are valid: 
	 * <ul>
	 * <li>From
	 * <li>To
	 * <li>Content Type
	 * <li>Text Content
	 * </ul>
	 */
	protected void compareAsTextMessages(Message targetMsg) {
		try {
			// Checks run in order From, To, content type, then text. The first mismatch throws, so
			// the later checks are skipped. A missing property on either message gives one generic
			// failure that does not name the property.
			compareAddressLists(
				"From lists do not match. ",
				message.getPropertySetArrayReadOnly(Prop.FROM),
				targetMsg.getPropertySetArrayReadOnly(Prop.FROM));
		
			compareAddressLists(
				"To lists do not match. ",
				message.getPropertySetArrayReadOnly(Prop.TO),
				targetMsg.getPropertySetArrayReadOnly(Prop.TO));
			
			Assert.assertEquals("Content types do not match. ",
					message.getString(Prop.CONTENT_TYPE),
					targetMsg.getString(Prop.CONTENT_TYPE));
	
			Assert.assertEquals("Text contents do not match. ",
					message.getString(Prop.TEXT_CONTENT),
					targetMsg.getString(Prop.TEXT_CONTENT));
		}
		catch (PropertyNotFoundException e) {
			String errorMessage = "Failed to find required property comparing messages";
			Assert.fail(errorMessage);
		}
	}

	/**
	 * Compare as a binary message, which implies that these properties are valid: 
	 * <ul>
	 * <li>From
	 * <li>To
	 * <li>Content Type
	 * <li>Binary Content
	 * </ul>
	 * <p>
	 * The contents of the Binary Content field must be equal.
	 */
	protected void compareAsBinaryMessages(Message targetMsg) {
		try {
			compareAddressLists(
				"From lists do not match. ",
				message.getPropertySetArrayReadOnly(Prop.FROM),
				targetMsg.getPropertySetArrayReadOnly(Prop.FROM));
		
			compareAddressLists(
				"To lists do not match. ",
				message.getPropertySetArrayReadOnly(Prop.TO),
				targetMsg.getPropertySetArrayReadOnly(Prop.TO));
			
			Assert.assertEquals("Content types do not match. ",
					message.getString(Prop.CONTENT_TYPE),
					targetMsg.getString(Prop.CONTENT_TYPE));
	
			byte[] originalContent = message.getBytes(Prop.BINARY_CONTENT);
			byte[] receivedContent = targetMsg.getBytes(Prop.BINARY_CONTENT);
			
			// Arrays.equals() compares length and every byte, and treats two null arrays as equal.
			Assert.assertTrue("Binary content does not match.",
				Arrays.equals(receivedContent, originalContent));
		}
		catch (PropertyNotFoundException e) {
			String errorMessage = "Failed to find required property comparing messages";
			Assert.fail(errorMessage);
		}
	}

	/**
	 * Utility method to component compare address lists.
	 */
	protected void compareAddressLists(
		String diagnostic, 
		PropertySet [] expected,
		PropertySet [] actual) {
	
		// check lengths of arrays are equal
		if (expected.length != actual.length) {
			// Assert.fail() throws, so the loop below never runs on arrays of different lengths
			// and cannot index past the shorter one.
			String errorMessage = 
				new StringBuffer(128).append(diagnostic).append("Lengths are different. Expected: ").
				append(expected.length).append(
					". Actual: ").append(actual.length).append(".").toString();
			Assert.fail(errorMessage);
		}
		
		try {
			// Addresses are matched by position. The same addresses in a different order count as
			// a mismatch.
			for (int i = 0; i < expected.length; ++i) {
				// check that type strings are equal
				Assert.assertEquals(
					new StringBuffer().append(diagnostic).append("Types differ.").toString(),
					expected[i].getString(Prop.ADDRESS_TYPE),
					actual[i].getString(Prop.ADDRESS_TYPE));
				
				// check that address strings are equal
				Assert.assertEquals(
					new StringBuffer().append(diagnostic).append("Addresses differ.").toString(),
					expected[i].getString(Prop.ADDRESS),
					actual[i].getString(Prop.ADDRESS));
			}
		}
		catch (PropertyNotFoundException e) {
			String errorMessage = "Failed to find required property comparing addresses";
			Assert.fail(errorMessage);
		}
	}

	/**
	 * Effect a content comparison between the test message and the supplied message.
	 * <p>
	 * The default implementation compares the content type and text content of a text message,
	 * returning a boolean value instead of causing assertion failures, after checking that the
	 * From and To lists are equal. The comparison should be replaced
	 * by a content based one for more complex structures. If a specific message type requires more
	 * comparisons, for example by extended properties, this should be added by message type
	 * specific extension of this class.
	 */
	public boolean isEqualTo(Message targetMsg) {		
		try {
			if (! areAddressesEqual(
				"From lists do not match. ",
				message.getPropertySetArrayReadOnly(Prop.FROM),
				targetMsg.getPropertySetArrayReadOnly(Prop.FROM))) return false;
			
			if (! areAddressesEqual(
				"To lists do not match. ",
				message.getPropertySetArrayReadOnly(Prop.TO),
				targetMsg.getPropertySetArrayReadOnly(Prop.TO))) return false;
			
			// Text content is read only when the content types match.
			boolean eq = 
				message.getString(Prop.CONTENT_TYPE).equals(targetMsg.getString(Prop.CONTENT_TYPE));

			if (! eq) return false;
	
			eq = 
				message.getString(Prop.TEXT_CONTENT).equals(targetMsg.getString(Prop.TEXT_CONTENT));				

			return eq;
		} 
		catch (PropertyNotFoundException e) {
			// A missing property on either message yields false instead of failing the test.
			return false;
		}
	}

	/**
	 * Utility method to compare address lists for equality. Returns false if the lists are different 
	 * or cannot be tested. Otherwise returns true.
	 */
	protected boolean areAddressesEqual(
		String diagnostic,
		PropertySet [] expected, 
		PropertySet [] actual) {
	
		// check lengths of arrays are equal
		if (expected.length != actual.length) return false;		
		
		try {
			// Positional comparison. The first differing type or address returns false without
			// checking the rest.
			for (int i = 0; i < expected.length; ++i) {
				// check that type strings are equal
				boolean eq = 
					expected[i].getString(Prop.ADDRESS_TYPE).equals(actual[i].getString(Prop.ADDRESS_TYPE));
				
				if (! eq) return false;
				
				// check that address strings are equal
				eq = expected[i].getString(Prop.ADDRESS).equals(actual[i].getString(Prop.ADDRESS));
				
				if (! eq) return false;
			}
		}
		catch (PropertyNotFoundException e) {
			return false;
		}
		
		return true;
	}
}
