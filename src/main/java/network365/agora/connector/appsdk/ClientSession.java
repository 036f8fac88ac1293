package network365.agora.connector.appsdk;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import network365.agora.api.Address;
import network365.agora.api.ConnectionException;
import network365.agora.api.Message;
import network365.agora.api.connector.Session;

/**
 * A client session.  Each transaction runs on one server, chosen by the
 * factory's mode when the transaction begins; the session keeps one server
 * session per server it has used.  A blocking receive holds no lock, so the
 * session can be closed, and other sessions used, meanwhile.
 */
class ClientSession implements Session {

    private final ClientConnection conn;
    private final int mode;
    private final String queueName;
    /** Server -> RemoteSession. */
    private final Hashtable sessions = new Hashtable();
    /** The server of the current transaction, or null between transactions. */
    private ConnectorConnectionFactory.Server server;
    private RemoteSession current;
    /** True once the current transaction has sent or received. */
    private boolean pending;
    private boolean closed;

    ClientSession(ClientConnection conn, int mode, String queueName) {
        this.conn = conn;
        this.mode = mode;
        this.queueName = queueName;
    }

    /** The server session of the current transaction, choosing a server if none is chosen. */
    synchronized RemoteSession bind() throws ConnectionException {
        if (closed)
            throw new ConnectionException("Session is closed.");
        if (current != null)
            return current;

        ConnectorConnectionFactory factory = conn.getFactory();
        ConnectorConnectionFactory.Server[] order = factory.candidates();
        for (int i = 0; i < order.length; i++) {
            RemoteSession remote = (RemoteSession) sessions.get(order[i]);
            try {
                if (remote == null) {
                    remote = conn.remote(order[i]).openSession(mode, queueName);
                    sessions.put(order[i], remote);
                }
                factory.answered(order[i]);
                server = order[i];
                current = remote;
                return remote;
            }
            catch (RemoteException e) {
                factory.failed(order[i]);
                conn.forget(order[i]);
            }
        }
        throw ConnectorConnectionFactory.noServer(order);
    }

    public Address[] send(Message msg) throws ConnectionException {
        for (int attempt = 0; ; attempt++) {
            RemoteSession remote = bind();
            boolean fresh = isFresh();
            try {
                Address[] failed = remote.send(msg);
                setPending();
                return failed;
            }
            catch (RemoteException e) {
                lost(remote, e, fresh && attempt == 0);
            }
        }
    }

    public Message receive() throws ConnectionException {
        for (int attempt = 0; ; attempt++) {
            RemoteSession remote = bind();
            boolean fresh = isFresh();
            try {
                Message msg = remote.receive();
                setPending();
                return msg;
            }
            catch (RemoteException e) {
                lost(remote, e, fresh && attempt == 0);
            }
        }
    }

    public void commit() throws ConnectionException {
        RemoteSession remote = end();
        try {
            if (remote != null)
                remote.commit();
        }
        catch (RemoteException e) {
            lost(remote, e, false);
        }
    }

    public void rollback() throws ConnectionException {
        RemoteSession remote = end();
        try {
            if (remote != null)
                remote.rollback();
        }
        catch (RemoteException e) {
            lost(remote, e, false);
        }
    }

    /** Closes the session on every server, ending a blocked receive. */
    public void close() {
        Object[] open;
        synchronized (this) {
            if (closed)
                return;
            closed = true;
            open = sessions.values().toArray();
            sessions.clear();
            current = null;
        }
        for (int i = 0; i < open.length; i++) {
            try {
                ((RemoteSession) open[i]).close();
            }
            catch (RemoteException e) {
                // the server is gone; nothing to close
            }
        }
    }

    private synchronized boolean isFresh() {
        return !pending;
    }

    private synchronized void setPending() {
        pending = true;
    }

    /** Ends the current transaction; returns its server session, if any. */
    private synchronized RemoteSession end() throws ConnectionException {
        if (closed)
            throw new ConnectionException("Session is closed.");
        RemoteSession remote = current;
        current = null;
        server = null;
        pending = false;
        return remote;
    }

    /**
     * A server failed under the session: forget it.  Unless the call may be
     * retried on another server (nothing of the transaction was done yet),
     * the transaction is lost.
     */
    private void lost(RemoteSession remote, RemoteException e, boolean retry)
        throws ConnectionException
    {
        ConnectorConnectionFactory.Server failed = null;
        synchronized (this) {
            if (current == remote) {
                failed = server;
                current = null;
                server = null;
                pending = false;
            }
            Iterator it = sessions.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                if (entry.getValue() == remote) {
                    failed = (ConnectorConnectionFactory.Server) entry.getKey();
                    it.remove();
                }
            }
        }
        if (failed != null) {
            conn.getFactory().failed(failed);
            conn.forget(failed);
        }
        if (!retry)
            throw new ConnectionException("Server lost; the transaction is rolled back.", e);
    }
}
