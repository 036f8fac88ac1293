package network365.agora.api;

/**
 * Thrown when a session is opened on a queue the account does not have.
 */
public class QueueNotFoundException extends ConnectionException {

    public QueueNotFoundException(String msg) {
        super(msg);
    }
}
