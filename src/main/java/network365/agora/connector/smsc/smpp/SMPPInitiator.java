package network365.agora.connector.smsc.smpp;

import network365.agora.connector.smsc.smpp.protocolobjects.SmppConnectorConfig;

/**
 * The SMPP 3.3/3.4 ESME connector: it binds to an SMSC as transmitter, receiver or transceiver,
 * submits the messages of its account's queue and puts what the SMSC delivers (messages,
 * receipts) and the status messages of its submits into that account.
 *
 * This class holds its configuration: the account and queue, the SMSC's address and bind
 * parameters, the charset settings, batching, throttling and receiver settings, and the
 * connection status. The running side (the session engine) is not written yet; see
 * SMPPConnector.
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
}
