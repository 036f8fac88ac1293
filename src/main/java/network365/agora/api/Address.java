package network365.agora.api;

/**
 * An originator or recipient address: a property set holding at least
 * Prop.ADDRESS_TYPE and Prop.ADDRESS.
 */
public interface Address extends PropertySet {
}
