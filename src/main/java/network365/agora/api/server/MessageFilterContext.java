package network365.agora.api.server;

import network365.agora.api.Message;
import network365.agora.api.PropertySet;

/**
 * What the server gives a message filter.
 * Log levels: 1-3 debug, 4 info, 5 warning, 6-7 error, 8 fatal.
 */
public interface MessageFilterContext {

    void sendMessage(Message msg, int options);

    void logCharge(int serviceId, String serviceName, int category, int units,
                   PropertySet user, String info, PropertySet extendedInfo);

    void logEvent(int level, Object msg);

    void logEvent(int level, int category, Object msg);
}
