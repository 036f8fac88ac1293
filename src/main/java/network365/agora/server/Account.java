package network365.agora.server;

import java.util.Hashtable;

import network365.agora.services.queueservers.MessageQueue;
import network365.agora.utils.PasswordUtil;

/**
 * A server account: its name, its password in stored ("{HASH}") form and
 * its queues.
 */
public class Account {

    private final String name;
    private final String password;
    private final Hashtable queues = new Hashtable();

    /** The password may be given plain or in stored form. */
    public Account(String name, String password) {
        this.name = name;
        this.password = PasswordUtil.hashBeforeSave(password);
    }

    public String getName() {
        return name;
    }

    /** True when the plain-text password matches the stored hash. */
    public boolean authenticate(String plain) {
        return plain != null
            && PasswordUtil.checkAndHash(password).equals(PasswordUtil.hash(plain));
    }

    public void addQueue(String queueName) {
        queues.put(queueName, new MessageQueue(name + "/" + queueName));
    }

    /** The named queue, or null when the account has none of that name. */
    public MessageQueue getQueue(String queueName) {
        return (MessageQueue) queues.get(queueName);
    }
}
