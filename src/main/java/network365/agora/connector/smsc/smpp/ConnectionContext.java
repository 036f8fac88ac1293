package network365.agora.connector.smsc.smpp;

import network365.agora.api.server.ServiceContext;

/**
 * What the PDU codecs of one SMPP connection share: the protocol version in use and the
 * service context to log through (which may be null).
 */
public class ConnectionContext {

    /** Protocol version 1 (V4 protocol). */
    public static final int VERSION_V4 = 1;
    /** Protocol version 2 (SMPP 3.3). */
    public static final int VERSION_33 = 2;
    /** Protocol version 3 (SMPP 3.4). */
    public static final int VERSION_34 = 3;

    /** The protocol version in use: 1 V4, 2 SMPP 3.3, 3 SMPP 3.4. */
    public int protocolVersion = VERSION_34;

    private ServiceContext serviceContext;

    public ConnectionContext(ServiceContext serviceContext) {
        this.serviceContext = serviceContext;
    }

    /**
     * Logs through the service context, if there is one.
     */
    public void logEvent(int level, Object msg) {
        if (serviceContext != null) {
            serviceContext.logEvent(level, msg);
        }
    }
}
