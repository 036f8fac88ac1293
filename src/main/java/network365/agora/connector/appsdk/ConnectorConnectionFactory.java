package network365.agora.connector.appsdk;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import network365.agora.api.AuthenticationException;
import network365.agora.api.ConnectionException;
import network365.agora.api.connector.Connection;
import network365.agora.api.connector.ConnectionFactory;

/**
 * The application SDK's connection factory: opens connections to Agora
 * servers over RMI.  It connects lazily, in openConnection.
 *
 * Properties:
 * <pre>
 * mzone.agora.connector.host, .port          the primary server
 * mzone.agora.connector.loadBalanceWeighting the primary's weight (1)
 * mzone.agora.connector.alternatives         alternative names, in order
 * mzone.agora.connector.alternatives.NAME.host, .port, .loadBalanceWeighting
 * mzone.agora.connector.retryinterval        seconds before a dead server is tried again (30)
 * mzone.agora.connector.mode                 failOver (default), failBack or loadBalance
 * </pre>
 * failOver stays on the server that last answered and moves along the list
 * when it fails; failBack does so too, but probes the primary every retry
 * interval and moves back when it answers; loadBalance gives each
 * transaction to a live server, in proportion to the weights.
 */
public class ConnectorConnectionFactory extends ConnectionFactory {

    private static final String PREFIX = "mzone.agora.connector.";

    static final int FAIL_OVER = 0;
    static final int FAIL_BACK = 1;
    static final int LOAD_BALANCE = 2;

    /** One configured server. */
    static class Server {
        final String host;
        final int port;
        final int weight;
        /** Smooth weighted round-robin counter. */
        int current;
        /** Not tried again before this time (ms) when others are live. */
        long deadUntil;

        Server(String host, int port, int weight) {
            this.host = host;
            this.port = port;
            this.weight = weight;
        }

        RemoteConnector lookup() throws RemoteException {
            try {
                return (RemoteConnector) LocateRegistry.getRegistry(host, port)
                    .lookup(RemoteConnector.NAME);
            }
            catch (NotBoundException e) {
                throw new RemoteException("No Application Connector at " + this);
            }
        }

        public String toString() {
            return host + ":" + port;
        }
    }

    private Server[] servers;
    private int mode;
    private long retryMillis;
    /** The server failOver and failBack use. */
    private int active;
    private Timer failBackTimer;
    private volatile boolean shutDown;

    protected void initialize(Properties props) throws ConnectionException {
        if (props == null)
            throw new ConnectionException("No connector properties given.");
        try {
            ArrayList list = new ArrayList();
            list.add(server(props, PREFIX));
            StringTokenizer names = new StringTokenizer(props.getProperty(PREFIX + "alternatives", ""), " ,");
            while (names.hasMoreTokens())
                list.add(server(props, PREFIX + "alternatives." + names.nextToken() + "."));
            servers = (Server[]) list.toArray(new Server[list.size()]);
            retryMillis = 1000L * Integer.parseInt(props.getProperty(PREFIX + "retryinterval", "30").trim());
        }
        catch (NumberFormatException e) {
            throw new ConnectionException("Invalid number in connector properties: " + e.getMessage());
        }

        String modeName = props.getProperty(PREFIX + "mode", "failOver").trim();
        if (modeName.equalsIgnoreCase("failOver"))
            mode = FAIL_OVER;
        else if (modeName.equalsIgnoreCase("failBack"))
            mode = FAIL_BACK;
        else if (modeName.equalsIgnoreCase("loadBalance"))
            mode = LOAD_BALANCE;
        else
            throw new ConnectionException("Unknown connector mode [" + modeName + "].");

        if (mode == FAIL_BACK) {
            failBackTimer = new Timer("Agora failBack probe", true);
            failBackTimer.schedule(new TimerTask() {
                public void run() {
                    probePrimary();
                }
            }, retryMillis, retryMillis);
        }
    }

    private static Server server(Properties props, String prefix) throws ConnectionException {
        String host = props.getProperty(prefix + "host");
        String port = props.getProperty(prefix + "port");
        if (host == null || port == null)
            throw new ConnectionException("Missing " + prefix + "host or " + prefix + "port.");
        String weight = props.getProperty(prefix + "loadBalanceWeighting", "1");
        return new Server(host.trim(), Integer.parseInt(port.trim()), Integer.parseInt(weight.trim()));
    }

    /**
     * Authenticates on the first server that answers.
     *
     * @throws ConnectionException "No server available" when none answers.
     */
    public Connection openConnection(String account, String password)
        throws AuthenticationException, ConnectionException
    {
        if (shutDown)
            throw new ConnectionException("Connection factory is shut down.");
        ClientConnection conn = new ClientConnection(this, account, password);
        Server[] order = candidates();
        for (int i = 0; i < order.length; i++) {
            try {
                conn.remote(order[i]);
                answered(order[i]);
                return conn;
            }
            catch (RemoteException e) {
                failed(order[i]);
            }
        }
        throw noServer(order);
    }

    /** Stops the failBack probe and refuses new connections; open ones keep working. */
    public void shutdown() {
        shutDown = true;
        synchronized (this) {
            if (failBackTimer != null)
                failBackTimer.cancel();
            failBackTimer = null;
        }
    }

    /** The servers to try for a new connection or transaction, best first. */
    synchronized Server[] candidates() {
        Server[] order = new Server[servers.length];
        if (mode != LOAD_BALANCE) {
            for (int i = 0; i < servers.length; i++)
                order[i] = servers[(active + i) % servers.length];
            return order;
        }

        // live servers first, the pick of the weighted round-robin leading
        long now = System.currentTimeMillis();
        int n = 0, total = 0;
        Server pick = null;
        for (int i = 0; i < servers.length; i++) {
            if (servers[i].deadUntil <= now) {
                servers[i].current += servers[i].weight;
                total += servers[i].weight;
                if (pick == null || servers[i].current > pick.current)
                    pick = servers[i];
            }
        }
        if (pick != null) {
            pick.current -= total;
            order[n++] = pick;
        }
        for (int i = 0; i < servers.length; i++) {
            if (servers[i] != pick && servers[i].deadUntil <= now)
                order[n++] = servers[i];
        }
        for (int i = 0; i < servers.length; i++) {
            if (servers[i].deadUntil > now)
                order[n++] = servers[i];
        }
        return order;
    }

    /** Records that a server answered: failOver and failBack stay on it. */
    synchronized void answered(Server server) {
        server.deadUntil = 0;
        if (mode != LOAD_BALANCE) {
            for (int i = 0; i < servers.length; i++) {
                if (servers[i] == server)
                    active = i;
            }
        }
    }

    /** Records that a server did not answer. */
    synchronized void failed(Server server) {
        server.deadUntil = System.currentTimeMillis() + retryMillis;
    }

    static ConnectionException noServer(Server[] tried) {
        StringBuffer buf = new StringBuffer("No server available (tried");
        for (int i = 0; i < tried.length; i++)
            buf.append(' ').append(tried[i]);
        return new ConnectionException(buf.append(").").toString());
    }

    /** failBack: moves back to the primary once it answers again. */
    private void probePrimary() {
        synchronized (this) {
            if (active == 0)
                return;
        }
        try {
            servers[0].lookup();
            answered(servers[0]);
        }
        catch (Exception e) {
            failed(servers[0]);
        }
    }
}
