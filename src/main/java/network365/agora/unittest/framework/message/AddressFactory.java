package network365.agora.unittest.framework.message;

import network365.agora.api.Address;

/**
 * Supplies originator and recipient addresses for test messages.
 *
 */
public interface AddressFactory {

	/**
	 * @return a valid originator address.
	 */
	public Address getValidOriginatorAddress();
	
	/**
	 * @param type selects the kind of invalid address to return.
	 * @return an invalid originator address.
	 */
	public Address getInvalidOriginatorAddress(int type);
	
	/**
	 * @return a valid recipient address.
	 */
	public Address getValidRecipientAddress();
	
	/**
	 * @param type selects the kind of invalid address to return.
	 * @return an invalid recipient address.
	 */
	public Address getInvalidRecipientAddress(int type);
	
	/**
	 * Resets the factory to its initial state.
	 */
	public void reset();
}
