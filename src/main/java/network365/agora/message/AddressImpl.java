/*
 * An Address whose properties are stored by PropertySetImpl; PropertySetEncDec and MessageImpl
 * create it for address entries.
 */
package network365.agora.message;

import network365.agora.api.Address;
import network365.agora.props.PropertySetImpl;

/**
 * An address held in memory.
 */
public class AddressImpl extends PropertySetImpl implements Address {

    private static final long serialVersionUID = 1L;

    public AddressImpl() { }
}
