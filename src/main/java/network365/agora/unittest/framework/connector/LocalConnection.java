/*
 * Authenticated connection that the harness hands out for one Account. openSession reads the mode
 * bits, picks that account's queues and wraps them in a LocalSession. close then closes every
 * session opened through this connection.
 */
package network365.agora.unittest.framework.connector;

import java.util.ArrayList;
import java.util.Iterator;

import network365.agora.api.AuthenticationException;
import network365.agora.api.ConnectionException;
import network365.agora.api.QueueNotFoundException;
import network365.agora.api.connector.Connection;
import network365.agora.api.connector.Session;

import org.apache.log4j.Category;

public class LocalConnection implements Connection {

    private static Category log
         = Category.getInstance(LocalConnection.class.getName());

    private Account account;
    /**
     * Every session opened through this connection, kept so close() can close them; entries are
     * never removed.
     */
    private ArrayList sessions;

    public LocalConnection(Account account) {
        this.account = account;
        this.sessions = new ArrayList();
    }

    public synchronized Session openSession(int mode, String queue)
        throws AuthenticationException, ConnectionException, QueueNotFoundException
    {
        // Send mode bit
        MessageQueue inbound = null;
        // Mode 1 selects only the inbound queue, mode 2 only an outbound queue and mode 3 both; a
        // queue that is not selected stays null.
        if ((mode & 1) == 1)
            inbound = account.getInboundQueue();

        // Receive mode bit
        MessageQueue outbound = null;
        if ((mode & 2) == 2) {
            // A null queue name resolves to the account's inbox queue; an unknown name fails the
            // test with an assertion error.
            outbound = account.getOutboundQueue(queue);
            if (outbound == null) {
                StringBuffer buf = new StringBuffer(64);
                buf.append("Queue [");
                buf.append(queue);
                buf.append("] not found.");

                String err = buf.toString();
                log.error(err);
                throw new QueueNotFoundException(err);
            }
        }

        LocalSession session = new LocalSession(mode,inbound,outbound);
        sessions.add(session);

        return session;
    }

    public synchronized void close() {
        Iterator iter = sessions.listIterator();
        while (iter.hasNext()) {
            LocalSession session = (LocalSession) iter.next();
            session.close();
        }
    }
}
