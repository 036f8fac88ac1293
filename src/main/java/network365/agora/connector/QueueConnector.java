package network365.agora.connector;

import network365.agora.api.ConnectionException;
import network365.agora.api.connector.Connection;
import network365.agora.api.connector.ConnectionFactory;
import network365.agora.api.server.Service;
import network365.agora.api.server.ServiceContext;

/**
 * The part every protocol connector shares: the service state, the account
 * and queue it works for, and event logging through its ServiceContext.
 *
 * The connector reaches its queues through its ServiceContext, which is also
 * a ConnectionFactory.  Subclasses start and stop their own threads in
 * startConnector() and stopConnector(); stop() returns when they have ended.
 */
public abstract class QueueConnector implements Service {

    private static final String[] STATE_NAMES = { "Stopped", "Starting", "Started", "Stopping" };

    private volatile int state = STOPPED;
    private ServiceContext context;

    private String accountName = "";
    private String accountPassword = "";
    private String queueName = "";

    public int getServiceState() {
        return state;
    }

    public String getServiceStateString() {
        return STATE_NAMES[state];
    }

    public void setServiceContext(ServiceContext ctx) {
        context = ctx;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String name) {
        accountName = (name == null) ? "" : name;
    }

    public String getAccountPassword() {
        return accountPassword;
    }

    public void setAccountPassword(String password) {
        accountPassword = (password == null) ? "" : password;
    }

    public String getQueueName() {
        return queueName;
    }

    /** The queue whose messages the connector takes; "" means "inbox". */
    public void setQueueName(String name) {
        queueName = (name == null) ? "" : name;
    }

    public synchronized void start() throws Exception {
        if (state != STOPPED) {
            throw new IllegalStateException("Cannot start: connector is " + getServiceStateString());
        }
        state = STARTING;
        try {
            startConnector();
        }
        catch (Exception e) {
            state = STOPPED;
            throw e;
        }
        state = STARTED;
    }

    public synchronized void stop() throws Exception {
        if (state != STARTED) {
            return;
        }
        state = STOPPING;
        try {
            stopConnector();
        }
        finally {
            state = STOPPED;
        }
    }

    /** Starts the connector's threads; must not wait for a peer. */
    protected abstract void startConnector() throws Exception;

    /** Ends every thread startConnector() started before it returns. */
    protected abstract void stopConnector() throws Exception;

    /** True from start until stop begins: the connector's threads run while it holds. */
    protected boolean isRunning() {
        return state == STARTING || state == STARTED;
    }

    /** Logs through the ServiceContext (levels as in ServiceContext). */
    protected void log(int level, String msg) {
        ServiceContext ctx = context;
        if (ctx != null) {
            ctx.logEvent(level, msg);
        }
    }

    /** Opens a connection for the connector's account. */
    protected Connection openConnection() throws ConnectionException {
        if (!(context instanceof ConnectionFactory)) {
            throw new ConnectionException("The service context gives no connection factory");
        }
        return ((ConnectionFactory) context).openConnection(accountName, accountPassword);
    }

    /** The queue name to open a receiving session with: null for the default queue. */
    protected String queueToOpen() {
        return (queueName.length() == 0) ? null : queueName;
    }
}
