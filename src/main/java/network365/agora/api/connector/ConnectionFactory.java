package network365.agora.api.connector;

import java.util.Hashtable;
import java.util.Properties;

import network365.agora.api.AuthenticationException;
import network365.agora.api.ConnectionException;

/**
 * Opens connections to the server.
 *
 * A named factory class is created once and shared by every caller that asks
 * for it by name; a null name gives a new instance of the default, remote
 * factory, configured from the given properties.
 */
public abstract class ConnectionFactory {

    /** The factory a null name stands for: the application SDK's remote client. */
    public static final String DEFAULT_FACTORY
        = "network365.agora.connector.appsdk.ConnectorConnectionFactory";

    private static final Hashtable factories = new Hashtable();

    public static ConnectionFactory getConnectionFactory(String factoryName, Properties props)
        throws ConnectionException
    {
        if (factoryName == null)
            return createFactory(DEFAULT_FACTORY, props);

        synchronized (factories) {
            ConnectionFactory factory = (ConnectionFactory) factories.get(factoryName);
            if (factory == null) {
                factory = createFactory(factoryName, props);
                factories.put(factoryName, factory);
            }
            return factory;
        }
    }

    private static ConnectionFactory createFactory(String className, Properties props)
        throws ConnectionException
    {
        ConnectionFactory factory;
        try {
            factory = (ConnectionFactory) Class.forName(className)
                .getDeclaredConstructor().newInstance();
        }
        catch (Exception e) {
            throw new ConnectionException("Cannot create connection factory ["
                                          + className + "]", e);
        }
        factory.initialize(props);
        return factory;
    }

    protected abstract void initialize(Properties props) throws ConnectionException;

    public abstract Connection openConnection(String account, String password)
        throws AuthenticationException, ConnectionException;

    public abstract void shutdown();
}
