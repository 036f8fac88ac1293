package network365.agora.connector.mmsc.mm7;

/**
 * Failure of an MM7 connector's session with the MMSC.
 */
public class MM7SessionException extends MM7Exception {

    public MM7SessionException(String message) {
        super(message);
    }
}
