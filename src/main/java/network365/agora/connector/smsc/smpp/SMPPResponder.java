package network365.agora.connector.smsc.smpp;

import java.io.Closeable;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import network365.agora.api.ConnectionException;
import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.api.connector.Connection;
import network365.agora.api.connector.ConnectionFactory;
import network365.agora.api.connector.Session;
import network365.agora.api.extensions.smpp.SMPPProp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppConnectorConfig;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPdu;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindReceiver;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindRequest;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindResponse;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindTransmitter;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitMulti;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitMultiResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitSmResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppProtocolException;

/**
 * The SMPP 3.3/3.4 SMSC connector: it accepts binds from ESMEs on its port, puts the messages
 * they submit into the server and delivers the messages of their accounts to transceiver and
 * receiver binds.
 *
 * Its configuration: the port, the system id and interface version it answers binds with, session
 * limits and timeouts, and the charset settings.
 *
 * Running, an accept thread takes the connections on the port, up to SessionMax at once. Each
 * gets an SmppSession and a thread that waits for the session's end and then releases what the
 * session held. A bind, due within BindTimeout seconds, opens the account of its system_id and
 * password. The session's reader thread turns each submit_sm and submit_multi into a message
 * of that account and answers with a message id: the user_message_reference in hex, or else a
 * number of the responder's own. Receiver and transceiver binds also get a delivery thread, which
 * takes the messages of the account's queue and sends each as deliver_sm, one per SMS recipient
 * (a delivery report as its receipts); a message the session's end breaks off goes back to the
 * queue. When the responder stops, it unbinds every bound session.
 */
public class SMPPResponder extends SMPPConnector {

    /** Command status: the bind does not allow the request. */
    private static final int ESME_RINVBNDSTS = 0x04;
    /** Command status: the session is bound already. */
    private static final int ESME_RALYBND = 0x05;
    /** Command status: the bind failed. */
    private static final int ESME_RBINDFAIL = 0x0D;

    /** The sc_interface_version of SMPP 3.4. */
    private static final byte SC_INTERFACE_VERSION_34 = 0x34;

    /** Milliseconds to wait for an ESME to answer a request. */
    private static final long RESPONSE_TIMEOUT = 30000;

    private Integer port = Integer.valueOf(0);
    private String systemId = "";
    private Integer scInterfaceVersion = Integer.valueOf(INTERFACE_34);
    private Integer sessionMax = Integer.valueOf(10);
    private Integer bindTimeout = Integer.valueOf(60);
    private Integer retryInterval = Integer.valueOf(60);
    private Integer defaultCharset = Integer.valueOf(CHARSET_GSM);
    private String alternativeDefaultCharset = "";

    private ConnectionContext connectionContext;
    private SMPPMessageTranscoder transcoder;
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private volatile boolean running;
    /** The open connections; guarded by itself. */
    private final List clients = new ArrayList();
    /** The last message id the responder numbered; guarded by this. */
    private int lastMessageId;

    public SMPPResponder() {
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = checkRange(port, 0, 65535, "Port");
    }

    /**
     * @return the system id the responder answers binds with.
     */
    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = checkLength(systemId, 15, "SystemId");
    }

    /**
     * @return INTERFACE_33_LEGACY, INTERFACE_33 or INTERFACE_34.
     */
    public Integer getScInterfaceVersion() {
        return scInterfaceVersion;
    }

    public void setScInterfaceVersion(Integer version) {
        this.scInterfaceVersion = checkRange(version, INTERFACE_33_LEGACY, INTERFACE_34,
                "ScInterfaceVersion");
    }

    /**
     * @return the most sessions bound at once.
     */
    public Integer getSessionMax() {
        return sessionMax;
    }

    public void setSessionMax(Integer max) {
        this.sessionMax = checkRange(max, 1, Integer.MAX_VALUE, "SessionMax");
    }

    /**
     * @return the seconds a new connection has to bind.
     */
    public Integer getBindTimeout() {
        return bindTimeout;
    }

    public void setBindTimeout(Integer seconds) {
        this.bindTimeout = checkRange(seconds, 1, Integer.MAX_VALUE, "BindTimeout");
    }

    /**
     * @return the seconds between attempts to deliver a message again.
     */
    public Integer getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(Integer seconds) {
        this.retryInterval = checkRange(seconds, 1, Integer.MAX_VALUE, "RetryInterval");
    }

    /**
     * @return CHARSET_GSM, CHARSET_ASCII or CHARSET_ALTERNATIVE: the default alphabet.
     */
    public Integer getDefaultCharset() {
        return defaultCharset;
    }

    public void setDefaultCharset(Integer charset) {
        this.defaultCharset = checkRange(charset, CHARSET_GSM, CHARSET_ALTERNATIVE,
                "DefaultCharset");
    }

    /**
     * @return the Java charset used when DefaultCharset is CHARSET_ALTERNATIVE.
     */
    public String getAlternativeDefaultCharset() {
        return alternativeDefaultCharset;
    }

    public void setAlternativeDefaultCharset(String charset) {
        this.alternativeDefaultCharset = checkCharset(charset, "AlternativeDefaultCharset");
    }

    /**
     * @return the transcoder configuration of these settings.
     */
    protected SmppConnectorConfig createConnectorConfig() {
        return createConnectorConfig(defaultCharset.intValue(), alternativeDefaultCharset);
    }

    // ---- running side ----

    protected void startService() throws Exception {
        connectionContext = new ConnectionContext(getServiceContext());
        connectionContext.protocolVersion = protocolVersion(scInterfaceVersion.intValue());
        transcoder = new SMPPMessageTranscoder(createConnectorConfig(), connectionContext);
        serverSocket = new ServerSocket(port.intValue());
        running = true;
        acceptThread = new Thread(new Runnable() {
            public void run() {
                acceptClients();
            }
        }, getClass().getName() + " port " + port);
        acceptThread.start();
    }

    /**
     * Stops accepting, unbinds every bound session, closes the others and ends every thread.
     */
    protected void stopService() {
        running = false;
        closeQuietly(serverSocket);
        if (acceptThread != null) {
            SmppSession.join(acceptThread);
        }
        Client[] open;
        synchronized (clients) {
            open = (Client[]) clients.toArray(new Client[clients.size()]);
        }
        for (int i = 0; i < open.length; i++) {
            open[i].stop();
        }
        serverSocket = null;
        acceptThread = null;
    }

    /**
     * The accept thread: starts a Client for each connection while there are fewer than
     * SessionMax.
     */
    private void acceptClients() {
        while (running) {
            Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                if (running) {
                    log(80, "Cannot accept connections on port " + port + ": " + e.getMessage());
                }
                return;
            }
            Client client = null;
            synchronized (clients) {
                if (clients.size() < sessionMax.intValue()) {
                    client = new Client(socket);
                    clients.add(client);
                }
            }
            if (client == null) {
                log(70, "Refusing a connection from " + socket.getInetAddress().getHostAddress()
                        + ": " + sessionMax + " sessions are open");
                closeQuietly(socket);
            } else {
                client.start();
            }
        }
    }

    /**
     * @return the id of a submitted message: its user message reference, or else the next
     *         number, as 8 hex digits.
     */
    private String messageId(Message msg) {
        long id;
        try {
            id = msg.getInt(SMPPProp.USER_MESSAGE_REFERENCE);
        } catch (PropertyNotFoundException e) {
            synchronized (this) {
                id = ++lastMessageId;
            }
        }
        return String.format("%08X", Long.valueOf(id & 0xFFFFFFFFL));
    }

    /**
     * @return the deliver_sm PDUs of a message: the receipts of a delivery report, else one per
     *         valid SMS recipient.
     */
    private SmppPdu[] deliverRequests(Message msg) throws SMPPEncodingException {
        if (msg.containsProperty(Prop.DELIVERY_STATUS_RECIPIENTS)) {
            return transcoder.encodeDeliverSmDeliveryReport(msg);
        }
        PropertySet[] to = SMPPMessageTranscoder.addressList(msg, Prop.TO);
        List pdus = new ArrayList();
        for (int i = 0; i < to.length; i++) {
            if (SMPPMessageTranscoder.isValidSmsAddress(to[i])) {
                pdus.add(transcoder.encodeDeliver(msg, to[i]));
            }
        }
        if (pdus.isEmpty()) {
            throw new SMPPEncodingException("The message has no valid SMS recipient");
        }
        return (SmppPdu[]) pdus.toArray(new SmppPdu[pdus.size()]);
    }

    /**
     * One connection from an ESME: its SmppSession, whose requests this handles, the account it
     * binds to, its thread, which waits for the session's end and then releases what the session
     * held, and for receiver and transceiver binds its delivery thread.
     */
    private class Client implements SmppSessionHandler, Runnable {
        private final Socket socket;
        private final String name;
        private final SmppSession session;
        private final Thread thread;
        private volatile boolean bound;
        private Connection connection;
        private Session submitSession;
        private Session deliverSession;
        /** The response of a bind that receives, until it is sent. */
        private SmppPdu bindResponse;
        private Thread deliverThread;

        Client(Socket socket) {
            this.socket = socket;
            name = SMPPResponder.this.getClass().getName() + " "
                    + socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
            session = new SmppSession(connectionContext, this, name) {
                protected void send(SmppPdu pdu) throws IOException {
                    super.send(pdu);
                    // Deliveries start once the ESME has its bind response.
                    if (pdu == bindResponse) {
                        bindResponse = null;
                        startDelivery();
                    }
                }
            };
            session.setResponseTimeout(RESPONSE_TIMEOUT);
            thread = new Thread(this, name);
        }

        void start() {
            thread.start();
        }

        /**
         * Unbinds or closes the session and waits until the client has ended.
         */
        void stop() {
            if (bound) {
                session.unbind();
            } else {
                session.close();
                closeQuietly(socket);
            }
            SmppSession.join(thread);
        }

        /**
         * Runs the session (whose socket times out until the bind) and releases what it held.
         */
        public void run() {
            try {
                socket.setKeepAlive(getKeepAlive().booleanValue());
                socket.setSoTimeout(bindTimeout.intValue() * 1000);
                session.open(socket);
                session.waitUntilClosed();
            } catch (IOException e) {
                log(70, name + ": " + e.getMessage());
            } catch (InterruptedException e) {
                // Not interrupted.
            } finally {
                session.close();
                closeQuietly(socket);
                if (deliverThread != null) {
                    // The interrupt ends a blocked receive, which holds the session's lock.
                    deliverThread.interrupt();
                    deliverSession.close();
                    SmppSession.join(deliverThread);
                }
                if (connection != null) {
                    connection.close();
                }
                synchronized (clients) {
                    clients.remove(this);
                }
                log(65, name + ": the session has ended");
            }
        }

        public SmppPdu handleRequest(SmppSession s, SmppPdu request)
                throws SmppProtocolException {
            if (request instanceof SmppPduBindRequest) {
                return bind((SmppPduBindRequest) request);
            }
            if (request instanceof SmppPduSubmitSm || request instanceof SmppPduSubmitMulti) {
                return submit(request);
            }
            return null;
        }

        /**
         * Opens the account of the bind's system_id and password, and its sessions.
         */
        private SmppPdu bind(SmppPduBindRequest request) throws SmppProtocolException {
            if (bound) {
                throw new SmppProtocolException(ESME_RALYBND, "already bound");
            }
            SmppPduBindResponse response = (SmppPduBindResponse) request.getResponseInstance();
            response.setSystemId(systemId);
            if (connectionContext.protocolVersion == ConnectionContext.VERSION_34) {
                response.setScInterfaceVersion(SC_INTERFACE_VERSION_34);
            }
            Connection account = null;
            try {
                account = ((ConnectionFactory) getServiceContext()).openConnection(
                        request.getSystemId(), request.getPassword());
                if (!(request instanceof SmppPduBindReceiver)) {
                    submitSession = account.openSession(Connection.SEND, null);
                }
                if (!(request instanceof SmppPduBindTransmitter)) {
                    deliverSession = account.openSession(Connection.RECEIVE, null);
                }
            } catch (ConnectionException e) {
                if (account != null) {
                    account.close();
                }
                submitSession = null;
                deliverSession = null;
                throw new SmppProtocolException(ESME_RBINDFAIL, "bind of "
                        + request.getSystemId() + " refused: " + e.getMessage());
            }
            connection = account;
            bound = true;
            try {
                socket.setSoTimeout(0);
            } catch (SocketException e) {
                log(70, name + ": " + e.getMessage());
            }
            if (deliverSession != null) {
                bindResponse = response;
            }
            log(65, name + ": " + request.getSystemId() + " binds");
            return response;
        }

        /**
         * Puts a submitted message into the account.
         */
        private SmppPdu submit(SmppPdu request) throws SmppProtocolException {
            if (submitSession == null) {
                throw new SmppProtocolException(ESME_RINVBNDSTS, "not bound to submit");
            }
            Message msg;
            try {
                msg = request instanceof SmppPduSubmitSm
                        ? transcoder.decodeSubmitSm((SmppPduSubmitSm) request)
                        : transcoder.decodeSubmitMulti((SmppPduSubmitMulti) request);
            } catch (SmppProtocolException e) {
                throw e;
            } catch (SMPPException e) {
                throw new SmppProtocolException(SmppSession.ESME_RSYSERR, "cannot decode: "
                        + e.getMessage());
            }
            String messageId = messageId(msg);
            try {
                submitSession.send(msg);
                submitSession.commit();
            } catch (ConnectionException e) {
                try {
                    submitSession.rollback();
                } catch (ConnectionException e2) {
                    // Nothing was committed.
                }
                throw new SmppProtocolException(SmppSession.ESME_RSYSERR,
                        "cannot put the message into the account: " + e.getMessage());
            }
            SmppPdu response = request.getResponseInstance();
            if (response instanceof SmppPduSubmitSmResp) {
                ((SmppPduSubmitSmResp) response).setMessageId(messageId);
            } else {
                ((SmppPduSubmitMultiResp) response).setMessageId(messageId);
            }
            return response;
        }

        private void startDelivery() {
            deliverThread = new Thread(new Runnable() {
                public void run() {
                    deliverMessages();
                }
            }, name + " deliver");
            deliverThread.start();
        }

        /**
         * The delivery thread: sends the messages of the account's queue while the session
         * lasts.
         */
        private void deliverMessages() {
            while (!session.isClosed()) {
                Message msg;
                try {
                    msg = deliverSession.receive();
                } catch (ConnectionException e) {
                    if (!session.isClosed()) {
                        log(80, name + ": cannot receive from the queue: " + e.getMessage());
                    }
                    return;
                }
                // When the session ends, closing deliverSession puts the message back.
                try {
                    deliver(msg);
                    deliverSession.commit();
                } catch (InterruptedException e) {
                    return;
                } catch (IOException e) {
                    log(65, name + ": the session ended during a delivery; the message goes back"
                            + " to the queue: " + e.getMessage());
                    return;
                } catch (ConnectionException e) {
                    log(80, name + ": queue operation failed: " + e.getMessage());
                    try {
                        deliverSession.rollback();
                    } catch (ConnectionException e2) {
                        log(80, name + ": queue rollback failed: " + e2.getMessage());
                    }
                }
            }
        }

        /**
         * Sends a message's deliver_sm PDUs one after another; one the responder cannot encode
         * is dropped, and one the ESME refuses is sent again after RetryInterval seconds.
         */
        private void deliver(Message msg) throws IOException, InterruptedException {
            SmppPdu[] pdus;
            try {
                pdus = deliverRequests(msg);
            } catch (SMPPEncodingException e) {
                log(70, name + ": cannot deliver a message: " + e.getMessage());
                return;
            }
            for (int i = 0; i < pdus.length; i++) {
                int status = session.request(pdus[i]).getStatus();
                if (status != SmppSession.ESME_ROK) {
                    log(70, name + ": the ESME refuses a deliver_sm with status 0x"
                            + Integer.toHexString(status) + "; it is sent again in "
                            + retryInterval + " seconds");
                    Thread.sleep(retryInterval.intValue() * 1000L);
                    i--;
                }
            }
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Closed anyway.
            }
        }
    }
}
