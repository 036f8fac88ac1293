package network365.agora.connector.appsdk;

import java.rmi.Remote;
import java.rmi.RemoteException;

import network365.agora.api.ConnectionException;

/**
 * A server-side connection as the client reaches it over RMI.
 */
public interface RemoteConnection extends Remote {

    RemoteSession openSession(int mode, String queueName)
        throws RemoteException, ConnectionException;

    void close() throws RemoteException;
}
