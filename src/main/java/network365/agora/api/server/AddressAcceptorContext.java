/*
 * Gives an address acceptor ways to log charges and events while it decides on a recipient.
 */
package network365.agora.api.server;

import network365.agora.api.PropertySet;

/**
 * What the server gives an address acceptor.
 */
public interface AddressAcceptorContext {

    void logCharge(int serviceId, String serviceName, int category, int units,
                   PropertySet user, String info, PropertySet extendedInfo);

    void logEvent(int level, Object msg);

    void logEvent(int level, int category, Object msg);
}
