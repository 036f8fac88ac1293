package network365.agora.connector.smsc.smpp;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.HashMap;

import network365.agora.api.server.Service;
import network365.agora.api.server.ServiceContext;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppConnectorConfig;
import network365.agora.utils.AliasedCharsets;

/**
 * What the SMPP 3.x connectors (SMPPInitiator, SMPPResponder) share: the Service state and
 * context, the description, keep-alive and charset settings, and the checks of their bean
 * setters, which refuse null and out-of-range values with IllegalArgumentException.
 *
 * start and stop run the Service states (stopped, starting, started, stopping) around
 * startService and stopService, which a connector overrides to open its queues and start and end
 * its threads and SmppSessions. A running connector builds its SmppConnectorConfig with
 * createConnectorConfig and its ConnectionContext's version with protocolVersion.
 */
public abstract class SMPPConnector implements Service {

    /** Charset settings: the SMSC default alphabet is GSM 03.38. */
    public static final int CHARSET_GSM = 0;
    /** Charset settings: the SMSC default alphabet is ASCII (IA5). */
    public static final int CHARSET_ASCII = 1;
    /** Charset settings: the SMSC default alphabet is the alternative charset. */
    public static final int CHARSET_ALTERNATIVE = 2;

    /** Interface versions: legacy SMPP 3.3, SMPP 3.3, SMPP 3.4. */
    public static final int INTERFACE_33_LEGACY = 0;
    public static final int INTERFACE_33 = 1;
    public static final int INTERFACE_34 = 2;

    private static final String[] STATE_NAMES = {"Stopped", "Starting", "Started", "Stopping"};

    private volatile int serviceState = STOPPED;
    private final Object lifecycleLock = new Object();
    private ServiceContext serviceContext;

    private String description = "";
    private Boolean keepAlive = Boolean.FALSE;
    private String userDcsToCharsetMap = "";
    private HashMap dcsToCharsetMap = new HashMap();
    private String userCharsetToDcsMap = "";
    private HashMap charsetToDcsMap = new HashMap();

    public int getServiceState() {
        return serviceState;
    }

    public String getServiceStateString() {
        return STATE_NAMES[serviceState];
    }

    protected void setServiceState(int state) {
        this.serviceState = state;
    }

    public void setServiceContext(ServiceContext ctx) {
        this.serviceContext = ctx;
    }

    protected ServiceContext getServiceContext() {
        return serviceContext;
    }

    /**
     * Starts the connector: it is started when this returns. If startService fails, what it began
     * is ended again and the connector stays stopped.
     */
    public void start() throws Exception {
        synchronized (lifecycleLock) {
            if (serviceState != STOPPED) {
                throw new IllegalStateException(getClass().getName() + " is not stopped");
            }
            setServiceState(STARTING);
            try {
                startService();
            } catch (Exception e) {
                log(80, "Cannot start: " + e);
                try {
                    stopService();
                } finally {
                    setServiceState(STOPPED);
                }
                throw e;
            }
            setServiceState(STARTED);
            log(65, "Started");
        }
    }

    /**
     * Stops the connector: every thread it started has ended and it is stopped when this returns.
     */
    public void stop() throws Exception {
        synchronized (lifecycleLock) {
            if (serviceState == STOPPED) {
                return;
            }
            setServiceState(STOPPING);
            try {
                stopService();
            } finally {
                setServiceState(STOPPED);
            }
            log(65, "Stopped");
        }
    }

    /**
     * Opens the queues and starts the threads of a running connector.
     */
    protected abstract void startService() throws Exception;

    /**
     * Ends what startService began, also after a partial start; returns when every thread has
     * ended.
     */
    protected abstract void stopService();

    /**
     * Logs through the service context, if there is one.
     */
    protected void log(int level, String msg) {
        if (serviceContext != null) {
            serviceContext.logEvent(level, msg);
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = (String) checkNotNull(description, "Description");
    }

    public Boolean getKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(Boolean keepAlive) {
        this.keepAlive = (Boolean) checkNotNull(keepAlive, "KeepAlive");
    }

    /**
     * @return the user's data_coding to charset map, such as "1=US-ASCII,2=UTF-8".
     */
    public String getUserDcsToCharsetMap() {
        return userDcsToCharsetMap;
    }

    public void setUserDcsToCharsetMap(String map) {
        checkNotNull(map, "UserDcsToCharsetMap");
        this.dcsToCharsetMap = parseMap(map, true);
        this.userDcsToCharsetMap = map;
    }

    /**
     * @return the user's charset to data_coding map, such as "US-ASCII=1,UTF-8=2".
     */
    public String getUserCharsetToDcsMap() {
        return userCharsetToDcsMap;
    }

    public void setUserCharsetToDcsMap(String map) {
        checkNotNull(map, "UserCharsetToDcsMap");
        this.charsetToDcsMap = parseMap(map, false);
        this.userCharsetToDcsMap = map;
    }

    /**
     * @param charsetSetting CHARSET_GSM, CHARSET_ASCII or CHARSET_ALTERNATIVE.
     * @return a transcoder configuration with the SMSC default charset and the user's maps.
     */
    protected SmppConnectorConfig createConnectorConfig(int charsetSetting,
            String alternativeCharset) {
        SmppConnectorConfig config = new SmppConnectorConfig();
        if (charsetSetting == CHARSET_ASCII) {
            config.setSmscDefaultCharset("US-ASCII");
        } else if (charsetSetting == CHARSET_ALTERNATIVE) {
            config.setSmscDefaultCharset(alternativeCharset);
        }
        config.setDcsToCharsetMap(new HashMap(dcsToCharsetMap));
        config.setCharsetToDcsMap(new HashMap(charsetToDcsMap));
        return config;
    }

    /**
     * @return the ConnectionContext protocol version for an interface version setting.
     */
    protected static int protocolVersion(int interfaceVersion) {
        return interfaceVersion == INTERFACE_34 ? ConnectionContext.VERSION_34
                : ConnectionContext.VERSION_33;
    }

    // ---- setter checks ----

    static Object checkNotNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
        return value;
    }

    static Integer checkRange(Integer value, int min, int max, String name) {
        checkNotNull(value, name);
        if (value.intValue() < min || value.intValue() > max) {
            throw new IllegalArgumentException(name + " must lie in " + min + ".." + max + ": "
                    + value);
        }
        return value;
    }

    static String checkLength(String value, int max, String name) {
        checkNotNull(value, name);
        if (value.length() > max) {
            throw new IllegalArgumentException(name + " must have at most " + max
                    + " characters: " + value);
        }
        return value;
    }

    /**
     * Checks that the name is "" or a charset (or alias) this Java knows.
     */
    static String checkCharset(String name, String setting) {
        checkNotNull(name, setting);
        if (name.length() > 0 && !isCharset(name)) {
            throw new IllegalArgumentException(setting + ": unknown charset " + name);
        }
        return name;
    }

    private static boolean isCharset(String name) {
        try {
            return Charset.isSupported(AliasedCharsets.lookup(name));
        } catch (IllegalCharsetNameException e) {
            return false;
        }
    }

    /**
     * Reads "dcs=charset,..." (or "charset=dcs,..." when dcsFirst is false).
     *
     * @return data_coding (Integer) to charset name, or charset name to data_coding.
     */
    private static HashMap parseMap(String text, boolean dcsFirst) {
        HashMap map = new HashMap();
        if (text.length() == 0) {
            return map;
        }
        String[] pairs = text.split(",", -1);
        for (int i = 0; i < pairs.length; i++) {
            String[] parts = pairs[i].split("=", -1);
            if (parts.length != 2) {
                throw new IllegalArgumentException("Not a dcs=charset pair: " + pairs[i]);
            }
            String dcsText = parts[dcsFirst ? 0 : 1].trim();
            String charset = parts[dcsFirst ? 1 : 0].trim();
            Integer dcs;
            try {
                dcs = Integer.valueOf(dcsText);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Not a data_coding value: " + pairs[i]);
            }
            checkRange(dcs, 0, 255, "data_coding");
            if (!isCharset(charset)) {
                throw new IllegalArgumentException("Unknown charset: " + pairs[i]);
            }
            if (dcsFirst) {
                map.put(dcs, charset);
            } else {
                map.put(charset, dcs);
            }
        }
        return map;
    }
}
