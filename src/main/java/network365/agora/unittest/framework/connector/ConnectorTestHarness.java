package network365.agora.unittest.framework.connector;

import java.util.Hashtable;
import java.util.Properties;

import junit.framework.Assert;

import network365.agora.api.AuthenticationException;
import network365.agora.api.ConnectionException;
import network365.agora.api.Message;
import network365.agora.api.connector.Connection;
import network365.agora.api.connector.ConnectionFactory;
import network365.agora.api.server.Service;
import network365.agora.api.server.ServiceContext;

import org.apache.log4j.Category;

/**
 * ConnectorTestHarness
 *
 * The connector test harness is used in unit tests that involve
 * data transmissions between two or more clients through a test
 * implementation of a connector.
 *
 * Accounts and queues are configured through calls to addAccount()
 * and addMessageQueue().  The associated methods constitute the "API"
 * specific to this harness.
 *
 */
public class ConnectorTestHarness
    extends ConnectionFactory implements ServiceContext {

    private static Category log
         = Category.getInstance(ConnectorTestHarness.class.getName());

    private Service protocolConnector;
    private Category connectorLog;

    private Hashtable accounts;
    /**
     * Checked by every LocalSession operation through the shared instance. reset turns it back on.
     */
    private volatile boolean queueingOpsEnabled;

    /**
     * Returns the singleton for this factory.  Typically, unit tests will
     * use the default mode so that successive unit tests can share the
     * same factory instance, provided the sequence of test invocations ensure
     * that test cases release stateful resources.
     *
     * Some test case may require a fresh test harness instance.  This case
     * is where the forceReset option is necessary.
     *
     * @param forceReset  Set to true if the factory instance must be reset.
     * @return  An instance of this factory.
     */
    public static synchronized ConnectorTestHarness getInstance(boolean forceReset) {
        String err;
        try {
            // Only an instance of this class is accepted. Any other factory, or a
            // ConnectionException, ends in an assertion failure.
            ConnectionFactory factory
                 = getConnectionFactory(ConnectorTestHarness.class.getName(),null);

            if (factory instanceof ConnectorTestHarness) {
                ConnectorTestHarness factoryInst
                     = (ConnectorTestHarness) factory;

                // The reset happens in place, so objects already holding this instance see the
                // cleared accounts and the detached connector.
                if (forceReset)
                    factoryInst.reset();

                return factoryInst;
            }
            else {
                StringBuffer buf = new StringBuffer(128);
                buf.append("Incorrect connection factory returned [");
                buf.append(factory.getClass().getName());
                buf.append("].");

                err = buf.toString();
                log.error(err);
            }
        }
        catch (ConnectionException cx) {
            StringBuffer buf = new StringBuffer(128);
            buf.append("Exception creating connector test harness. ");
            buf.append(cx.getMessage());

            err = buf.toString();
            log.error(err, cx);
        }

        // err is set on both failure paths above. fail throws, so the return is never reached in
        // practice.
        Assert.fail(err);
        return null;
    }

    /**
     * Returns the default instance.  See notes on forced reset above.
     *
     */
    public static synchronized ConnectorTestHarness getInstance() {
        // Never resets, so accounts, queues and messages left by earlier tests are kept.
        return getInstance(false);
    }

    /**
     * Create a new harness instance.  See below for necessary calls
     * to configure accounts and queues before passing to code-under-test.
     * Also see harness start and stop methods.
     *
     */
    public ConnectorTestHarness() {
        // The constructor and reset share one initial state: no accounts, no connector, and
        // queueing enabled.
        reset();
    }

    /**
     * Performs a reset of the harness to a clean state with no
     * configured accounts, queues, or messages.  Used by the unit test
     * to initialize state between tests.
     *
     */
    public synchronized void reset() {
        // Clearing the connector also clears connectorLog, so logEvent fails until
        // setProtocolConnector is called again.
        protocolConnector = null;
        connectorLog = null;
        accounts = new Hashtable();
        queueingOpsEnabled = true;
    }

    /**
     * Method required by implementation.  Stubbed out by this harness.
     *
     * @param props
     * @throws ConnectionException
     */
    protected void initialize(Properties props)
        throws ConnectionException
    { }

    /**
     * Opens a new connection for the given account.
     *
     * @param account   The account use for the connection, must be the same as an existing account.
     * @param password   The password, must match the existing account.
     *
     * @return A new local connection instance.
     */
    public synchronized Connection openConnection(String account, String password)
        throws AuthenticationException, ConnectionException
    {
        // An unknown account and a wrong password give the same error. The supplied password must
        // not be null, since equals is called on it.
        Account acct = (Account) accounts.get(account);
        if (acct != null && password.equals(acct.getPassword())) {
            // Each call gives a new connection bound to the Account object itself, so the
            // connection keeps its queues even after deleteAccount removes the name.
            return new LocalConnection(acct);
        }
        else {
            StringBuffer buf = new StringBuffer(64);
            buf.append("Authentication failure using account [");
            buf.append(account);
            buf.append("].");

            String err = buf.toString();
            log.error(err);

            throw new AuthenticationException(err);
        }
    }

    /**
     * No-op operation.
     *
     */
    public void shutdown() { }

    /**
     * Intercepts log events subscribed to this context.
     *
     * @param type      The log event type.
     * @param msg       The message to log.
     */
    public synchronized void logEvent(int type, Object msg) {
        // Log events are accepted only while a connector is attached. Assert.fail throws, so the
        // switch is not reached otherwise.
        if (connectorLog == null) {
            StringBuffer errBuf = new StringBuffer(128);
            errBuf.append("ConnectorTestHarness.logEvent() - ");
            errBuf.append("called outside of allowed scope. ");
            errBuf.append("Message [");
            errBuf.append(msg);
            errBuf.append("]");

            Assert.fail(errBuf.toString());
        }

        switch(type) {
            case 50:
            case 55:
            case 60:
                connectorLog.debug(msg);
                break;

            case 65:
                connectorLog.info(msg);
                break;

            case 70:
            case 75:
                connectorLog.warn(msg);
                break;

            case 80:
                connectorLog.error(msg);
                break;

            case 85:
            case 90:
                connectorLog.fatal(msg);
                break;

            // Unknown levels go to the harness's own log and do not fail the test.
            default:
                StringBuffer errBuf = new StringBuffer(128);
                errBuf.append("logEvent() called with unknown level [");
                errBuf.append(type);
                errBuf.append("], ");
                errBuf.append("message [");
                errBuf.append(msg);
                errBuf.append("]");

                log.error(errBuf.toString());
        }
    }

    /**
     * Intercepts log events subscribed to this context.
     *
     * @param type      The log event type.
     * @param category  The log event category.
     * @param msg       The message to log.
     */
    public synchronized void logEvent(int type, int category, Object msg) {
        // The category is ignored; only the level matters.
        logEvent(type,msg);
    }

    /**
     * Setter for the protocol connector attached to this harness.  Once
     * attached, the connector can send and receive messages via the
     * account queues.
     *
     */
    public synchronized void setProtocolConnector(Service ctr) {
        // The connector's events are logged under its own class name, so the log4j settings for
        // that class control them.
        connectorLog = Category.getInstance(ctr.getClass().getName());
        protocolConnector = ctr;
    }

    /**
     * Configures account with the supplied name and password.  Duplicate
     * account names are not allowed -- an attempt to create a duplicate
     * name results in an assertion error.
     *
     */
    public synchronized void addAccount(String acctName, String password) {
        if (!accounts.containsKey(acctName)) {
            Account newAcct = new Account(acctName);
            newAcct.setPassword(password);
            // The new account has no outbound queues yet. Add or link them before opening sessions
            // that receive.
            accounts.put(acctName,newAcct);
            return;
        }
        else {
            StringBuffer buf = new StringBuffer(64);
            buf.append("Dublicate account name [");
            buf.append(acctName);
            buf.append("].");

            String err = buf.toString();
            log.error(err);
            Assert.fail(err);
        }
    }

    /**
     * Accessor for accounts configured for the harness. Account names that
     * are not configured result in assertion error.
     *
     * @param acctName   The account name
     *
     * @return           The configured account
     */
    public synchronized Account getAccount(String acctName) {
        if (!accounts.containsKey(acctName)) {
            StringBuffer buf = new StringBuffer(64);
            buf.append("No such account name [");
            buf.append(acctName);
            buf.append("].");

            String err = buf.toString();
            log.error(err);
            Assert.fail(err);
        }

        return (Account) accounts.get(acctName);
    }

    /**
     * Deletes the account associated with the input account name. Non
     * existent names are ignored.  Queues associated with the account or
     * or messages in those queue are not affected.
     *
     * @param acctName  The account name to delete.
     */
    public synchronized void deleteAccount(String acctName) {
        // Connections already opened on the account keep working, because they hold the Account
        // directly.
        if (accounts.containsKey(acctName))
            accounts.remove(acctName);
    }

    /**
     * Add a message queue to account with the supplied name.  The queue can
     * cannot share the same name as another queue for the same account.
     *
     * @param accountName     The account name
     * @param queueName        The name of the queue
     *
     * @return The new message queue
     */
    public synchronized MessageQueue addMessageQueue( String accountName, String queueName) {
        return linkMessageQueue(accountName, queueName, new MessageQueue());
    }

    /**
     * Links an existing message queue to the specified account with the supplied name.
     * The queue cannot share the same name as another queue for the same account.
     *
     * @param accountName     The account name
     * @param queueName        The name of the queue
     * @param queue             The queue instance
     *
     * @return The new message queue
     */
    public synchronized MessageQueue linkMessageQueue(String accountName, String queueName, MessageQueue queue) {
        if (!accounts.containsKey(accountName)) {

            String err = new StringBuffer(64)
                    .append("Account [")
                    .append(accountName)
                    .append("] not configured.")
                    .toString();

            log.error(err);
            Assert.fail(err);
            return null;
        }

        // Passing one queue to several accounts or names makes them all share it. A taken name
        // fails in Account.linkOutboundQueue.
        Account acct  = (Account) accounts.get(accountName);
        return acct.linkOutboundQueue(queueName,queue);
    }

    /**
     * Starts the protocol connector attached to this harness.
     *
     */
    public void startConnector() {
        try {
            // 0 = stopped, 2 = started
            Assert.assertEquals("Connector not in stopped state.",
                                  0L,
                                  protocolConnector.getServiceState());

            // The connector gets this harness as its context before start, so the context is in
            // place from its first step.
            protocolConnector.setServiceContext(this);
            protocolConnector.start();

            // Allow time for startup
            Thread.sleep(1000);

            // The wait before this check is a fixed one second. A connector that needs longer to
            // reach the started state fails here.
            Assert.assertEquals("Connector not in started state.",
                                2L,
                                protocolConnector.getServiceState());

        }
        catch ( Throwable cx ) {
            // Throwable is caught, so a failed state assertion or a missing connector is reported
            // again as a start failure, with the original message appended.
            StringBuffer buf = new StringBuffer(128);
            buf.append("Exception starting protocol connector. ");
            buf.append(cx.getMessage());

            String err = buf.toString();
            log.error(err,cx);
            Assert.fail(err);
        }
    }

    /**
     * Stops the attached protocol connector.
     *
     */
    public void stopConnector() {
        try {
            Assert.assertEquals("Connector not in started state.",
                                2L,
                                protocolConnector.getServiceState());

            // There is no wait here, so stop() must leave the connector in the stopped state by
            // the time it returns.
            protocolConnector.stop();
            Assert.assertEquals("Connector not in stopped state.",
                                0L,
                                protocolConnector.getServiceState());
        }
        catch ( Throwable cx ) {
            StringBuffer buf = new StringBuffer(128);
            buf.append("Exception stopping protocol connector. ");
            buf.append(cx.getMessage());

            String err = buf.toString();
            log.error(err,cx);
            Assert.fail(err);
        }
    }

    /**
     * Deposits into the account's named outbound queue, where a receiving session opened on that
     * name picks the message up. An unknown account, an unknown queue or a null message fails the
     * test.
     */
    public synchronized void submitMessage(String acctName,
                                           String queueName,
                                           Message msg)
    {
        Account acct = (Account) accounts.get(acctName);
        if (acct != null) {
            acct.depositMessageInQueue(queueName,msg);
            return;
        }

        StringBuffer buf = new StringBuffer(64);
        buf.append("Account [");
        buf.append(acctName);
        buf.append("] is not configured.");

        String err = buf.toString();
        Assert.fail(err);
    }

    /**
     * Retrieves all messages in the named queue associated
     * with the named account.
     *
     * @param acctName     The account name
     * @param queueName    The queue name
     *
     * @return  The messages in the queue
     */
    public Message[] getQueueHistory(String acctName, String queueName) {

        Account acct = (Account) accounts.get(acctName);
        if (acct != null) {
            // A null queue name reads the "inbox" queue. An unknown name fails inside
            // getOutboundQueue.
            MessageQueue queue = acct.getOutboundQueue(queueName);
            return queue.getAllMessages();
        }

        StringBuffer buf = new StringBuffer(64);
        buf.append("Account [");
        buf.append(acctName);
        buf.append("] is not configured.");

        String err = buf.toString();
        Assert.fail(err);

        return null;
    }

    /**
     * Returns the next message submitted to the account's inbound
     * queue, waiting for one to arrive.
     *
     * @return The next submitted message
     */
    public Message retrieveMessage(String userName) {

        Account acct = (Account) accounts.get(userName);
        if (acct != null) {
            // Blocks until some session of this account commits a send. Returns null if the
            // waiting thread is interrupted.
            return acct.getNextSubmittedMessage();
        }

        StringBuffer buf = new StringBuffer(64);
        buf.append("Account [");
        buf.append(userName);
        buf.append("] is not configured.");

        String err = buf.toString();
        Assert.fail(err);

        return null;
    }

    /**
     * Returns all the messages submitted to the account's inbound queue.
     * @return the submitted messages
     */
    public Message[] getAllMessages(String userName) {
        Account acct = (Account) accounts.get(userName);
        if (acct != null) {
            return acct.getAllSubmittedMessages();
        }

        StringBuffer buf = new StringBuffer(64);
        buf.append("Account [");
        buf.append(userName);
        buf.append("] is not configured.");

        String err = buf.toString();
        Assert.fail(err);
        return null;
    }

    /**
     * Waits up to 10 seconds for the account's inbound queue to hold count
     * submitted messages and returns them; fails when it holds another number.
     */
    public Message[] waitForMessages(String userName, int count) throws InterruptedException {
        Message[] arrived = new Message[0];
        for (int i = 0; i < 100 && arrived.length < count; i++) {
            Thread.sleep(100);
            arrived = getAllMessages(userName);
        }
        Assert.assertEquals(count, arrived.length);
        return arrived;
    }

    /**
     * Enables or disables queueing operations on local message queues.
     * By default queueing is enabled.
     *
     * @param enabled    New setting for queueing operations
     */
    public void enableQueueingOperations(boolean enabled) {
        // Takes effect on the next session call. While disabled, send, receive, commit and
        // rollback throw ConnectionException until re-enabled or reset.
        queueingOpsEnabled = enabled;
    }

    /**
     * Throws an exception if queueing operations are disabled.
     */
    public void assertQueueOperationsEnabled()
        throws ConnectionException
    {
        if (queueingOpsEnabled)
            return;

        throw new ConnectionException("Queueing operation failed (disabled)");
    }
}
