package network365.agora.connector.mmsc.mm7;

import com.openwave.mms.mm7.APIException;
import com.openwave.mms.mm7.ErrorCode;
import com.openwave.mms.mm7.RelayConnection;
import com.openwave.mms.mm7.Response;
import com.openwave.mms.mm7.SubmitRequest;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import network365.agora.api.ConnectionException;
import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.connector.Connection;
import network365.agora.api.connector.Session;
import network365.agora.api.server.ServiceContext;
import network365.agora.api.extensions.mm7.MM7Prop;
import network365.agora.connector.AccountService;

/**
 * The VASP end of MM7 towards the MMSC: takes the messages of its Agora queue, submits each to the
 * MMSC as a SubmitReq over HTTP (Basic authentication when an MMSC user name is set), and sends
 * back exactly one reply message per message taken, to its sender: MM7Prop.MESSAGE_TYPE 1 with
 * the same MM7Prop.TRANSACTION_ID, carrying the MMSC's message ID and status, or the failure when
 * the message could not be submitted. Prop.DELIVERY_STATUS is 4 when the MMSC accepted the message,
 * 6 when it (or the transcoder) refused it and 2 when the MMSC could not be reached.
 *
 * The MMSC port, when set, replaces the port of the MMSC URL. The MMS version, when set, is the
 * MM7Version of requests whose message gives none. The retry interval is the wait in seconds
 * before the queue is read again after a failure.
 */
public class MM7Initiator extends AccountService {

    private static final int DEFAULT_RETRY_INTERVAL = 30;

    private String accountName = "";
    private String accountPassword = "";
    private String accountQueue = "inbox";
    private String description = "";
    private Boolean keepAlive = Boolean.FALSE;
    private String mmscHostURL = "";
    private String mmscPassword;
    private Integer mmscPort;
    private String mmscUsername;
    private String mmsversion;
    private Integer retryInterval;
    private Integer startupMode;

    private final MM7MessageTranscoder transcoder = new MM7MessageTranscoder();
    private volatile String connectionStatus = "Not connected";

    private RelayConnection relay;
    private Session session;
    private Thread worker;
    /** Guards running and busy, so that stop closes the session only while no message is in hand. */
    private final Object lock = new Object();
    private boolean running;
    private boolean busy;

    public MM7Initiator() { }

    // ------------------------------------------------------------------ settings

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String name) {
        accountName = (name == null) ? "" : name;
    }

    public String getAccountPassword() {
        return accountPassword;
    }

    public void setAccountPassword(String password) {
        accountPassword = (password == null) ? "" : password;
    }

    public String getAccountQueue() {
        return accountQueue;
    }

    public void setAccountQueue(String queue) {
        accountQueue = (queue == null) ? "inbox" : queue;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String text) {
        description = (text == null) ? "" : text;
    }

    public Boolean getKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(Boolean keep) {
        keepAlive = (keep == null) ? Boolean.FALSE : keep;
    }

    public String getMmscHostURL() {
        return mmscHostURL;
    }

    public void setMmscHostURL(String url) {
        mmscHostURL = (url == null) ? "" : url;
    }

    public String getMmscPassword() {
        return mmscPassword;
    }

    public void setMmscPassword(String password) {
        mmscPassword = password;
    }

    public Integer getMmscPort() {
        return mmscPort;
    }

    /** @throws IllegalArgumentException outside 1 to 65535; null leaves the URL's port. */
    public void setMmscPort(Integer port) {
        if (port != null && (port.intValue() < 1 || port.intValue() > 65535))
            throw new IllegalArgumentException("Bad MMSC port " + port);
        mmscPort = port;
    }

    public String getMmscUsername() {
        return mmscUsername;
    }

    public void setMmscUsername(String name) {
        mmscUsername = name;
    }

    public String getMmsversion() {
        return mmsversion;
    }

    public void setMmsversion(String version) {
        mmsversion = version;
    }

    public Integer getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(Integer seconds) {
        retryInterval = seconds;
    }

    public Integer getStartupMode() {
        return startupMode;
    }

    public void setStartupMode(Integer mode) {
        startupMode = mode;
    }

    /** "Connected" after the MMSC last answered, "Not connected" before or after a failure. */
    public String getMMSCConnectionStatus() {
        return connectionStatus;
    }

    // ------------------------------------------------------------------ service

    /** Unlike AccountService, a start while not stopped is ignored. */
    public synchronized void start() throws Exception {
        if (getServiceState() == STOPPED)
            super.start();
    }

    /** Opens the queue and starts taking messages; the MMSC is first contacted for a message. */
    protected void startService() throws Exception {
        String url = mmscHostURL;
        if (mmscPort != null) {
            URL u = new URL(url);
            url = new URL(u.getProtocol(), u.getHost(), mmscPort.intValue(), u.getFile())
                .toString();
        }
        relay = RelayConnection.createSender(url, mmscUsername, mmscPassword);
        relay.setKeepAlive(keepAlive.booleanValue());

        // The account settings are kept here for their getters; AccountService opens with them.
        super.setAccountName(accountName);
        super.setAccountPassword(accountPassword);
        session = openSession(Connection.SEND | Connection.RECEIVE, accountQueue);
        log(ServiceContext.INFO, "MM7 initiator submitting to " + url);

        running = true;
        worker = new Thread("MM7Initiator:" + accountName) {
            public void run() {
                work();
            }
        };
        worker.start();
    }

    /** Returns once the message in hand, if any, is answered and the worker has ended. */
    protected void stopService() {
        if (worker != null) {
            boolean idle;
            synchronized (lock) {
                running = false;
                idle = !busy;
                lock.notifyAll();
            }
            // A worker with a message in hand ends once it is answered; an idle one is woken
            // from its receive.
            if (idle) {
                worker.interrupt();
                session.close();
            }
            join(worker);
            worker = null;
        }
        if (session != null)
            session.close();
        session = null;
    }

    private void work() {
        while (true) {
            Message msg;
            try {
                msg = session.receive();
            }
            catch (ConnectionException e) {
                synchronized (lock) {
                    if (!running)
                        return;
                    int seconds = (retryInterval == null)
                        ? DEFAULT_RETRY_INTERVAL : retryInterval.intValue();
                    log(ServiceContext.WARNING, "MM7 initiator cannot read its queue: "
                        + e.getMessage() + "; retrying in " + seconds + " s");
                    try {
                        lock.wait(Math.max(1, seconds) * 1000L);
                    }
                    catch (InterruptedException ie) {
                        return;
                    }
                }
                continue;
            }

            synchronized (lock) {
                if (!running)
                    return;
                busy = true;
            }
            try {
                session.send(submit(msg));
                session.commit();
            }
            catch (ConnectionException e) {
                log(ServiceContext.ERROR, "MM7 initiator cannot queue its reply: " + e.getMessage());
                try {
                    session.rollback();
                }
                catch (ConnectionException re) {
                    log(ServiceContext.ERROR, "MM7 initiator cannot roll back: " + re.getMessage());
                }
            }
            synchronized (lock) {
                busy = false;
                if (!running)
                    return;
            }
        }
    }

    /** Submits one message and returns the reply to queue for it. */
    private Message submit(Message msg) {
        Message reply = MessageFactory.createMessage();
        reply.setInt(MM7Prop.MESSAGE_TYPE, MM7MessageTranscoder.SUBMIT_RESPONSE);
        String transactionID = null;
        int type = MM7MessageTranscoder.SUBMIT_REQUEST;
        List sender = new ArrayList();
        try {
            // The reply goes back to the submission's sender.
            msg.getFromList(sender);
            reply.setToList(sender);
            if (msg.containsProperty(MM7Prop.TRANSACTION_ID)) {
                transactionID = msg.getString(MM7Prop.TRANSACTION_ID);
                reply.setString(MM7Prop.TRANSACTION_ID, transactionID);
            }
            if (msg.containsProperty(MM7Prop.MESSAGE_TYPE))
                type = msg.getInt(MM7Prop.MESSAGE_TYPE);
        }
        catch (PropertyNotFoundException e) {
            // checked above
        }

        try {
            if (type != MM7MessageTranscoder.SUBMIT_REQUEST)
                throw new MM7TranscoderException("Message type " + type + " is not a submission",
                                                 ErrorCode.UNSUPPORTED_OPERATION);
            SubmitRequest req = transcoder.encodeSubmitRequest(msg);
            if (mmsversion != null && !msg.containsProperty(MM7Prop.MM7_VERSION))
                req.setMM7Version(mmsversion);
            Response rsp = relay.sendRequest(req);
            connectionStatus = "Connected";
            transcoder.decodeSubmitResponse(reply, rsp);
            log(ServiceContext.INFO, "MM7 submission " + transactionID + ": "
                + rsp.getStatusCode());
        }
        catch (MM7TranscoderException e) {
            log(ServiceContext.WARNING, "MM7 submission " + transactionID + " refused: "
                + e.getMessage());
            failed(reply, MM7MessageTranscoder.REJECTED, e.getErrorCode(), e.getMessage());
        }
        catch (APIException e) {
            connectionStatus = "Not connected";
            log(ServiceContext.WARNING, "MM7 submission " + transactionID + " failed: "
                + e.getMessage());
            failed(reply, MM7MessageTranscoder.FAILED, ErrorCode.SERVICE_UNAVAILABLE,
                   e.getMessage());
        }
        return reply;
    }

    private static void failed(Message reply, int status, ErrorCode code, String text) {
        reply.setInt(Prop.DELIVERY_STATUS, status);
        reply.setInt(Prop.DELIVERY_STATUS_REASON_CODE, code.getCode());
        if (text != null)
            reply.setString(Prop.DELIVERY_STATUS_MESSAGE, text);
    }
}
