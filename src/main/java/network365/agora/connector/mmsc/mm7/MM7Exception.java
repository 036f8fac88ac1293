/*
 * Checked exception for MM7 connector failures, with an optional message and cause.
 */
package network365.agora.connector.mmsc.mm7;

/**
 * Failure of an MM7 connector.
 */
public class MM7Exception extends Exception {

    public MM7Exception() {
    }

    public MM7Exception(String message) {
        super(message);
    }

    public MM7Exception(String message, Throwable cause) {
        super(message, cause);
    }
}
