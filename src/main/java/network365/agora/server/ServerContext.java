package network365.agora.server;

import java.util.Properties;

import network365.agora.api.AuthenticationException;
import network365.agora.api.ConnectionException;
import network365.agora.api.connector.Connection;
import network365.agora.api.connector.ConnectionFactory;
import network365.agora.api.server.ServiceContext;

import org.apache.log4j.Logger;

/**
 * What the server hands each service it hosts: event logging under the
 * service's class name, and in-process connections to the server's accounts.
 */
public class ServerContext extends ConnectionFactory implements ServiceContext {

    private final AgoraServer server;
    private final Logger log;

    ServerContext(AgoraServer server, Class serviceClass) {
        this.server = server;
        this.log = Logger.getLogger(serviceClass.getName());
    }

    protected void initialize(Properties props) { }

    public Connection openConnection(String account, String password)
        throws AuthenticationException, ConnectionException
    {
        return server.openConnection(account, password);
    }

    /** The server's life is its own: a service cannot shut it down. */
    public void shutdown() { }

    public void logEvent(int level, Object msg) {
        if (level < INFO)
            log.debug(msg);
        else if (level < WARNING)
            log.info(msg);
        else if (level < ERROR)
            log.warn(msg);
        else if (level < 85)
            log.error(msg);
        else
            log.fatal(msg);
    }

    public void logEvent(int level, int category, Object msg) {
        logEvent(level, msg);
    }
}
