/*
 * Opens in-process sessions on one account of an AgoraServer. Each session gets the server, the
 * account and the mode, and a receiving session also gets the account queue it reads from. The
 * closed flag only gates openSession, so closing a connection leaves its existing sessions
 * running.
 */
package network365.agora.server;

import network365.agora.api.ConnectionException;
import network365.agora.api.QueueNotFoundException;
import network365.agora.api.connector.Connection;
import network365.agora.api.connector.Session;
import network365.agora.services.queueservers.MessageQueue;

/**
 * An in-process connection to one account of the server.
 */
public class ServerConnection implements Connection {

    private final AgoraServer server;
    private final Account account;
    private volatile boolean closed;

    ServerConnection(AgoraServer server, Account account) {
        this.server = server;
        this.account = account;
    }

    public Session openSession(int mode, String queueName) throws ConnectionException {
        if (closed)
            throw new ConnectionException("openSession() called on closed connection.");
        // A mode needs at least one of the SEND and RECEIVE bits. SEND alone passes and gets a
        // null queue, since a queue is looked up only for RECEIVE, and a null queue name falls
        // back to inbox.
        if ((mode & (SEND | RECEIVE)) == 0)
            throw new ConnectionException("Unknown session mode [" + mode + "].");

        MessageQueue queue = null;
        if ((mode & RECEIVE) != 0) {
            String name = queueName == null ? "inbox" : queueName;
            queue = account.getQueue(name);
            if (queue == null)
                throw new QueueNotFoundException("Account [" + account.getName()
                                                 + "] has no queue [" + name + "].");
        }
        return new ServerSession(server, account, mode, queue);
    }

    /** Refuses new sessions; sessions already open stay usable. */
    public void close() {
        closed = true;
    }
}
