package network365.agora.connector;

import network365.agora.api.connector.Connection;
import network365.agora.api.connector.ConnectionFactory;
import network365.agora.api.connector.Session;
import network365.agora.api.server.Service;
import network365.agora.api.server.ServiceContext;

/**
 * Base of the connectors that work for one account of the server. The host sets the account
 * name and password and hands over a ServiceContext, which is also the ConnectionFactory the
 * connector opens its connection with.
 */
public abstract class AccountService implements Service {

    private static final String[] STATE_NAMES = { "Stopped", "Starting", "Started", "Stopping" };

    private String accountName;
    private String accountPassword;
    private ServiceContext context;
    private Connection connection;
    private volatile int state = STOPPED;

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountPassword(String accountPassword) {
        this.accountPassword = accountPassword;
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

    /**
     * Starts the service; on failure everything opened so far is released again.
     */
    public synchronized void start() throws Exception {
        if (state != STOPPED)
            throw new IllegalStateException("Service is not stopped");
        state = STARTING;
        try {
            startService();
        }
        catch (Exception e) {
            log(ServiceContext.ERROR, "Cannot start: " + e);
            release();
            throw e;
        }
        state = STARTED;
        log(ServiceContext.INFO, "Started");
    }

    /**
     * Stops the service. Every thread the service started has ended when this returns.
     */
    public synchronized void stop() throws Exception {
        if (state != STARTED)
            return;
        state = STOPPING;
        release();
        log(ServiceContext.INFO, "Stopped");
    }

    private void release() {
        try {
            stopService();
        }
        finally {
            if (connection != null)
                connection.close();
            connection = null;
            state = STOPPED;
        }
    }

    /**
     * Opens a session on the account; the first call opens the connection.
     *
     * @param mode       Connection.SEND, Connection.RECEIVE or both.
     * @param queueName  The queue received from.
     */
    protected Session openSession(int mode, String queueName) throws Exception {
        if (connection == null)
            connection = ((ConnectionFactory) context).openConnection(accountName, accountPassword);
        return connection.openSession(mode, queueName);
    }

    /**
     * Waits until the thread has ended, even when this thread is interrupted meanwhile; the
     * interrupt is kept for the caller.
     */
    protected static void join(Thread thread) {
        boolean interrupted = false;
        while (thread.isAlive()) {
            try {
                thread.join();
            }
            catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    protected ServiceContext getServiceContext() {
        return context;
    }

    /**
     * Logs through the service context.
     */
    protected void log(int level, String msg) {
        if (context != null)
            context.logEvent(level, msg);
    }

    /** Opens sessions and starts threads and listeners. */
    protected abstract void startService() throws Exception;

    /** Ends what startService began; must also cope with a partial start. */
    protected abstract void stopService();
}
