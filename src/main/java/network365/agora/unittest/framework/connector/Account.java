package network365.agora.unittest.framework.connector;

import java.util.Hashtable;

import junit.framework.Assert;

import network365.agora.api.Message;

import org.apache.log4j.Category;

/**
 * Account
 *
 * Stores information about a client account that sends and
 * receives messages through a connector.
 */
public class Account {

    private static Category log = Category.getInstance(Account.class.getName());

    /**
     * Only getOutboundQueue substitutes this name for a null name. Linking and depositing use the
     * given name as is, and Hashtable rejects a null key with NullPointerException.
     */
    private static final String DEFAULT_QUEUE_NAME = "inbox";

    private String name;
    private String password;
    /**
     * Maps a queue name to its MessageQueue. Each name is bound at most once, and entries are
     * never removed.
     */
    private Hashtable outboundQueues;
    /**
     * Created once per account and never replaced, so every sending session of this account
     * deposits into the same queue.
     */
    private MessageQueue inboundQueue;

    /**
     * Create new Account with specified name.
     *
     */
    public Account(String acctName) {
        name = acctName;
        // The password starts as an empty string rather than null, until setPassword is called.
        password = new String();
        outboundQueues = new Hashtable();
        inboundQueue = new MessageQueue();
    }

    /**
     * Fetches the account passord.
     *
     *@return the account password
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the account password.
     *
     */
    public void setPassword(String pass) {
        password = pass;
    }

    /**
     * Creates new outbound queue and binds it to the specified logical name.
     * If the name is already bound to an existing queue, an assertion
     * failure is raised.
     *
     * @see linkOutboundQueue()
     * @returns The new outbound queue
     */
    public MessageQueue addOutboundQueue(String name) {
        return linkOutboundQueue(name, new MessageQueue());
    }

    /**
     * Binds the supplied queue to the specified logical name.
     * The queue is stored in a collection of outbound queues.  If the name is
     * already bound to an existing queue, an assertion failure is raised.
     *
     * @param name The logical name for retrieving the queue
     * @param queue The queue object to bind to the logical name
     *
     * @returns The input parameter queue
     */
    public MessageQueue linkOutboundQueue(String name, MessageQueue queue) {
        // The check is by name only, so binding a different queue or the same one under a taken
        // name fails alike.
        if (outboundQueues.containsKey(name)) {
            String err = new StringBuffer(64)
                .append("Queue [")
                .append(name)
                .append("] already configured for account [")
                .append(this.name)
                .append("].")
                .toString();

            log.error(err);
            // Assert.fail throws AssertionFailedError, so the return below exists only to satisfy
            // the compiler.
            Assert.fail(err);
            return null;
        }

        outboundQueues.put(name,queue);
        return queue;
    }

    /**
     * Retrieves the outbound queue associated with the specified name.
     * If the queue was not found an assertion exception is throw
     *
     * @param name  The logical name of the outbound queue
     *
     * @return      The outbound queue bound to the specified name
     *
     */
    public MessageQueue getOutboundQueue(String name) {
        // A null name selects the "inbox" queue, which exists only if a test linked or added it.
        if (name == null) {
            name = DEFAULT_QUEUE_NAME;
        }

        if (outboundQueues.containsKey(name)) {
            return (MessageQueue) outboundQueues.get(name);
        }

        StringBuffer err = new StringBuffer(64);
        err.append("Queue [");
        err.append(name);
        err.append("] not configured for account [");
        err.append(this.name);
        err.append("].");

        String errStr = err.toString();
        log.error(errStr);
        Assert.fail(errStr);
        return null;
    }

    /**
     * Retrieves the inbound queue associated with this account.
     *
     * @return The inbound queue for the account.
     */
    public MessageQueue getInboundQueue() {
        return inboundQueue;
    }

    /**
     * Deposits the specified message into the queue with the input name.
     * Once in the queue, the message is available for subsequent retrieval.
     *
     * @param queueName The name of the queue to deposit the message.
     * @param msg       The Message to deposit.
     */
    public void depositMessageInQueue(String queueName, Message msg) {
        String err;
        // A null message is reported before the queue lookup, so it takes precedence over a
        // missing queue.
        if (msg != null) {
            MessageQueue queue
                 = (MessageQueue) outboundQueues.get(queueName);

            if (queue != null) {
                queue.depositMessage(msg);
                return;
            }
            else {
                StringBuffer errBuf = new StringBuffer(64);
                errBuf.append("Queue [");
                errBuf.append(queueName);
                errBuf.append("] not configured for account [");
                errBuf.append(name);
                errBuf.append("].");
                err = errBuf.toString();
            }
        }
        else {
            err = "Message parameter cannot be null";
        }

        log.error(err);
        Assert.fail(err);
    }

    /**
     * Returns the next message from the submit queue, waiting for one
     * to arrive, or null if the wait is interrupted.
     *
     * @return The next message
     */
    public Message getNextSubmittedMessage() {
        Message msg = null;
        try {
            msg = inboundQueue.retrieveMessage();
        }
        catch (InterruptedException ex) {
            // The interrupt is logged and swallowed, so a null return is the only sign that the
            // wait ended without a message.
            log.error("Message retrieval interrupted.", ex);
        }

        return msg;
    }

    /**
     * Returns the next message from the submit queue or null if no
     * message is available.  Unlike getNextSubmittedMessage, this
     * method doesn't wait for the next message to arrive in the queue.
     *
     * @return The next message
     */
    public Message getNextSubmittedMessageNoWait() {
        return inboundQueue.retreiveMessageNoWait();
    }

    /**
     * Returns all messages submitted to the inbound queue.
     *
     * @return The current set of submitted messages.
     */
    public Message[] getAllSubmittedMessages() {
        return inboundQueue.getAllMessages();
    }
}
