package network365.agora.connector.smsc.smpp;

import network365.agora.connector.smsc.smpp.protocolobjects.SmppConnectorConfig;

/**
 * The SMPP 3.3/3.4 SMSC connector: it accepts binds from ESMEs on its port, puts the messages
 * they submit into the server and delivers the messages of their accounts to transceiver and
 * receiver binds.
 *
 * This class holds its configuration: the port, the system id and interface version it answers
 * binds with, session limits and timeouts, and the charset settings. Its running side is not
 * written yet: start refuses (see SMPPConnector).
 */
public class SMPPResponder extends SMPPConnector {

    private Integer port = Integer.valueOf(0);
    private String systemId = "";
    private Integer scInterfaceVersion = Integer.valueOf(INTERFACE_34);
    private Integer sessionMax = Integer.valueOf(10);
    private Integer bindTimeout = Integer.valueOf(60);
    private Integer retryInterval = Integer.valueOf(60);
    private Integer defaultCharset = Integer.valueOf(CHARSET_GSM);
    private String alternativeDefaultCharset = "";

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
}
