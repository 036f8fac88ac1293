package network365.agora.api;

/**
 * Thrown when a property set holds no property of the requested name and type.
 */
public class PropertyNotFoundException extends Exception {

    public PropertyNotFoundException(String msg) {
        super(msg);
    }
}
