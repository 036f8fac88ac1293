/*
 * Hands out new, empty messages and addresses through static calls; the private constructor keeps
 * the class from being instantiated.
 */
package network365.agora.api;

import network365.agora.message.AddressImpl;
import network365.agora.message.MessageImpl;

/**
 * Creates empty messages and addresses.
 */
public class MessageFactory {

    private MessageFactory() { }

    public static Message createMessage() {
        return new MessageImpl();
    }

    public static Address createAddress() {
        return new AddressImpl();
    }
}
