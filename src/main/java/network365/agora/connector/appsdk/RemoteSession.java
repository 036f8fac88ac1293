/*
 * The RMI view of a server-side session: a client sends or receives messages, then commits or
 * rolls back, and closes it; calls can fail with RemoteException when the link breaks.
 */
package network365.agora.connector.appsdk;

import java.rmi.Remote;
import java.rmi.RemoteException;

import network365.agora.api.Address;
import network365.agora.api.ConnectionException;
import network365.agora.api.Message;

/**
 * A server-side session as the client reaches it over RMI.
 */
public interface RemoteSession extends Remote {

    Address[] send(Message msg) throws RemoteException, ConnectionException;

    Message receive() throws RemoteException, ConnectionException;

    void commit() throws RemoteException, ConnectionException;

    void rollback() throws RemoteException, ConnectionException;

    /**
     * Unlike the other calls, close declares no ConnectionException, so a broken link is the only
     * checked failure a caller must handle here.
     */
    void close() throws RemoteException;
}
