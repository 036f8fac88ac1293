package network365.agora.connector.appsdk;

import java.rmi.Remote;
import java.rmi.RemoteException;

import network365.agora.api.ConnectionException;

/**
 * The Application Connector as applications reach it over RMI: bound under
 * NAME in the server's RMI registry.
 */
public interface RemoteConnector extends Remote {

    String NAME = "ApplicationConnector";

    RemoteConnection openConnection(String account, String password)
        throws RemoteException, ConnectionException;
}
