package network365.agora.api.server;

import network365.agora.api.Address;
import network365.agora.api.Message;

/**
 * An address acceptor on an account's queue: it tells the server which of a
 * route's recipients the queue takes.
 */
public interface AddressAcceptor {

    /** Returns 1 when the queue takes the recipient and 0 when it does not. */
    int onRecipient(String addressType, Address recipient, Message msg, AddressAcceptorContext ctx);
}
