package network365.agora.connector.smsc.smpp.protocolobjects;

import java.util.HashMap;

/**
 * The settings of an SMPP 3.x connection that the message transcoder and splitter read: the
 * charset of the SMSC's default alphabet (data_coding 0), the user's maps between data_coding
 * values and charsets, and the number of recipients one submit_multi may carry.
 */
public class SmppConnectorConfig {

    /** The default recipient batch size. */
    public static final int DEFAULT_RECIPIENT_BATCH_SIZE = 20;

    private String smscDefaultCharset;
    private HashMap dcsToCharsetMap = new HashMap();
    private HashMap charsetToDcsMap = new HashMap();
    private int recipientBatchSize = DEFAULT_RECIPIENT_BATCH_SIZE;

    public SmppConnectorConfig() {
    }

    /**
     * @return the Java name of the charset for data_coding 0, or null for the GSM 03.38 default
     *         alphabet.
     */
    public String getSmscDefaultCharset() {
        return smscDefaultCharset;
    }

    /**
     * @param charset a Java charset name; null or "" selects the GSM 03.38 default alphabet.
     */
    public void setSmscDefaultCharset(String charset) {
        this.smscDefaultCharset = (charset == null || charset.length() == 0) ? null : charset;
    }

    /**
     * @return the user's map of data_coding values (Integer) to charset names (String).
     */
    public HashMap getDcsToCharsetMap() {
        return dcsToCharsetMap;
    }

    public void setDcsToCharsetMap(HashMap map) {
        this.dcsToCharsetMap = (map == null) ? new HashMap() : map;
    }

    /**
     * @return the user's map of charset names (String) to data_coding values (Integer).
     */
    public HashMap getCharsetToDcsMap() {
        return charsetToDcsMap;
    }

    public void setCharsetToDcsMap(HashMap map) {
        this.charsetToDcsMap = (map == null) ? new HashMap() : map;
    }

    public int getRecipientBatchSize() {
        return recipientBatchSize;
    }

    public void setRecipientBatchSize(int size) {
        this.recipientBatchSize = size;
    }
}
