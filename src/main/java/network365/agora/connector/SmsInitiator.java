package network365.agora.connector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.api.connector.Connection;
import network365.agora.api.connector.Session;
import network365.agora.api.extensions.sms.SMSAddress;
import network365.agora.api.server.ServiceContext;

/**
 * An initiator that hands its queue's SMS messages to a peer (an SMSC or a
 * GSM modem), one submit per recipient.
 *
 * Start opens the account's queue (QueueName, default "inbox"); a worker
 * thread connects to the peer, then takes one message at a time from the
 * queue.  While the peer cannot be reached or the link fails, it tries again
 * every RetryInterval seconds (default 5); a message whose submit was cut off
 * goes back to the queue.
 *
 * Results go back to the originator, as the other initiators give them: a
 * non-delivery message (content type message/delivery-status) lists the
 * recipients that are not SMS addresses (DELIVERY_STATUS 2) or that the peer
 * refused (6, with the peer's error as DELIVERY_STATUS_REASON_CODE); when
 * HANDOVER_STATUS_REQUESTED is set on the message or on a recipient, a
 * handover message lists the recipients handed over (3), each with
 * DELIVERY_CORRELATION_ID = [the peer's reference, the message's
 * CORRELATION_IDs...].  Messages without originator, recipients or content
 * are logged and dropped.
 */
public abstract class SmsInitiator extends AccountService implements Runnable {

    /** The content type of status messages. */
    protected static final String DELIVERY_STATUS_TYPE = "message/delivery-status";

    /** A submit the peer refused, with the peer's error code. */
    protected static class Rejection extends Exception {
        private final int reasonCode;

        public Rejection(String msg, int reasonCode) {
            super(msg);
            this.reasonCode = reasonCode;
        }

        public int getReasonCode() {
            return reasonCode;
        }
    }

    private String queueName = "inbox";
    private int retryInterval = 5;

    private volatile boolean running;
    private volatile Thread worker;
    private final Object pauseLock = new Object();

    private Session receiveSession;
    private Session sendSession;

    public void setQueueName(String name) {
        queueName = name;
    }

    /** Seconds between attempts to reach the peer. */
    public void setRetryInterval(Integer seconds) {
        if (seconds == null || seconds.intValue() < 1) {
            throw new IllegalArgumentException("RetryInterval must be at least 1 second");
        }
        retryInterval = seconds.intValue();
    }

    /** Opens the link to the peer and logs in; returns when it is ready for submits. */
    protected abstract void connectPeer() throws Exception;

    /**
     * Closes the link to the peer and ends any thread of its own.  Called by
     * the worker after each link, and by stop() to break off a link in use,
     * so it must be safe to call at any time and more than once.
     */
    protected abstract void disconnectPeer();

    /** A name for the peer in log messages, such as "localhost:4096". */
    protected abstract String peerName();

    /**
     * Submits the message to one recipient.
     *
     * @return the peer's reference for the submit (a handover correlation ID)
     * @throws Rejection when the peer refuses it
     * @throws IOException when the link fails; the message is tried again later
     */
    protected abstract String submit(Address originator, Address recipient, Message msg)
        throws Rejection, IOException;

    protected void startService() throws Exception {
        receiveSession = openSession(Connection.RECEIVE, queueName);
        sendSession = openSession(Connection.SEND, null);
        running = true;
        worker = new Thread(this, getClass().getName());
        worker.start();
    }

    protected void stopService() {
        running = false;
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
        Thread w = worker;
        if (w != null) {
            // Ends a wait in receive() first: a blocked receive holds the session's lock.
            w.interrupt();
        }
        if (receiveSession != null) {
            receiveSession.close();
        }
        disconnectPeer();
        if (w != null) {
            join(w);
        }
        worker = null;
        receiveSession = null;
        sendSession = null;
    }

    /** True from start until stop begins. */
    protected boolean isRunning() {
        return running;
    }

    public void run() {
        while (running) {
            try {
                connectPeer();
                log(ServiceContext.INFO, "Connected to " + peerName());
                while (running) {
                    process(receiveSession.receive());
                }
            }
            catch (Exception e) {
                if (running) {
                    log(ServiceContext.WARNING, "Link to " + peerName() + " failed: " + e
                        + "; retrying in " + retryInterval + " s");
                }
            }
            finally {
                // Clears an interrupt from stop() or linkLost(), so the cleanup below can wait.
                Thread.interrupted();
                disconnectPeer();
            }
            if (running) {
                try {
                    // a message whose submit was cut off goes back to the queue
                    receiveSession.rollback();
                }
                catch (Exception e) {
                    log(ServiceContext.ERROR, "Cannot roll back: " + e);
                }
            }
            pause(retryInterval);
        }
    }

    /**
     * Called by a thread of the peer's when the peer ends the link: the
     * worker stops waiting for messages and connects again.
     */
    protected void linkLost() {
        Thread w = worker;
        if (w != null) {
            w.interrupt();
        }
    }

    private void process(Message msg) throws Exception {
        List from = new ArrayList();
        List to = new ArrayList();
        try {
            msg.getFromList(from);
            msg.getToList(to);
        }
        catch (PropertyNotFoundException e) {
            from.clear();
        }
        if (from.isEmpty() || to.isEmpty() || from.get(0) == null
            || !(msg.containsProperty(Prop.TEXT_CONTENT) || msg.containsProperty(Prop.BINARY_CONTENT)))
        {
            log(ServiceContext.WARNING, "Dropping a message without originator, recipients or content");
            receiveSession.commit();
            return;
        }

        Address originator = (Address) from.get(0);
        boolean handoverAll = flag(msg, Prop.HANDOVER_STATUS_REQUESTED);
        String[] appIds = new String[0];
        try {
            if (msg.containsProperty(Prop.CORRELATION_ID)) {
                appIds = msg.getStringArray(Prop.CORRELATION_ID);
            }
        }
        catch (PropertyNotFoundException e) {
            // not a string array: none
        }

        List failed = new ArrayList();
        List handedOver = new ArrayList();
        for (int i = 0; i < to.size(); i++) {
            Address recipient = (Address) to.get(i);
            if (recipient == null) {
                continue;
            }
            Address status = MessageFactory.createAddress();
            recipient.copyTo(status);
            if (!SMSAddress.ADDRESS_TYPE.equals(string(recipient, Prop.ADDRESS_TYPE))) {
                log(ServiceContext.WARNING, "Not an SMS recipient: " + string(recipient, Prop.ADDRESS));
                status.setInt(Prop.DELIVERY_STATUS, 2);
                failed.add(status);
                continue;
            }
            try {
                String id = submit(originator, recipient, msg);
                log(ServiceContext.DEBUG, "Submitted to " + string(recipient, Prop.ADDRESS) + ": " + id);
                if (handoverAll || flag(recipient, Prop.HANDOVER_STATUS_REQUESTED)) {
                    String[] ids = new String[appIds.length + 1];
                    ids[0] = id;
                    System.arraycopy(appIds, 0, ids, 1, appIds.length);
                    status.setInt(Prop.DELIVERY_STATUS, 3);
                    status.setStringArray(Prop.DELIVERY_CORRELATION_ID, ids);
                    handedOver.add(status);
                }
            }
            catch (Rejection e) {
                log(ServiceContext.WARNING, "Submit to " + string(recipient, Prop.ADDRESS)
                    + " refused: " + e.getMessage());
                status.setInt(Prop.DELIVERY_STATUS, 6);
                status.setInt(Prop.DELIVERY_STATUS_REASON_CODE, e.getReasonCode());
                failed.add(status);
            }
        }

        if (!failed.isEmpty()) {
            sendSession.send(statusMessage(from, failed));
        }
        if (!handedOver.isEmpty()) {
            sendSession.send(statusMessage(from, handedOver));
        }
        sendSession.commit();
        receiveSession.commit();
    }

    /** A status message to the originators about the given recipients. */
    protected static Message statusMessage(List originators, List recipients) {
        List to = new ArrayList();
        for (int i = 0; i < originators.size(); i++) {
            Address addr = MessageFactory.createAddress();
            ((Address) originators.get(i)).copyTo(addr);
            to.add(addr);
        }
        Message status = MessageFactory.createMessage();
        status.setToList(to);
        status.setString(Prop.CONTENT_TYPE, DELIVERY_STATUS_TYPE);
        status.setPropertySetArray(Prop.DELIVERY_STATUS_RECIPIENTS,
                                   (Address[]) recipients.toArray(new Address[recipients.size()]));
        return status;
    }

    /** A string property, or "" when it is absent. */
    protected static String string(PropertySet ps, String name) {
        try {
            return ps.getString(name);
        }
        catch (PropertyNotFoundException e) {
            return "";
        }
    }

    /** True when a boolean property is present and true. */
    protected static boolean flag(PropertySet ps, String name) {
        try {
            return ps.containsProperty(name) && ps.getBoolean(name);
        }
        catch (PropertyNotFoundException e) {
            return false;
        }
    }

    private void pause(int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        synchronized (pauseLock) {
            long left;
            while (running && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    pauseLock.wait(left);
                }
                catch (InterruptedException e) {
                    // stop() ends the pause through running
                }
            }
        }
    }
}
