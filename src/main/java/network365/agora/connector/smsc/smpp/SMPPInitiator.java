package network365.agora.connector.smsc.smpp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import network365.agora.api.ConnectionException;
import network365.agora.api.Message;
import network365.agora.api.connector.Connection;
import network365.agora.api.connector.ConnectionFactory;
import network365.agora.api.connector.Session;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppConnectorConfig;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPdu;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindReceiver;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindRequest;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindTransceiver;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindTransmitter;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduDeliverSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitMulti;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitMultiResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitSmResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppProtocolException;

/**
 * The SMPP 3.3/3.4 ESME connector: it binds to an SMSC as transmitter, receiver or transceiver,
 * submits the messages of its account's queue and puts what the SMSC delivers (messages,
 * receipts) and the status messages of its submits into that account.
 *
 * Its configuration: the account and queue, the SMSC's address and bind parameters, the charset
 * settings, batching, throttling and receiver settings, and the connection status.
 *
 * Running, it has up to two threads besides its SmppSession's. The link thread connects and
 * binds, waits while the session lasts, and after a failure or the loss of the connection tries
 * again every RetryInterval seconds; at stop it unbinds. The queue thread (transmitter and
 * transceiver modes) takes each message from the queue, splits it with SMPPMessageSplitter,
 * submits the PDUs one after another (at least SMSCMessageSubmissionDelayMillis apart, again
 * after RetryInterval while the SMSC throttles, unless SMSCNonDeliverOnThrottlingError), and puts
 * the status messages into the account; a message whose submits the lost connection breaks off
 * goes back to the queue. In receiver and transceiver modes the session's reader thread decodes
 * each deliver_sm into the account before it answers.
 */
public class SMPPInitiator extends SMPPConnector {

    /** SMSCMode values: bind as transmitter, receiver or transceiver. */
    public static final int MODE_TRANSMITTER = 1;
    public static final int MODE_RECEIVER = 2;
    public static final int MODE_TRANSCEIVER = 3;

    private String accountName = "";
    private String accountPassword = "";
    private String queueName = "inbox";
    private Integer retryInterval = Integer.valueOf(60);
    private String smscHost = "";
    private Integer smscPort = Integer.valueOf(0);
    private Integer smscMode = Integer.valueOf(MODE_TRANSMITTER);
    private Integer esmeInterfaceVersion = Integer.valueOf(INTERFACE_33);
    private String smscSystemId = "";
    private String smscSystemType = "";
    private String smscPassword = "";
    private Integer smscCharset = Integer.valueOf(CHARSET_GSM);
    private String alternativeSmscCharset = "";
    private Integer smscBatchSize =
        Integer.valueOf(SmppConnectorConfig.DEFAULT_RECIPIENT_BATCH_SIZE);
    private String smscReceiverListenAddress = "";
    private Integer smscReceiverListenTon = Integer.valueOf(1);
    private Integer smscReceiverListenNpi = Integer.valueOf(1);
    private Integer smscMessageSubmissionDelayMillis = Integer.valueOf(0);
    private Boolean smscNonDeliverOnThrottlingError = Boolean.FALSE;
    private volatile String smppConnectionStatus = "Disconnected.";

    /** Milliseconds to wait for the SMSC to accept the connection and to answer a request. */
    private static final int CONNECT_TIMEOUT = 30000;
    private static final long RESPONSE_TIMEOUT = 30000;

    private ConnectionContext connectionContext;
    private SmppConnectorConfig connectorConfig;
    private SMPPMessageTranscoder transcoder;
    private Connection connection;
    /** Receives the messages to submit. */
    private Session queueSession;
    /** Sends the status messages of the submits. */
    private Session statusSession;
    /** Sends what the SMSC delivers. */
    private Session deliverSession;
    private Thread linkThread;
    private Thread queueThread;
    private volatile boolean running;
    /** Guards the fields below; notified when the bound session changes. */
    private final Object linkLock = new Object();
    private Socket connectingSocket;
    private SmppSession boundSession;
    /** The SMSC the link thread connects to: SMSCHost and SMSCPort unless a subclass fails over. */
    private volatile String linkHost;
    private volatile int linkPort;
    private long lastSubmitTime;

    public SMPPInitiator() {
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = (String) checkNotNull(accountName, "AccountName");
    }

    public String getAccountPassword() {
        return accountPassword;
    }

    public void setAccountPassword(String accountPassword) {
        this.accountPassword = (String) checkNotNull(accountPassword, "AccountPassword");
    }

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = (String) checkNotNull(queueName, "QueueName");
    }

    /**
     * @return the seconds between reconnection attempts and between resubmits after throttling.
     */
    public Integer getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(Integer seconds) {
        this.retryInterval = checkRange(seconds, 0, Integer.MAX_VALUE, "RetryInterval");
    }

    public String getSMSCHost() {
        return smscHost;
    }

    public void setSMSCHost(String host) {
        this.smscHost = (String) checkNotNull(host, "SMSCHost");
    }

    public Integer getSMSCPort() {
        return smscPort;
    }

    public void setSMSCPort(Integer port) {
        this.smscPort = checkRange(port, 0, 65535, "SMSCPort");
    }

    /**
     * @return MODE_TRANSMITTER, MODE_RECEIVER or MODE_TRANSCEIVER.
     */
    public Integer getSMSCMode() {
        return smscMode;
    }

    public void setSMSCMode(Integer mode) {
        this.smscMode = checkRange(mode, MODE_TRANSMITTER, MODE_TRANSCEIVER, "SMSCMode");
    }

    /**
     * @return INTERFACE_33_LEGACY, INTERFACE_33 or INTERFACE_34.
     */
    public Integer getEsmeInterfaceVersion() {
        return esmeInterfaceVersion;
    }

    public void setEsmeInterfaceVersion(Integer version) {
        this.esmeInterfaceVersion = checkRange(version, INTERFACE_33_LEGACY, INTERFACE_34,
                "EsmeInterfaceVersion");
    }

    public String getSMSCSystemId() {
        return smscSystemId;
    }

    public void setSMSCSystemId(String systemId) {
        this.smscSystemId = checkLength(systemId, 15, "SMSCSystemId");
    }

    public String getSMSCSystemType() {
        return smscSystemType;
    }

    public void setSMSCSystemType(String systemType) {
        this.smscSystemType = checkLength(systemType, 12, "SMSCSystemType");
    }

    public String getSMSCPassword() {
        return smscPassword;
    }

    public void setSMSCPassword(String password) {
        this.smscPassword = checkLength(password, 8, "SMSCPassword");
    }

    /**
     * @return CHARSET_GSM, CHARSET_ASCII or CHARSET_ALTERNATIVE: the SMSC's default alphabet.
     */
    public Integer getSMSCCharset() {
        return smscCharset;
    }

    public void setSMSCCharset(Integer charset) {
        this.smscCharset = checkRange(charset, CHARSET_GSM, CHARSET_ALTERNATIVE, "SMSCCharset");
    }

    /**
     * @return the Java charset used when SMSCCharset is CHARSET_ALTERNATIVE.
     */
    public String getAlternativeSMSCCharset() {
        return alternativeSmscCharset;
    }

    public void setAlternativeSMSCCharset(String charset) {
        this.alternativeSmscCharset = checkCharset(charset, "AlternativeSMSCCharset");
    }

    /**
     * @return the most recipients one submit_multi carries.
     */
    public Integer getSMSCBatchSize() {
        return smscBatchSize;
    }

    public void setSMSCBatchSize(Integer size) {
        this.smscBatchSize = checkRange(size, 1, 255, "SMSCBatchSize");
    }

    /**
     * @return the address range the receiver binds for.
     */
    public String getSMSCReceiverListenAddress() {
        return smscReceiverListenAddress;
    }

    public void setSMSCReceiverListenAddress(String address) {
        this.smscReceiverListenAddress = checkLength(address, 40, "SMSCReceiverListenAddress");
    }

    public Integer getSMSCReceiverListenTON() {
        return smscReceiverListenTon;
    }

    public void setSMSCReceiverListenTON(Integer ton) {
        this.smscReceiverListenTon = checkRange(ton, 0, 6, "SMSCReceiverListenTON");
    }

    public Integer getSMSCReceiverListenNPI() {
        return smscReceiverListenNpi;
    }

    public void setSMSCReceiverListenNPI(Integer npi) {
        checkNotNull(npi, "SMSCReceiverListenNPI");
        if (!SMPPMessageTranscoder.isValidNpi(npi.intValue())) {
            throw new IllegalArgumentException("SMSCReceiverListenNPI: undefined NPI " + npi);
        }
        this.smscReceiverListenNpi = npi;
    }

    /**
     * @return the least milliseconds between two submits.
     */
    public Integer getSMSCMessageSubmissionDelayMillis() {
        return smscMessageSubmissionDelayMillis;
    }

    public void setSMSCMessageSubmissionDelayMillis(Integer millis) {
        this.smscMessageSubmissionDelayMillis = checkRange(millis, 0, Integer.MAX_VALUE,
                "SMSCMessageSubmissionDelayMillis");
    }

    /**
     * @return whether a submit the SMSC throttles is reported as not delivered rather than
     *         submitted again after RetryInterval.
     */
    public Boolean getSMSCNonDeliverOnThrottlingError() {
        return smscNonDeliverOnThrottlingError;
    }

    public void setSMSCNonDeliverOnThrottlingError(Boolean nonDeliver) {
        this.smscNonDeliverOnThrottlingError = (Boolean) checkNotNull(nonDeliver,
                "SMSCNonDeliverOnThrottlingError");
    }

    /**
     * @return the state of the connection to the SMSC, "Disconnected." when there is none.
     */
    public String getSMPPConnectionStatus() {
        return smppConnectionStatus;
    }

    protected void setSMPPConnectionStatus(String status) {
        this.smppConnectionStatus = status;
    }

    /**
     * @return the transcoder and splitter configuration of these settings.
     */
    protected SmppConnectorConfig createConnectorConfig() {
        SmppConnectorConfig config = createConnectorConfig(smscCharset.intValue(),
                alternativeSmscCharset);
        config.setRecipientBatchSize(smscBatchSize.intValue());
        return config;
    }

    // ---- running side ----

    protected void startService() throws Exception {
        connectionContext = new ConnectionContext(getServiceContext());
        connectionContext.protocolVersion = protocolVersion(esmeInterfaceVersion.intValue());
        connectorConfig = createConnectorConfig();
        transcoder = new SMPPMessageTranscoder(connectorConfig, connectionContext);
        connection = ((ConnectionFactory) getServiceContext()).openConnection(accountName,
                accountPassword);
        int mode = smscMode.intValue();
        if (mode != MODE_RECEIVER) {
            queueSession = connection.openSession(Connection.RECEIVE, queueName);
            statusSession = connection.openSession(Connection.SEND, null);
        }
        if (mode != MODE_TRANSMITTER) {
            deliverSession = connection.openSession(Connection.SEND, null);
        }
        setLinkSmsc(smscHost, smscPort.intValue());
        running = true;
        String name = getClass().getName() + " " + accountName;
        linkThread = new Thread(new Runnable() {
            public void run() {
                runLink();
            }
        }, name + " link");
        linkThread.start();
        if (queueSession != null) {
            queueThread = new Thread(new Runnable() {
                public void run() {
                    runQueue();
                }
            }, name + " queue");
            queueThread.start();
        }
    }

    /**
     * Stops taking messages from the queue, unbinds and ends every thread.
     */
    protected void stopService() {
        running = false;
        // The link goes first: its unbind lets the SMSC answer a submit in flight before the
        // session closes, so that submit is not cut short.
        if (linkThread != null) {
            synchronized (linkLock) {
                closeQuietly(connectingSocket);
            }
            linkThread.interrupt();
            SmppSession.join(linkThread);
        }
        if (queueThread != null) {
            // The interrupt ends a blocked receive, which holds the session's lock.
            queueThread.interrupt();
            queueSession.close();
            SmppSession.join(queueThread);
        }
        if (connection != null) {
            connection.close();
        }
        queueThread = null;
        linkThread = null;
        connection = null;
        queueSession = null;
        statusSession = null;
        deliverSession = null;
        setSMPPConnectionStatus("Disconnected.");
    }

    /**
     * The link thread: binds, waits while the session lasts and binds again after RetryInterval
     * seconds; unbinds when the connector stops.
     */
    private void runLink() {
        try {
            while (running) {
                boolean bound = false;
                try {
                    SmppSession session = connectAndBind();
                    if (session != null) {
                        bound = true;
                        session.waitUntilClosed();
                        setBoundSession(null);
                        if (running) {
                            log(70, "The connection to the SMSC " + linkHost + ":" + linkPort
                                    + " has ended");
                        }
                    }
                } catch (IOException e) {
                    if (running) {
                        log(70, "Cannot bind to the SMSC " + linkHost + ":" + linkPort + ": "
                                + e.getMessage());
                    }
                } catch (SmppProtocolException e) {
                    log(80, "Cannot make the bind request: " + e.getMessage());
                }
                if (running && !retry(bound)) {
                    stopItself();
                    break;
                }
            }
        } catch (InterruptedException e) {
            // Stopping.
        }
        // A stop interrupts this thread: clear that, so the unbind can wait for its response.
        Thread.interrupted();
        SmppSession session;
        synchronized (linkLock) {
            session = boundSession;
        }
        setBoundSession(null);
        if (session != null) {
            session.unbind();
        }
    }

    /**
     * Waits before the link thread connects again, after a connection failed or ended: for
     * RetryInterval seconds.
     *
     * @param bound whether the connection had been bound.
     * @return false to give up and stop the connector.
     */
    protected boolean retry(boolean bound) throws InterruptedException {
        Thread.sleep(retryInterval.intValue() * 1000L);
        return true;
    }

    /**
     * Sets the SMSC the link thread connects to from now on.
     */
    protected void setLinkSmsc(String host, int port) {
        linkHost = host;
        linkPort = port;
    }

    /**
     * Stops the connector on a thread of its own, since stop waits for the link thread.
     */
    private void stopItself() {
        log(80, "Giving up on the SMSC; the connector stops");
        new Thread(new Runnable() {
            public void run() {
                try {
                    stop();
                } catch (Exception e) {
                    log(80, "Cannot stop: " + e);
                }
            }
        }, getClass().getName() + " " + accountName + " stop").start();
    }

    /**
     * Connects to the SMSC and binds in the configured mode.
     *
     * @return the bound session, or null if the connector is stopping.
     * @throws IOException if the connection fails or the SMSC refuses the bind.
     */
    private SmppSession connectAndBind()
            throws IOException, SmppProtocolException, InterruptedException {
        SmppPdu bind = createBindRequest();
        Socket socket = new Socket();
        synchronized (linkLock) {
            if (!running) {
                return null;
            }
            connectingSocket = socket;
        }
        setSMPPConnectionStatus("Connecting to " + linkHost + ":" + linkPort + ".");
        SmppSession session = null;
        boolean bound = false;
        try {
            socket.connect(new InetSocketAddress(linkHost, linkPort), CONNECT_TIMEOUT);
            socket.setKeepAlive(getKeepAlive().booleanValue());
            session = createSession();
            session.open(socket);
            SmppPdu response = session.request(bind);
            if (response.getStatus() != SmppSession.ESME_ROK) {
                throw new IOException("the SMSC refuses the bind with status 0x"
                        + Integer.toHexString(response.getStatus()));
            }
            bound = true;
        } finally {
            synchronized (linkLock) {
                connectingSocket = null;
            }
            if (!bound) {
                if (session != null) {
                    session.close();
                } else {
                    closeQuietly(socket);
                }
                setSMPPConnectionStatus("Disconnected.");
            }
        }
        log(65, "Bound to the SMSC " + linkHost + ":" + linkPort);
        setBoundSession(session);
        return session;
    }

    /**
     * @return a new session with the SMSC, which hands its requests to handleRequest.
     */
    protected SmppSession createSession() {
        SmppSession session = new SmppSession(connectionContext, new SmppSessionHandler() {
            public SmppPdu handleRequest(SmppSession session, SmppPdu request)
                    throws SmppProtocolException {
                return SMPPInitiator.this.handleRequest(request);
            }
        }, getClass().getName() + " " + linkHost + ":" + linkPort);
        session.setResponseTimeout(RESPONSE_TIMEOUT);
        return session;
    }

    /**
     * @return the bind_transmitter, bind_receiver or bind_transceiver for the configured mode.
     *         Binds that receive carry the receiver's address range; so does every SMPP 3.4 bind,
     *         while an SMPP 3.3 bind_transmitter has none (TON and NPI 0).
     */
    protected SmppPdu createBindRequest() throws SmppProtocolException {
        SmppPduBindRequest bind;
        int mode = smscMode.intValue();
        if (mode == MODE_RECEIVER) {
            bind = new SmppPduBindReceiver(connectionContext);
        } else if (mode == MODE_TRANSCEIVER) {
            bind = new SmppPduBindTransceiver(connectionContext);
        } else {
            bind = new SmppPduBindTransmitter(connectionContext);
        }
        bind.setSystemId(smscSystemId);
        bind.setPassword(smscPassword);
        bind.setSystemType(smscSystemType);
        if (mode != MODE_TRANSMITTER
                || connectionContext.protocolVersion == ConnectionContext.VERSION_34) {
            bind.setAddrTon(smscReceiverListenTon.byteValue());
            bind.setAddrNpi(smscReceiverListenNpi.byteValue());
            bind.setAddressRange(smscReceiverListenAddress);
        }
        return bind;
    }

    private void setBoundSession(SmppSession session) {
        synchronized (linkLock) {
            boundSession = session;
            linkLock.notifyAll();
        }
        setSMPPConnectionStatus(session == null ? "Disconnected."
                : "Bound to " + linkHost + ":" + linkPort + ".");
    }

    /**
     * @return the bound session, once there is one.
     * @throws InterruptedException if the connector stops first.
     */
    protected SmppSession waitForBind() throws InterruptedException {
        synchronized (linkLock) {
            while (boundSession == null || boundSession.isClosed()) {
                if (!running) {
                    throw new InterruptedException("stopping");
                }
                linkLock.wait();
            }
            return boundSession;
        }
    }

    /**
     * The queue thread: submits each message of the queue and puts its status messages into the
     * account.
     */
    private void runQueue() {
        while (running) {
            Message msg;
            try {
                msg = queueSession.receive();
            } catch (ConnectionException e) {
                if (running) {
                    log(80, "Cannot receive from the queue " + queueName + ": " + e.getMessage());
                }
                return;
            }
            try {
                Message[] status = submitMessage(msg);
                for (int i = 0; i < status.length; i++) {
                    if (status[i] != null) {
                        statusSession.send(status[i]);
                    }
                }
                statusSession.commit();
                queueSession.commit();
            } catch (InterruptedException e) {
                rollback();
                return;
            } catch (IOException e) {
                log(70, "The connection ended during a submit; the message goes back to the queue: "
                        + e.getMessage());
                rollback();
            } catch (ConnectionException e) {
                if (running) {
                    log(80, "Queue operation failed: " + e.getMessage());
                }
                rollback();
            }
        }
    }

    /**
     * Gives the message being submitted back to the queue and drops its status messages.
     */
    private void rollback() {
        try {
            statusSession.rollback();
            queueSession.rollback();
        } catch (ConnectionException e) {
            if (running) {
                log(80, "Queue rollback failed: " + e.getMessage());
            }
        }
    }

    /**
     * Splits the message and submits its PDUs to the bound session (waiting for a bind if there
     * is none).
     *
     * @return the status messages for the account; null slots where there are none.
     * @throws IOException if the connection ends before every PDU has its response.
     */
    protected Message[] submitMessage(Message msg) throws IOException, InterruptedException {
        SMPPMessageSplitter splitter = createSplitter(connectorConfig, connectionContext);
        SmppPdu[] pdus = splitter.makeSubmitRequests(msg);
        if (pdus.length > 0) {
            SmppSession session = waitForBind();
            for (int i = 0; i < pdus.length; i++) {
                SmppPdu response = submit(session, pdus[i]);
                if (pdus[i] instanceof SmppPduSubmitMulti) {
                    splitter.onSubmitMultiResponse((SmppPduSubmitMulti) pdus[i],
                            (SmppPduSubmitMultiResp) response);
                } else {
                    splitter.onSubmitSmResponse((SmppPduSubmitSm) pdus[i],
                            (SmppPduSubmitSmResp) response);
                }
            }
        }
        return splitter.getDeliveryStatusMessages();
    }

    /**
     * @return a new splitter for one message's submits.
     */
    protected SMPPMessageSplitter createSplitter(SmppConnectorConfig config,
            ConnectionContext context) {
        return new SMPPMessageSplitter(config, context);
    }

    /**
     * Submits one PDU at least SMSCMessageSubmissionDelayMillis after the response to the
     * previous one (so the SMSC sees at least that delay between two submits); while
     * the SMSC throttles, submits it again every RetryInterval seconds, unless
     * SMSCNonDeliverOnThrottlingError.
     *
     * @return the SMSC's response.
     */
    protected SmppPdu submit(SmppSession session, SmppPdu pdu)
            throws IOException, InterruptedException {
        while (true) {
            long wait = lastSubmitTime + smscMessageSubmissionDelayMillis.intValue()
                    - System.currentTimeMillis();
            if (wait > 0) {
                Thread.sleep(wait);
            }
            SmppPdu response = session.request(pdu);
            lastSubmitTime = System.currentTimeMillis();
            if (response.getStatus() != SmppSession.ESME_RTHROTTLED
                    || smscNonDeliverOnThrottlingError.booleanValue()) {
                return response;
            }
            log(70, "The SMSC throttles; submitting again in " + retryInterval + " s");
            Thread.sleep(retryInterval.intValue() * 1000L);
        }
    }

    /**
     * Handles a request from the SMSC: in receiver and transceiver modes, a deliver_sm (message
     * or receipt) goes into the account before it is answered.
     *
     * @return the response, or null for requests not supported.
     */
    protected SmppPdu handleRequest(SmppPdu request) throws SmppProtocolException {
        if (deliverSession == null) {
            return null;
        }
        SmppPdu response = request.getResponseInstance();
        try {
            Message msg = decodeDelivery(request);
            if (msg == null) {
                return null;
            }
            deliverSession.send(msg);
            deliverSession.commit();
        } catch (SmppProtocolException e) {
            throw e;
        } catch (SMPPException e) {
            log(70, "Cannot decode a deliver_sm: " + e.getMessage());
            response.setStatus(SmppSession.ESME_RSYSERR);
        } catch (ConnectionException e) {
            log(80, "Cannot put a delivered message into the account: " + e.getMessage());
            response.setStatus(SmppSession.ESME_RSYSERR);
        }
        return response;
    }

    /**
     * @return the message a deliver_sm carries, or null for other requests.
     */
    protected Message decodeDelivery(SmppPdu request) throws SMPPException {
        if (!(request instanceof SmppPduDeliverSm)) {
            return null;
        }
        return transcoder.decodeDeliverSm((SmppPduDeliverSm) request);
    }

    private static void closeQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // Closed anyway.
            }
        }
    }
}
