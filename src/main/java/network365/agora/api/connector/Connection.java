package network365.agora.api.connector;

import network365.agora.api.ConnectionException;

/**
 * A connection to the server for one account.
 */
public interface Connection {

    /** Session mode bit: the session sends messages. */
    int SEND = 1;
    /** Session mode bit: the session receives messages from its queue. */
    int RECEIVE = 2;

    /**
     * Opens a session.
     *
     * @param mode       SEND, RECEIVE or both.
     * @param queueName  The queue received from; null means "inbox".
     */
    Session openSession(int mode, String queueName) throws ConnectionException;

    void close();
}
