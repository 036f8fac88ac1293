package network365.agora.api.server;

/**
 * Names of the properties the server adds to a message when it logs it.
 */
public interface MessageLogProp {

    String MESSAGE_LOG_TIMESTAMP = "agora.log.message-log-timestamp";
    String MESSAGE_LOG_REASON = "agora.log.message-log-reason";
}
