package network365.agora.api.server;

/**
 * A part the server hosts and starts, such as a protocol connector.
 * Its host sets its bean properties, hands it a ServiceContext, then starts it.
 */
public interface Service {

    int STOPPED = 0;
    int STARTING = 1;
    int STARTED = 2;
    int STOPPING = 3;

    int getServiceState();

    String getServiceStateString();

    void setServiceContext(ServiceContext ctx);

    /** Starts the service; it is STARTED when this returns. */
    void start() throws Exception;

    /** Stops the service and every thread it runs; it is STOPPED when this returns. */
    void stop() throws Exception;
}
