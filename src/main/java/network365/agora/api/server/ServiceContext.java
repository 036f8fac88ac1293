package network365.agora.api.server;

/**
 * What a service's host gives it: event logging.  A host that is also a
 * network365.agora.api.connector.ConnectionFactory gives the service its
 * queues as well.
 *
 * Levels: 50-60 debug, 65 info, 70-75 warning, 80 error, 85-90 fatal.
 */
public interface ServiceContext {

    int DEBUG = 50;
    int INFO = 65;
    int WARNING = 70;
    int ERROR = 80;
    int FATAL = 90;

    void logEvent(int level, Object msg);

    void logEvent(int level, int category, Object msg);
}
