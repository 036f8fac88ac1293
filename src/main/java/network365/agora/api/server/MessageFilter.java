package network365.agora.api.server;

import network365.agora.api.Message;

/**
 * A filter in an account's message filter chain.
 */
public interface MessageFilter {

    /** The message passes on, unchanged or changed by the filter. */
    int PASS = 1;

    int onMessage(Message msg, MessageFilterContext ctx);
}
