package network365.agora.unittest.framework.protocol;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import org.apache.log4j.Category;

/** SimulationConnector for inbound responders.
 *
 *  @see Simulation
 */
public class SimulationResponder extends SimulationConnector
{
    private static final Category DEFAULT_LOG = Category.getInstance(SimulationResponder.class);

    /** Creates a new simulatied <i>responder</i>.
     */
    public SimulationResponder() { super(DEFAULT_LOG); }

    /** Creates a new simulatied <i>responder</i> with the given configuration settings.
     *
     *  @param address The local address to bind and listen on.
     *  @param port The local port to bind and listen on.
     */
    public SimulationResponder(InetAddress address,int port) {
        this();
        setAddress(address);
        setPort(port);
    }

    /** Gets the accept backlog for the responder.
     *
     *  @return Returns the accept backlog.
     */
    public int getAcceptBacklog() { return acceptBacklog; }

    /** Sets the accept backlog for the responder.
     *
     *  @param backlog The backlog.
     */
    public void setAcceptBacklog(int backlog) { acceptBacklog = backlog; }

    /** Gets the accept timeout for the responder.
     *
     *  @return Returns the timeout in milliseconds.
     */
    public int getAcceptTimeout() { return acceptTimeout; }

    /** Sets the accept timeout for the responder.
     *
     *  @param timeout The timeout in milliseconds.
     */
    public void setAcceptTimeout(int timeout) { acceptTimeout = timeout; }

    protected void openConnector() {
        InetAddress bindAddr = getAddress();
        // The trailing space separates the prefix from the message. "*" stands for the wildcard
        // bind when no address is set.
        setLogPrefix(new StringBuffer(128).append("Responding on ").append((bindAddr != null)?bindAddr.getHostAddress():"*").append(":").append(getPort()).append(" ").toString());

        // Only one listener per responder. A second open without closeConnector fails.
        if (serverSocket != null) fail("Server socket already open");

        // Open server socket
        try {
            // No port check here: port 0 makes ServerSocket pick a free port, while the log prefix
            // still shows 0. A backlog of 0 or less lets ServerSocket use its own default.
            serverSocket = (bindAddr != null)?new ServerSocket(getPort(),acceptBacklog,bindAddr):new ServerSocket(getPort(),acceptBacklog);
        } catch(IOException e) {
            // This generally only happens if the port is already in use
            fail("Failed to create server socket",e);
        } catch(SecurityException e) {
            // Security settings prevent creation of the server socket
            fail("Security settings prevented setting up server socket");
        }

        // Set timeout
        try {
            // A timeout of 0 makes accept wait with no limit.
            serverSocket.setSoTimeout(acceptTimeout);
        } catch(SocketException e) {
            // The socket is closed and nulled before failing, so closeConnector has nothing left
            // over and a later openConnector passes the already-open check.
            try { serverSocket.close(); } catch(IOException ignored) { }
            serverSocket = null;
            // This should only occur of the underlying impl doesn't support timeout's (don't know what kind of implementation that could be...)
            fail("Unexpected error configuring server socket",e);
        }
    }

    // Called to wait for a connection and return a connected socket
    protected Socket getConnectorSocket() {
        Socket s = null;
        try {
            // accept waits at most acceptTimeout ms. Its SocketTimeoutException is an
            // InterruptedIOException, so that catch must stay ahead of the IOException one.
            s = serverSocket.accept();
        } catch(InterruptedIOException e) {
            fail(new StringBuffer(128).append("Timed out waiting for connection after ").append(acceptTimeout).append("ms").toString());
        } catch(IOException e) {
            fail("Unexpected error accepting connection");
        } catch(SecurityException e) {
            fail("Security settings prevented accepting socket",e);
        }
        return s;
    }

    // Shuts down any open server socket
    protected void closeConnector() {
        // Close open connection (if one was open)
        if (serverSocket != null)
        {
            try {
                serverSocket.close();
            } catch(IOException ignored) {
                warn("Ignoring exception while closing server socket");
            }
            // Always null connection
            serverSocket = null;
        }

        // Reset log prefix
        setLogPrefix(null);
    }

    // ------------------------------------------------------------------
    // Defaults
    public static final int DEFAULT_ACCEPT_TIMEOUT = 10 * 1000;
    public static final int DEFAULT_ACCEPT_BACKLOG = 50;

    // Configurables
    private int acceptTimeout = DEFAULT_ACCEPT_TIMEOUT;
    /**
     * Backlog and timeout are read when the connector opens, so changes apply from the next
     * openConnector. The timeout is also quoted in the timeout failure message.
     */
    private int acceptBacklog = DEFAULT_ACCEPT_BACKLOG;

    // Connector socket for responders
    private ServerSocket serverSocket;

    // ------------------------------------------------------------------
}
