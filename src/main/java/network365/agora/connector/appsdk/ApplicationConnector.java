/*
 * Runs the server side of the application SDK over Java RMI. start creates a registry on the port
 * and binds this connector's stub under NAME, then openConnection, only while started, logs the
 * client in through the service context acting as a ConnectionFactory and returns an exported
 * RemoteConnectionImpl wrapper. That wrapper's openSession exports a RemoteSessionImpl around a
 * local Session in the same way. Every wrapper is recorded in exported until it is closed, either
 * by its client, by RMI when no client holds it any longer, or by stop, which closes them all
 * before unexporting the connector and registry.
 */
package network365.agora.connector.appsdk;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.HashSet;

import network365.agora.api.Address;
import network365.agora.api.ConnectionException;
import network365.agora.api.Message;
import network365.agora.api.connector.Connection;
import network365.agora.api.connector.ConnectionFactory;
import network365.agora.api.connector.Session;
import network365.agora.api.server.Service;
import network365.agora.api.server.ServiceContext;

/**
 * The server side of the application SDK: an RMI registry on its port, with
 * this connector bound in it.  Each remote connection and session stands for
 * one opened through the ConnectionFactory its service context is.  All
 * remote objects share the registry's port.
 */
public class ApplicationConnector implements Service, RemoteConnector {

    /**
     * getServiceStateString indexes this array by state, so its order has to match the values of
     * the state constants.
     */
    private static final String[] STATE_NAMES = { "Stopped", "Starting", "Started", "Stopping" };

    private int port = 1099;
    private ServiceContext context;
    private volatile int state = STOPPED;
    private Registry registry;
    /** Remote connections and sessions still exported. */
    private final HashSet exported = new HashSet();

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getServiceState() {
        return state;
    }

    public String getServiceStateString() {
        return STATE_NAMES[state];
    }

    public void setServiceContext(ServiceContext ctx) {
        context = ctx;
    }

    public synchronized void start() throws Exception {
        state = STARTING;
        try {
            registry = LocateRegistry.createRegistry(port);
            // The connector's stub shares the registry's port, so clients reach both through one
            // listening socket.
            registry.rebind(NAME, UnicastRemoteObject.exportObject(this, port));
        }
        catch (Exception e) {
            // stop copes with a partial start: registry is still null if createRegistry failed,
            // and unexporting the never-exported connector only raises a NoSuchObjectException,
            // which unexport swallows.
            stop();
            throw e;
        }
        state = STARTED;
        context.logEvent(ServiceContext.INFO, "Application Connector listening on port " + port);
    }

    /** Closes every remote session (ending blocked receives) and the registry. */
    public synchronized void stop() {
        state = STOPPING;
        Object[] open;
        // A snapshot is taken because each close calls unexport, which removes from exported, and
        // iterating the set itself would then be modifying it mid-loop.
        synchronized (exported) {
            open = exported.toArray();
        }
        for (int i = 0; i < open.length; i++) {
            if (open[i] instanceof RemoteSessionImpl)
                ((RemoteSessionImpl) open[i]).close();
            else
                ((RemoteConnectionImpl) open[i]).close();
        }
        // unexport forces the removal, so calls still running on the connector do not hold the
        // shutdown.
        unexport(this);
        if (registry != null)
            unexport(registry);
        registry = null;
        state = STOPPED;
    }

    public RemoteConnection openConnection(String account, String password)
        throws ConnectionException
    {
        // Rejects clients during start and stop as well as when stopped; state is volatile, so it
        // is read here without taking the connector's lock.
        if (state != STARTED)
            throw new ConnectionException("Application Connector is not started.");
        Connection conn;
        try {
            conn = ((ConnectionFactory) context).openConnection(account, password);
        }
        catch (ConnectionException e) {
            // A failed login is logged on the server and the same exception reaches the client.
            context.logEvent(ServiceContext.WARNING, e.getMessage());
            throw e;
        }
        return (RemoteConnection) export(new RemoteConnectionImpl(conn));
    }

    private Remote export(Remote obj) throws ConnectionException {
        try {
            Remote stub = UnicastRemoteObject.exportObject(obj, port);
            synchronized (exported) {
                // An object enters the set only once it is exported, so stop never tries to close
                // one that failed to export.
                exported.add(obj);
            }
            return stub;
        }
        catch (RemoteException e) {
            throw new ConnectionException("Cannot export remote object.", e);
        }
    }

    private void unexport(Remote obj) {
        synchronized (exported) {
            // Removal comes first so the set loses the object even when it was already unexported,
            // as when stop and unreferenced both close it.
            exported.remove(obj);
        }
        try {
            UnicastRemoteObject.unexportObject(obj, true);
        }
        catch (NoSuchObjectException e) {
            // already gone
        }
    }

    /** A connection as its client sees it; closed when the client drops it. */
    private class RemoteConnectionImpl implements RemoteConnection, Unreferenced {

        private final Connection conn;

        RemoteConnectionImpl(Connection conn) {
            this.conn = conn;
        }

        public RemoteSession openSession(int mode, String queueName) throws ConnectionException {
            return (RemoteSession) export(new RemoteSessionImpl(conn.openSession(mode, queueName)));
        }

        public void close() {
            conn.close();
            unexport(this);
        }

        /**
         * RMI calls this once no client holds a reference, so a client that vanishes still
         * releases its server connection.
         */
        public void unreferenced() {
            close();
        }
    }

    /** A session as its client sees it; closed when the client drops it. */
    private class RemoteSessionImpl implements RemoteSession, Unreferenced {

        private final Session session;

        RemoteSessionImpl(Session session) {
            this.session = session;
        }

        public Address[] send(Message msg) throws ConnectionException {
            return session.send(msg);
        }

        /**
         * The RMI call thread waits here until the local session returns; closing this session
         * through stop ends such a wait.
         */
        public Message receive() throws ConnectionException {
            return session.receive();
        }

        public void commit() throws ConnectionException {
            session.commit();
        }

        public void rollback() throws ConnectionException {
            session.rollback();
        }

        public void close() {
            session.close();
            unexport(this);
        }

        public void unreferenced() {
            close();
        }
    }
}
