/*
 * Transactional session over one account's MessageQueues. Sent messages wait in sentMessages until
 * commit deposits them into the inbound queue. receive() takes messages from the outbound queue
 * and records them, so commit can confirm them or rollback can return them. Every operation except
 * close first asks the shared harness whether queueing is enabled, so a test can make them all
 * fail with ConnectionException. close() interrupts a blocked receiver and rolls back before
 * marking the session closed.
 */
package network365.agora.unittest.framework.connector;

import java.util.ArrayList;

import network365.agora.api.Address;
import network365.agora.api.ConnectionException;
import network365.agora.api.Message;
import network365.agora.api.connector.Session;

import org.apache.log4j.Category;

/**
 * LocalSession
 *
 * Accumulates messages into queues.  Sent messages become available
 * to the recipient only when the session is committed (they are
 * deposited into the queue in batch).
 *
 * Received messages are taken from the queue but are only committed
 * to the queue on commit; rolling back returns them to the queue and
 * discards all uncommitted sent messages.
 *
 */
public class LocalSession implements Session {

    private static Category log = Category.getInstance(LocalSession.class.getName());

    private int mode;
    private MessageQueue inQueue;
    private MessageQueue outQueue;

    private ArrayList sentMessages;
    private ArrayList receivedMessages;

    private boolean closed;
    /**
     * Thread currently blocked in receive(), if any; volatile because close() reads it without
     * holding this session's monitor.
     */
    private volatile Thread receiverThread;

    /**
     * Mode bit 1 requires the in queue and bit 2 the out queue, so mode 3 needs both non-null.
     * Mode 0 accepts any arguments but then permits neither send nor receive.
     */
    public LocalSession(int mode, MessageQueue in, MessageQueue out) {

        // Send mode bit
        if ((mode & 1) == 1) {
            if (in == null) {
                String err = "Missing queue for SEND mode session";
                log.error(err);
                throw new IllegalArgumentException(err);
            }
        }

        // Receive mode bit
        if ((mode & 2) == 2) {
            if (out == null) {
                String err = "Missing queue for RECEIVE mode session";
                log.error(err);
                throw new IllegalArgumentException(err);
            }
        }

        this.mode = mode;
        this.inQueue = in;
        this.outQueue = out;
        sentMessages = new ArrayList();
        receivedMessages  = new ArrayList();

        closed = false;
        receiverThread = null;
    }

    public synchronized Address[] send(Message msg)
        throws ConnectionException
    {
        ConnectorTestHarness harness = ConnectorTestHarness.getInstance(false);
        harness.assertQueueOperationsEnabled();

        if (closed) {
            String err = "send() called on closed session.";
            log.error(err);
            throw new ConnectionException(err);
        }

        if ((mode & 1) == 0) {
            String err = "send() called on receive-only session";
            log.error(err);
            throw new ConnectionException(err);
        }

        sentMessages.add(msg);
        // Nothing is delivered yet, so no recipient addresses are reported; the message reaches
        // inQueue only on commit.
        return new Address[0];
    }

    public synchronized Message receive()
        throws ConnectionException
    {
        ConnectorTestHarness harness = ConnectorTestHarness.getInstance(false);
        harness.assertQueueOperationsEnabled();

        if (closed) {
            String err = "receive() called on closed session.";
            log.error(err);
            throw new ConnectionException(err);
        }

        if ((mode & 2) == 0) {
            String err = "receive() called on send-only session";
            log.error(err);
            throw new ConnectionException(err);
        }

        Message received = null;
        try {
            // Blocks on the outbound queue while holding this session's monitor; the thread is
            // recorded so close() can interrupt the wait.
            receiverThread = Thread.currentThread();
            received = outQueue.retrieveMessage();
            receiverThread = null;
        }
        catch (InterruptedException ex) {
            String err = "receive() interrupted.";
            log.warn(err);
            throw new ConnectionException(err,ex);
        }

        // Tracked until commit or rollback decides whether the message stays consumed.
        receivedMessages.add(received);
        return received;
    }

    public synchronized void commit()
        throws ConnectionException
    {
        ConnectorTestHarness harness = ConnectorTestHarness.getInstance(false);
        harness.assertQueueOperationsEnabled();

        if (closed) {
            String err = "commit() called on closed session.";
            log.error(err);
            throw new ConnectionException(err);
        }

        // Sent messages go into the inbound queue as one batch, then received ones are confirmed;
        // each list is cleared only after its queue call returns.
        if (sentMessages.size() > 0 ) {
            Message[] messages = new Message[sentMessages.size()];
            messages = (Message[]) sentMessages.toArray(messages);

            inQueue.depositMessages(messages);
            sentMessages.clear();
        }

        if (receivedMessages.size() > 0) {
            Message[] messages = new Message[ receivedMessages.size()];
            messages = (Message[]) receivedMessages.toArray(messages);

            outQueue.commitRetrieved(messages);
            receivedMessages.clear();
        }
    }

    public synchronized void rollback()
        throws ConnectionException
    {
        ConnectorTestHarness harness = ConnectorTestHarness.getInstance(false);
        harness.assertQueueOperationsEnabled();

        if (closed) {
            String err = "rollback() called on closed session.";
            log.error(err);
            throw new ConnectionException(err);
        }

        // Uncommitted sends are dropped outright, while received messages are handed back to the
        // outbound queue.
        sentMessages.clear();

        if ( receivedMessages.size() > 0) {
            Message[] recvMessages = (Message[])receivedMessages.toArray(new Message[ receivedMessages.size()]);
            outQueue.rollbackRetrieved(recvMessages);
            receivedMessages.clear();
        }
    }

    /**
     * Not synchronized, so it can run while receive() holds the monitor. The interrupt makes that
     * receive() throw and release the monitor, which lets rollback() proceed.
     */
    public void close() {

        if (!closed) {
            if (receiverThread != null) {
                receiverThread.interrupt();
                receiverThread = null;
            }

            // A rollback failure, for example while queueing is disabled, is ignored, and the
            // session is still marked closed.
            try { rollback(); } catch (ConnectionException cx) { }
            closed = true;
        }
    }
}
