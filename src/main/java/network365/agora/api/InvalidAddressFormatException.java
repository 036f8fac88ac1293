package network365.agora.api;

/**
 * Thrown when an address does not have the form its type requires.
 */
public class InvalidAddressFormatException extends Exception {

    public InvalidAddressFormatException(String msg) {
        super(msg);
    }
}
