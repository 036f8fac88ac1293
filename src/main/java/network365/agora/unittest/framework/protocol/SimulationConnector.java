package network365.agora.unittest.framework.protocol;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

import org.apache.log4j.Category;

/**
 * The <code>SimulationConnector</code> abstract class is the super class
 * of socket connectors.  A connector runs in a separate child thread and
 * drives a list of simulations, one per connection socket supplied by the
 * subclass.
 * <p>
 * One creates a connector instance and adds simulations to it with
 * {@link #addSimulation(Simulation)}, prior to starting it in a background
 * thread with {@link #start()}.
 */
public abstract class SimulationConnector extends SimulationLogger implements Runnable {

    /**
     * Simulation port assignment for first simulation unit testing socket-based connector.
     */
    public static final int SIMULATION_PORT1 = 30101;

    /**
     * Simulation port assignment for second simulation unit testing socket-based connector.
     */
    public static final int SIMULATION_PORT2 = 30102;

    /**
     * Simulation port assignment for third simulation unit testing socket-based connector.
     */
    public static final int SIMULATION_PORT3 = 30103;

    /**
     * Simulation port assignment for fourth simulation unit testing socket-based connector.
     */
    public static final int SIMULATION_PORT4 = 30104;

    /**
     * The default I/O timeout (in milliseconds) to be used by the simulation connector class.
     */
    public static final int DEFAULT_IO_TIMEOUT = 10 * 1000;

    /**
     * Default stop timeout in milliseconds.
     */
    public static final int DEFAULT_STOP_TIMEOUT = 32 * 1000;

    /**
     * The base address associated with the localhost address to be used for simulation unit testing.
     */
    public static InetAddress LOCALHOST_ADDRESS;

    /*
     * Initialize the localhost address used for simulation unit testing.
     */
    static {

        //
        // The simple solution is get the address of the current host.
        try {
            // Runs once when the class loads. getLocalHost returns this host's own address, not
            // necessarily loopback. If lookup fails, Assert.fail throws an Error out of the static
            // initializer. The class then fails to initialize, and later uses get
            // NoClassDefFoundError.
            LOCALHOST_ADDRESS =
                InetAddress.getLocalHost();

        } catch (UnknownHostException ex) {

            //
            // Honestly, that is bad news.
            Assert.fail(
                    new StringBuffer(128)
                    .append("Unable to determine local host address! Exception: ")
                    .append(ex.toString())
                    .toString());
        }
    }

    /**
     * This variable is the IP address associated with the connector.
     * This value may be set in subclasses as there is no single
     * value for all cases.
     */
    private InetAddress connectAddress;

    /**
     * This variable is the IP port associated with the connector.
     * This value may be set in subclasses as there is no single
     * value for all cases.
     */
    private int connectPort;

    /**
     * This variable stores the I/O timeout for the simulation connector class instance.
     * DEFAULT_IO_TIMEOUT is the default I/O timeout to be used
     */
    private int connectionIoTimeout = DEFAULT_IO_TIMEOUT;

    /**
     * This variable is my internal list of simulations to be run, in order, one per
     * connection socket.
     */
    private List simulationList;

    /**
     * This variable contains the thread group being used to create the threads for this server.
     */
    private ThreadGroup connectorThreadGroup;

    /**
     * This variable contains the thread being used to run the connector.
     */
    private Thread connectorThread;

    /**
     * This variable contains the list of thread exceptions and test failures that were triggered by the background
     * threads that are part of this framework.
     */
    private List threadExceptionList;

    /**
     * Constructs a connector that logs assertion failures and messages to
     * the given log category.
     * <p>
     * @param log the default log category
     */
    protected SimulationConnector(Category log) {

        //
        // Everything is done by the upper layers.
        super(log);

        //
        // Allocate the set of per simulation data objects.
        simulationList =
            new ArrayList();
    }

    /**
     * Gets the IP address associated with this connector.
     * <p>
     * @return <code>InetAddress</code>
     */
    public InetAddress getAddress() {
        // Null until setAddress is called.
        return this.connectAddress;
    }

    /**
     * Sets the IP address associated with this connector.
     * Typically, this method is pre-called before invoking {@link #start()}.
     * <p>
     * @param address the IP address.
     */
    public void setAddress(InetAddress address) {
        this.connectAddress = address;
    }

    /**
     * Gets the IP port associated with this connector.
     * <p>
     * @return the IP port
     */
    public int getPort() {
        // Zero until setPort is called.
        return this.connectPort;
    }

    /**
     * Sets the IP port associated with this connector.
     * Typically, this method is pre-called before invoking {@link #start()}.
     * <p>
     * @param port the IP port
     */
    public void setPort(int port) {
        this.connectPort = port;
    }


    /**
     * Gets the I/O timeout for the connector.
     * <p>
     * @return the IO timeout to be used
     */
    public int getIoTimeout() {
        // In milliseconds, 10000 by default. runSimulation applies it to each socket through
        // setSoTimeout, where 0 means reads never time out.
        return this.connectionIoTimeout;
    }

    /**
     * Sets the I/O timeout for the connector.
     * <p>
     * @param timeout the timeout value
     */
    public void setIoTimeout(int timeout) {
        // Applies only to sockets passed to runSimulation after this call. Sockets already in use
        // keep their timeout.
        this.connectionIoTimeout = timeout;
    }

    /**
     * This method is used to add a simulation instance to the list of simulations be driven
     * by this connector.
     * <p>
     * @param simulation the simulation instance
     */
    public void addSimulation(Simulation simulation) {

        //
        // Add the simulation instance to the sets of simulated requests to be driven per accepted connection.
        simulationList.add(simulation);
    }

    /**
     * This method is used to start the simulation connector.
     * This will start the thread and run the simulation.
     * <p>
     * The default implementation of this method does the following:
     * <ul>
     * <li> Call {@link #openConnector()} to open the connector.
     * <li> Create the thread group and start the single thread
     *      created on behalf of the connector.
     * </ul>
     * <p>
     * @exception junit.framework.AssertionFailedError thrown if the
     * connector thread-group is already created or if the
     * thread cannot be created or started
     */
    public void start() {

        //
        // Has the thread group already been created?
        if (connectorThreadGroup != null) {

            //
            // It's already there.
            fail("The connector thread group is already started");
        }

        //
        // Create the server before we start spawning threads.
        openConnector();

        //
        // Create a thread group that reports uncaught exceptions to the connector.
        connectorThreadGroup =
            new ThreadGroup(new StringBuffer()
            .append(getLogPrefix())
            .append(" group").toString()) {

            // Uncaught throwables from threads in this group come here. ThreadDeath goes on to the
            // default handler. Everything else is recorded in threadExceptionList and reported by
            // stop(long).
            public void uncaughtException(Thread thr, Throwable ex) {

                //
                // Screen the exception ourselves and only pass it up
                // the chain when asked to.
                if (notifyThreadException(thr, ex)) {

                    //
                    // Continue up the chain.
                    super.uncaughtException(thr, ex);
                }
            }
        };

        //
        // Allocate the exception list so that background failures
        // can be reported when the connector stops.
        threadExceptionList =
            Collections.synchronizedList(new ArrayList());

        //
        // Now catch any exception from setting up the connector.
        try {

            //
            // Create the connector thread.
            connectorThread =
                new Thread(
                    connectorThreadGroup,
                    this,
                    getLogPrefix());

            //
            // Launch the connector thread.
            connectorThread.start();

        } catch (Throwable ex) {

            //
            // Clear the thread group and thread.
            connectorThreadGroup = null;
            // Clearing the group lets a later start() pass the already-started check again.
            connectorThread = null;

            //
            // This is bad news.  The thread creation failed.
            fail(
                new StringBuffer(128)
                .append("Failed to start connector thread; Exception: ")
                .append(ex.toString())
                .toString());
        }
    }

    /**
     * This method waits for the connector thread to exit without any timeout limit.
     * The equivalent of {@link #waitForStop(long)} with a zero wait.
     */
    public void waitForStop() {
        // Thread.join(0) waits with no time limit.
        waitForStop(0);
    }

    /**
     * This method waits for the connector thread to exit.
     * @param joinWaitMillis the maximum wait in milliseconds (0 waits forever)
     */
    public void waitForStop(long joinWaitMillis) {

        //
        // First wait for the connector thread to terminate.
        if (connectorThread != null) {

            //
            // This does the trick but catches an exception
            // that you really don't expect.
            try {

                //
                // Join the connector thread.
                connectorThread.join(joinWaitMillis);

            } catch (InterruptedException ex) {

                //
                // Just bail on that thread.
                fail(
                    new StringBuffer(128)
                    .append("Timeout waiting for connector thread [")
                    .append(connectorThread.getName())
                    .append("] failed to join; abandoning").toString());
            }

            //
            // Seriously, the connector thread is a goner.
            connectorThread = null;
        }
    }

    /**
     * This method stops the connector.  It waits for the connector thread
     * to finish, closes the connector and fails the test if any background
     * thread reported an exception.
     */
    public void stop() {
        // Blocks until the connector thread ends. closeConnector runs before any background
        // failure is reported, so a failed run still closes its connector.
        stop(0);
    }

    /**
     * The parametric equivalent of {@link #stop}.
     * @param joinWaitMillis the maximum wait in milliseconds (0 waits forever)
     */
    public void stop(long joinWaitMillis) {

        //
        // First wait for the connector thread to terminate.
        waitForStop(joinWaitMillis);

        //
        // Has the connector group been created?
        if (connectorThreadGroup != null) {

            //
            // Clear the connector thread group.
            connectorThreadGroup = null;
        }

        //
        // Cleanup after the server connection is closed.
        closeConnector();

        //
        // Walk the list to check for any thread exception list.  This list is
        // managed by the thread exception handler routine.
        if (threadExceptionList.size() != 0) {

            //
            // Dump the exceptions to the log.
            for (int i = 0; i < threadExceptionList.size(); i++) {

                //
                // Post and log any non-test thread exceptions.
                Throwable t = (Throwable)threadExceptionList.get(i);

                //
                // Log the failure.
                warn("Background thread exception", t);
            }

            //
            // Now we can bomb.
            fail("Unhandled exception(s) in test threads; see log warnings.");
        }
    }

    /**
     * This method should be invoked in a <code>tearDown()</code> call to do final cleanup on the
     * connector.
     */
    public void cleanup() {

        //
        // Just call in the sub-class to close the connector.
        closeConnector();
    }

    /**
     * Runs one simulation over the given connected socket.  The socket timeout is set
     * to the connector I/O timeout, the simulation is attached to the socket and run,
     * and the simulation is always closed afterwards.
     * <p>
     * @param simulation the simulation instance to be run
     * @param socket the connected socket to run the simulation over
     *
     * @exception junit.framework.AssertionFailedError thrown by the simulation instance
     * to indicate failure or thrown by this method if the socket timeout cannot be set
     */
    public void runSimulation(Simulation simulation, Socket socket) {

        //
        // Set the I/O timeout for the socket.
        try {

            //
            // Use whatever timeout was assigned to the connector.
            socket.setSoTimeout(connectionIoTimeout);

        } catch (IOException ex) {

            //
            // We're dead.
            fail(
                new StringBuffer(128)
                .append("Failed to set default socket options; Exception: ")
                .append(ex.toString()).toString());
        }

        //
        // Provide the I/O streams for the simulation.
        simulation.attach(socket);

        //
        // Run the simulation.
        try {

            //
            // Now we can start the transfers.
            simulation.run();

        } finally {

            //
            // Close the connection.
            simulation.close();
        }
    }

    /**
     * The main thread execution control method.
     * To start a connector, ones can invoke the {@link #start} method.
     * <p>
     * The default implementations invokes {@link #runConnectorSimulations} to do the work of the run.
     */
    public void run() {
        // Runs on the connector thread created by start(). A failure thrown by one simulation ends
        // this loop, so later simulations never run. The throwable then reaches the thread group's
        // uncaughtException.
        runConnectorSimulations();
    }

    /**
     * Abstract API method which must be implemented by every subclass.
     * The responsibility of this method is to create the simulation connector necessary
     * for it to allow this connector to execute {@link Simulation}s passed by the {@link #addSimulation}
     * method.
     */
    protected abstract void openConnector();

    /**
     * Gets the connector socket to be used for the next simulation.
     * A concrete implementation should return a connected socket.
     * @return connector socket.
     */
    protected abstract Socket getConnectorSocket();

    /**
     * The cleanup counterpart of {@link #openConnector}.
     */
    protected abstract void closeConnector();

    /**
     * Runs each added simulation in turn, on the current thread, using a socket
     * obtained from {@link #getConnectorSocket()} and {@link #runSimulation}.
     */
    protected void runConnectorSimulations() {

        //
        // Process in the simulations to run them in order.
        for (int i = 0; i < simulationList.size(); i++) {

            //
            // Get the next simulator from the list.
            Simulation sim =
                (Simulation)simulationList.get(i);

            //
            // Get the socket for this simulation from the subclass.
            Socket sock = getConnectorSocket();

            //
            // We're golden.  Let the simulation code proceed.
            runSimulation(sim, sock);
        }
    }

    /**
     * This method is called by the connector thread group whenever a connector thread
     * generates an exception not handled by the calling code.  Exceptions other than
     * <code>ThreadDeath</code> are recorded for the check done by {@link #stop(long)}.
     * <p>
     * @param thread the failing thread
     * @param throwable the throwable
     *
     * @return <code>true</code> if the exception should be passed to the default
     * thread group handler; <code>false</code> if it has been handled here
     */
    final boolean notifyThreadException(Thread thread, Throwable throwable) {

        //
        // If this is a ThreadDeath exception, don't bother with
        // it.
        if (throwable instanceof ThreadDeath) {

            //
            // That was quick.
            return true;
        }

        //
        // Check if we have to log it.
        if (!(throwable instanceof AssertionFailedError)) {

            //
            // This is serious.  Log the failure and the exception
            // that triggered it.
            warn(
                new StringBuffer(128)
                .append("Unhandled exception in connector thread [")
                .append(thread.getName())
                .append("] - Exception: ")
                .append(throwable.toString()).toString());
        }

        //
        // Add the exception to the internal list to save for later.
        // It is reported when the connector is stopped.
        threadExceptionList.add(throwable);

        //
        // Handled here.
        return false;
    }
}
