/*
 * Stand-in for the management SDK's AgentConnectionFactory class, which no
 * registry serves.  Written from its callers: only
 * getRemoteServerConnection(host, port, credentials) is used.
 */
package network365.management.sdk.connector;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Opens JMX connections to a managed server (stand-in).
 */
public final class AgentConnectionFactory {

    private AgentConnectionFactory() { }

    /**
     * Connects to the JMX connector server bound as "jmxrmi" in the RMI
     * registry at host:port, authenticating with the credentials (user name
     * and hashed password).
     */
    public static JMXConnector getRemoteServerConnection(String host, int port, String[] credentials)
        throws IOException {
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/jmxrmi");
        Map env = new HashMap();
        env.put(JMXConnector.CREDENTIALS, credentials);
        return JMXConnectorFactory.connect(url, env);
    }
}
