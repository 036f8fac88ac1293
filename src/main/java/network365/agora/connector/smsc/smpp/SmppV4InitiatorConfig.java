package network365.agora.connector.smsc.smpp;

import network365.agora.connector.smsc.smpp.protocolobjects.SmppConnectorConfig;

/**
 * The settings of an SMPP V4 connection that the V4 message transcoder and splitter read. Beside
 * the default charset and the recipient batch size of an SMPP connection, text that the default
 * charset cannot hold goes out in a secondary charset, and a suffix may be appended to every
 * recipient's number.
 */
public class SmppV4InitiatorConfig extends SmppConnectorConfig {

    /** The secondary charset unless one is set. */
    private static final String DEFAULT_SECONDARY_CHARSET = "UTF-16BE";

    private String smscSecondaryCharset = DEFAULT_SECONDARY_CHARSET;
    private String recipientMsnSuffix = "";

    public SmppV4InitiatorConfig() {
    }

    /**
     * @return the Java name (or alias) of the charset for text the default charset cannot hold.
     */
    public String getSmscSecondaryCharset() {
        return smscSecondaryCharset;
    }

    /**
     * @param charset a Java charset name or alias; null or "" selects UCS2 (UTF-16BE).
     */
    public void setSmscSecondaryCharset(String charset) {
        this.smscSecondaryCharset = (charset == null || charset.length() == 0)
                ? DEFAULT_SECONDARY_CHARSET : charset;
    }

    /**
     * @return the text appended to every recipient's number, "" for none.
     */
    public String getRecipientMsnSuffix() {
        return recipientMsnSuffix;
    }

    public void setRecipientMsnSuffix(String suffix) {
        this.recipientMsnSuffix = (suffix == null) ? "" : suffix;
    }
}
