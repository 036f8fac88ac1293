package network365.agora.unittest.framework.protocol;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.log4j.Category;

/** SimulationConnector for outbound initiators.
 *
 *  @see Simulation
 */
public class SimulationInitiator extends SimulationConnector
{
    private static final Category DEFAULT_LOG = Category.getInstance(SimulationInitiator.class);

    /** Creates a new simulatied <i>initiator</i>.
     */
    public SimulationInitiator() { super(DEFAULT_LOG); }

    /** Creates a new simulatied <i>initiator</i> with the given configuration settings.
     *
     *  @param address The destination address to connect to.
     *  @param port The destination port to connect to.
     */
    public SimulationInitiator(InetAddress address,int port) {
        this();
        // A null destination falls back to LOCALHOST_ADDRESS. The responder instead keeps null to
        // mean all local addresses.
        setAddress((address == null)?LOCALHOST_ADDRESS:address);
        setPort(port);
    }

    /**
     * Only validates and sets the log prefix. The connection is made later, in getConnectorSocket.
     */
    protected void openConnector() {
        if (getAddress() == null) fail("Bind address was not set");
        // Port 0 is rejected as well as negatives, because an outbound connection needs a concrete
        // port.
        if (getPort() <= 0) fail("Bind port was not set");

        // Set log prefix
        setLogPrefix(new StringBuffer(128).append("Initiating to ").append(getAddress().getHostAddress()).append(":").append(getPort()).append(" ").toString());
    }

    protected Socket getConnectorSocket() {
        Socket socket = null;
        try {
            // Blocks until connected or refused. No connect timeout is set here.
            socket = new Socket(getAddress(),getPort());
        } catch(IOException e) {
            // This happens if the far port refused our connection (ConnectException), or the connection timed out, etc...
            fail("Could not establish connection",e);
        } catch(SecurityException e) {
            fail("Security settings prevented accepting socket",e);
        }
        return socket;
    }

    /**
     * Only the log prefix is reset. The socket returned by getConnectorSocket is not closed here.
     */
    protected void closeConnector() {
        // Reset log prefix
        setLogPrefix(null);
    }
}
