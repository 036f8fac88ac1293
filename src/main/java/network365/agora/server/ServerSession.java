/*
 * A transacted in-process session. Send reports unroutable addresses at once but buffers the
 * message until commit routes the whole batch. Receive takes entries from the account queue and
 * holds them until commit drops them, or until rollback or close puts them back in their old
 * places. Receive waits inside the queue's lock and only afterwards takes the session lock, so a
 * close from another thread can end that wait.
 */
package network365.agora.server;

import java.util.ArrayList;

import network365.agora.api.Address;
import network365.agora.api.ConnectionException;
import network365.agora.api.Message;
import network365.agora.api.connector.Connection;
import network365.agora.api.connector.Session;
import network365.agora.services.queueservers.MessageQueue;

/**
 * An in-process session.  Sent messages are routed on commit; received
 * messages leave their queue on commit and go back on rollback or close.
 * A blocking receive holds no lock that send, commit or close need.
 */
public class ServerSession implements Session, MessageQueue.Receiver {

    private final AgoraServer server;
    private final Account account;
    private final int mode;
    private final MessageQueue queue;
    private final ArrayList sent = new ArrayList();
    private final ArrayList received = new ArrayList();
    /**
     * Volatile because take reads it through isClosed under the queue's lock, while close sets it
     * under the session lock.
     */
    private volatile boolean closed;

    ServerSession(AgoraServer server, Account account, int mode, MessageQueue queue) {
        this.server = server;
        this.account = account;
        this.mode = mode;
        this.queue = queue;
    }

    public synchronized Address[] send(Message msg) throws ConnectionException {
        check(Connection.SEND, "send()");
        // The unroutable addresses are returned right away, yet the message is still buffered and
        // routed on commit.
        Address[] failed = server.unroutable(msg, account);
        sent.add(msg);
        return failed;
    }

    public Message receive() throws ConnectionException {
        check(Connection.RECEIVE, "receive()");
        MessageQueue.Entry entry;
        try {
            entry = queue.take(this);
        }
        catch (InterruptedException e) {
            throw new ConnectionException("receive() interrupted.", e);
        }
        synchronized (this) {
            // A close that raced with take has already put back the received list, so a freshly
            // taken entry is returned on its own here; a null entry means take itself saw the
            // close.
            if (closed) {
                if (entry != null) {
                    ArrayList back = new ArrayList();
                    back.add(entry);
                    queue.putBack(back);
                }
                throw new ConnectionException("Session closed during receive().");
            }
            received.add(entry);
        }
        return entry.message;
    }

    public synchronized void commit() throws ConnectionException {
        // Mode bit 0 always passes the mode test, so commit and rollback only require an open
        // session.
        check(0, "commit()");
        if (!sent.isEmpty()) {
            server.route(sent, account);
            sent.clear();
        }
        received.clear();
    }

    public synchronized void rollback() throws ConnectionException {
        check(0, "rollback()");
        sent.clear();
        returnReceived();
    }

    public void close() {
        synchronized (this) {
            if (closed)
                return;
            closed = true;
            sent.clear();
            returnReceived();
        }
        // wakeUp runs after the session lock is released; a receiver blocked in take then rechecks
        // isClosed and returns null.
        if (queue != null)
            queue.wakeUp();
    }

    public boolean isClosed() {
        return closed;
    }

    private void returnReceived() {
        if (!received.isEmpty()) {
            queue.putBack(received);
            received.clear();
        }
    }

    private void check(int modeBit, String op) throws ConnectionException {
        if (closed)
            throw new ConnectionException(op + " called on closed session.");
        if ((mode & modeBit) != modeBit)
            throw new ConnectionException(op + " not allowed in session mode [" + mode + "].");
    }
}
