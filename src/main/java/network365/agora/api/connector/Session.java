package network365.agora.api.connector;

import network365.agora.api.Address;
import network365.agora.api.ConnectionException;
import network365.agora.api.Message;

/**
 * A transacted session: sends and receives take effect on commit.
 */
public interface Session {

    /** Sends a message; returns the recipients that could not be routed. */
    Address[] send(Message msg) throws ConnectionException;

    /** Blocks until a message is available on the session's queue. */
    Message receive() throws ConnectionException;

    void commit() throws ConnectionException;

    void rollback() throws ConnectionException;

    /** Rolls back what is uncommitted and releases the session. */
    void close();
}
