package network365.agora.connector;

import java.io.IOException;

import network365.agora.api.Message;
import network365.agora.api.connector.Connection;
import network365.agora.api.connector.Session;
import network365.agora.api.server.ServiceContext;

/**
 * Base of the connectors that take the messages of one account queue and send them out over a
 * protocol. One thread receives each message, delivers it and commits. A delivery that fails
 * with an IOException is rolled back and tried again after the retry interval (never, when the
 * interval is 0); any other failure drops the message.
 */
public abstract class QueueInitiator extends AccountService implements Runnable {

    private String queueName = "inbox";
    private int retryInterval = 60;
    private Session session;
    private Thread thread;
    private volatile boolean running;

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    /**
     * @param seconds  Seconds to wait before a failed delivery is tried again; 0 for no retry.
     */
    public void setRetryInterval(Integer seconds) {
        retryInterval = seconds == null ? 0 : seconds.intValue();
    }

    protected void startService() throws Exception {
        session = openSession(Connection.RECEIVE, queueName);
        running = true;
        thread = new Thread(this, getClass().getName());
        thread.start();
    }

    protected void stopService() {
        running = false;
        if (thread != null) {
            // Interrupt first: a receive that is blocked holds the session's lock.
            thread.interrupt();
            abort();
        }
        if (session != null)
            session.close();
        if (thread != null)
            join(thread);
        thread = null;
        session = null;
    }

    public void run() {
        while (running) {
            Message msg;
            try {
                msg = session.receive();
            }
            catch (Exception e) {
                if (running)
                    log(ServiceContext.ERROR, "Cannot receive from queue [" + queueName + "]: " + e);
                break;
            }
            if (!running)
                break;

            boolean retry = false;
            try {
                deliver(msg);
                log(ServiceContext.DEBUG, "Message delivered");
            }
            catch (IOException e) {
                if (!running)
                    break;
                retry = retryInterval > 0;
                log(ServiceContext.WARNING, "Delivery failed" + (retry ? ", will retry: " : ", message dropped: ") + e);
            }
            catch (Exception e) {
                if (!running)
                    break;
                log(ServiceContext.ERROR, "Message dropped: " + e);
            }

            try {
                if (retry) {
                    session.rollback();
                    Thread.sleep(retryInterval * 1000L);
                }
                else {
                    session.commit();
                }
            }
            catch (InterruptedException e) {
                break;
            }
            catch (Exception e) {
                if (running)
                    log(ServiceContext.ERROR, "Queue operation failed: " + e);
                break;
            }
        }
    }

    /**
     * Sends one message out.
     *
     * @throws IOException  when the delivery may succeed later.
     * @throws Exception    when the message cannot be delivered.
     */
    protected abstract void deliver(Message msg) throws Exception;

    /**
     * Called by stop to break off a delivery in progress, for example by closing its socket.
     */
    protected void abort() {
    }
}
