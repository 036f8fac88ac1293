package network365.agora.connector.smsc.smpp;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import network365.agora.api.Message;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPdu;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppProtocolException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduBindReceiver;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduBindRequest;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduBindTransmitter;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduDeliverSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduDeliveryReceipt;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduSubmitSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduSubmitSmResp;

/**
 * The SMPP V4 ESME connector. It runs as SMPPInitiator does (link thread, queue thread, the
 * session's reader), but speaks the V4 dialect and binds as transmitter or receiver only.
 *
 * As transmitter it splits each message of the queue with SmppV4MessageSplitter and submits its
 * submit_sm PDUs; text goes out in DefaultSMSCCharset (ASCII unless set; "" for GSM 03.38) or, if
 * that cannot hold it, in SecondarySMSCCharset (JIS X 0208 unless set). A submit the SMSC answers
 * with one of the TransientSmppErrorCodes (hexadecimal, such as "58,14") is submitted again after
 * RetryInterval seconds. As receiver it puts each deliver_sm and delivery_receipt into the
 * account. CountOfMessagesSent counts the submit_sm the SMSC accepted, CountOfMessagesReceived
 * the PDUs it delivered.
 *
 * A request the SMSC leaves unanswered for OperationResponseTimeout seconds (the bind
 * included) closes the connection; enquire_link goes out every EnquireLinkInterval seconds
 * (0: none). After a lost or failed connection the connector tries again every RetryInterval
 * seconds; when MaxReconnectionAttempts (0: no limit) have failed, it turns at once to the
 * failover SMSC, if one is set, with as many attempts, and then stops itself.
 */
public class SMPPV4Initiator extends SMPPInitiator {

    private String defaultSmscCharset = "ASCII";
    private String secondarySmscCharset = "JIS0208";
    private Set transientSmppErrorCodes = parseStatusList("58");
    private Integer maxReconnectionAttempts = Integer.valueOf(0);
    private Integer operationResponseTimeout = Integer.valueOf(30);
    private Integer enquireLinkInterval = Integer.valueOf(0);
    private String failoverSmscHost = "";
    private Integer failoverSmscPort = Integer.valueOf(0);

    private volatile int countOfMessagesSent;
    private volatile int countOfMessagesReceived;

    private ConnectionContext context;
    private SmppV4InitiatorConfig config;
    private SmppV4MessageTranscoder transcoder;
    /** Connection attempts failed in a row; used by the link thread only. */
    private int failedAttempts;
    private boolean onFailover;

    public SMPPV4Initiator() {
    }

    /**
     * @param mode MODE_TRANSMITTER or MODE_RECEIVER.
     */
    public void setSMSCMode(Integer mode) {
        super.setSMSCMode(checkRange(mode, MODE_TRANSMITTER, MODE_RECEIVER, "SMSCMode"));
    }

    /**
     * @param charset a Java charset name or alias for data_coding 1, or "" for GSM 03.38.
     */
    public void setDefaultSMSCCharset(String charset) {
        this.defaultSmscCharset = checkCharset(charset, "DefaultSMSCCharset");
    }

    /**
     * @param charset a Java charset name or alias for text the default charset cannot hold; ""
     *            for UCS2.
     */
    public void setSecondarySMSCCharset(String charset) {
        this.secondarySmscCharset = checkCharset(charset, "SecondarySMSCCharset");
    }

    /**
     * @param codes the command statuses, in hexadecimal and separated by commas or spaces, after
     *            which a submit is tried again.
     */
    public void setTransientSmppErrorCodes(String codes) {
        this.transientSmppErrorCodes = parseStatusList((String) checkNotNull(codes,
                "TransientSmppErrorCodes"));
    }

    public void setMaxReconnectionAttempts(Integer attempts) {
        this.maxReconnectionAttempts = checkRange(attempts, 0, Integer.MAX_VALUE,
                "MaxReconnectionAttempts");
    }

    /**
     * @param seconds how long a request waits for its response.
     */
    public void setOperationResponseTimeout(Integer seconds) {
        this.operationResponseTimeout = checkRange(seconds, 1, Integer.MAX_VALUE,
                "OperationResponseTimeout");
    }

    public void setEnquireLinkInterval(Integer seconds) {
        this.enquireLinkInterval = checkRange(seconds, 0, Integer.MAX_VALUE,
                "EnquireLinkInterval");
    }

    public void setFailoverSMSCHost(String host) {
        this.failoverSmscHost = (String) checkNotNull(host, "FailoverSMSCHost");
    }

    public void setFailoverSMSCPort(Integer port) {
        this.failoverSmscPort = checkRange(port, 0, 65535, "FailoverSMSCPort");
    }

    public Integer getCountOfMessagesSent() {
        return Integer.valueOf(countOfMessagesSent);
    }

    public Integer getCountOfMessagesReceived() {
        return Integer.valueOf(countOfMessagesReceived);
    }

    // ---- running side ----

    protected void startService() throws Exception {
        context = new ConnectionContext(getServiceContext());
        context.protocolVersion = ConnectionContext.VERSION_V4;
        config = new SmppV4InitiatorConfig();
        config.setSmscDefaultCharset(defaultSmscCharset);
        config.setSmscSecondaryCharset(secondarySmscCharset);
        config.setRecipientBatchSize(getSMSCBatchSize().intValue());
        transcoder = new SmppV4MessageTranscoder(config, context);
        failedAttempts = 0;
        onFailover = false;
        super.startService();
    }

    /**
     * Counts the failed attempts; when there have been MaxReconnectionAttempts, turns to the
     * failover SMSC at once, or gives up if there is none or it has failed as often.
     */
    protected boolean retry(boolean bound) throws InterruptedException {
        int max = maxReconnectionAttempts.intValue();
        if (bound) {
            failedAttempts = 0;
        }
        if (max > 0 && failedAttempts >= max) {
            if (onFailover || failoverSmscHost.length() == 0) {
                return false;
            }
            log(70, "Turning to the failover SMSC " + failoverSmscHost + ":" + failoverSmscPort);
            onFailover = true;
            setLinkSmsc(failoverSmscHost, failoverSmscPort.intValue());
            failedAttempts = 1;
            return true;
        }
        failedAttempts++;
        return super.retry(bound);
    }

    protected SmppSession createSession() {
        SmppSession session = new SmppV4Session(context, new SmppSessionHandler() {
            public SmppPdu handleRequest(SmppSession session, SmppPdu request)
                    throws SmppProtocolException {
                return SMPPV4Initiator.this.handleRequest(request);
            }
        }, getClass().getName() + " " + getAccountName(),
                enquireLinkInterval.intValue() * 1000L);
        session.setResponseTimeout(operationResponseTimeout.intValue() * 1000L);
        return session;
    }

    protected SmppPdu createBindRequest() {
        SmppV4PduBindRequest bind;
        if (getSMSCMode().intValue() == MODE_RECEIVER) {
            bind = new SmppV4PduBindReceiver(context);
        } else {
            bind = new SmppV4PduBindTransmitter(context);
        }
        bind.setSystemId(getSMSCSystemId());
        bind.setPassword(getSMSCPassword());
        bind.setSystemType(getSMSCSystemType());
        return bind;
    }

    /**
     * Splits the message and submits its submit_sm PDUs. A PDU that cannot be encoded (a text
     * too long) goes to the session too, which answers it with the error status without sending
     * it, as the SMSC would; it uses up a sequence number all the same.
     */
    protected Message[] submitMessage(Message msg) throws IOException, InterruptedException {
        SmppV4MessageSplitter splitter = new SmppV4MessageSplitter(config, context);
        SmppPdu[] pdus = splitter.makeSubmitRequests(msg);
        if (pdus.length > 0) {
            SmppSession session = waitForBind();
            for (int i = 0; i < pdus.length; i++) {
                SmppPdu response = submit(session, pdus[i]);
                splitter.onSmppV4SubmitSmResponse((SmppV4PduSubmitSm) pdus[i],
                        (SmppV4PduSubmitSmResp) response);
            }
        }
        return splitter.getDeliveryStatusMessages();
    }

    /**
     * Submits one PDU, again after RetryInterval seconds while the SMSC answers with a transient
     * status.
     */
    protected SmppPdu submit(SmppSession session, SmppPdu pdu)
            throws IOException, InterruptedException {
        while (true) {
            SmppPdu response = session.request(pdu);
            int status = response.getStatus();
            if (status == SmppSession.ESME_ROK) {
                countOfMessagesSent++;
                return response;
            }
            if (!transientSmppErrorCodes.contains(Integer.valueOf(status))) {
                return response;
            }
            log(70, "The SMSC answers a submit_sm with the transient status 0x"
                    + Integer.toHexString(status) + "; submitting again in " + getRetryInterval()
                    + " s");
            Thread.sleep(getRetryInterval().intValue() * 1000L);
        }
    }

    protected SmppPdu handleRequest(SmppPdu request) throws SmppProtocolException {
        SmppPdu response = super.handleRequest(request);
        if (response != null && response.getStatus() == SmppSession.ESME_ROK) {
            countOfMessagesReceived++;
        }
        return response;
    }

    /**
     * @return the message a deliver_sm or delivery_receipt carries, or null for other requests.
     */
    protected Message decodeDelivery(SmppPdu request) throws SMPPException {
        if (request instanceof SmppV4PduDeliverSm) {
            return transcoder.decodeDeliverSm((SmppV4PduDeliverSm) request);
        }
        if (request instanceof SmppV4PduDeliveryReceipt) {
            return transcoder.decodeDeliveryReceipt((SmppV4PduDeliveryReceipt) request);
        }
        return null;
    }

    /**
     * @return the Integer command statuses of a list of hexadecimal numbers.
     */
    private static Set parseStatusList(String text) {
        Set codes = new HashSet();
        String[] items = text.trim().split("[,\\s]+");
        for (int i = 0; i < items.length; i++) {
            if (items[i].length() > 0) {
                try {
                    codes.add(Integer.valueOf((int) Long.parseLong(items[i], 16)));
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Not a hexadecimal command status: "
                            + items[i]);
                }
            }
        }
        return codes;
    }
}
