package network365.agora.api;

/**
 * Thrown when a connection, session or queue operation fails.
 */
public class ConnectionException extends Exception {

    public ConnectionException(String msg) {
        super(msg);
    }

    public ConnectionException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
