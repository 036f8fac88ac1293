package network365.agora.connector.appsdk;

import java.rmi.RemoteException;
import java.util.Hashtable;

import network365.agora.api.ConnectionException;
import network365.agora.api.connector.Connection;
import network365.agora.api.connector.Session;

/**
 * A client connection for one account.  It keeps its credentials and opens
 * the account's connection on each server its sessions move to.
 */
class ClientConnection implements Connection {

    private final ConnectorConnectionFactory factory;
    private final String account;
    private final String password;
    /** Server -> RemoteConnection. */
    private final Hashtable remotes = new Hashtable();
    private volatile boolean closed;

    ClientConnection(ConnectorConnectionFactory factory, String account, String password) {
        this.factory = factory;
        this.account = account;
        this.password = password;
    }

    ConnectorConnectionFactory getFactory() {
        return factory;
    }

    /** The account's connection on a server, opened there if need be. */
    RemoteConnection remote(ConnectorConnectionFactory.Server server)
        throws RemoteException, ConnectionException
    {
        if (closed)
            throw new ConnectionException("Connection is closed.");
        RemoteConnection remote = (RemoteConnection) remotes.get(server);
        if (remote == null) {
            remote = server.lookup().openConnection(account, password);
            remotes.put(server, remote);
        }
        return remote;
    }

    /** Drops a server's connection after that server failed. */
    void forget(ConnectorConnectionFactory.Server server) {
        remotes.remove(server);
    }

    public Session openSession(int mode, String queueName) throws ConnectionException {
        if (closed)
            throw new ConnectionException("Connection is closed.");
        ClientSession session = new ClientSession(this, mode, queueName);
        session.bind();
        return session;
    }

    /** Closes the connection on every server; sessions already open keep working. */
    public void close() {
        closed = true;
        Object[] open = remotes.values().toArray();
        remotes.clear();
        for (int i = 0; i < open.length; i++) {
            try {
                ((RemoteConnection) open[i]).close();
            }
            catch (RemoteException e) {
                // the server is gone; nothing to close
            }
        }
    }
}
