/*
 * Drives the connector client against running connector servers in failback and load-balance
 * modes. Each test builds its configuration through TestUtils from a primary host and port,
 * alternate servers with optional weights, and a mode name. It gets a ConnectionFactory, opens
 * connections by account and password, sends on sessions of type 1 and receives on sessions of
 * type 2. Failback tests compare received messages with sent ones in order, while load-balance
 * tests only drive traffic and print steps for checking each server's message log by hand. Worker
 * threads run several connections or sessions at once, and fixed delays give them time to finish
 * before the factory is shut down.
 */
package network365.agora.unittest.connector.appsdk;

import java.util.Properties;

import junit.framework.Assert;
import junit.framework.TestCase;

import network365.agora.api.ConnectionException;
import network365.agora.api.Message;
import network365.agora.api.connector.Connection;
import network365.agora.api.connector.ConnectionFactory;
import network365.agora.api.connector.Session;

public class ConnectorClientTest extends TestCase {

    /**
     * setUp resets this to an empty set before each test, and each test then replaces it with the
     * properties built by TestUtils.
     */
    private Properties config = null;
    /**
     * ConnectionThread opens its connection through this field, so each load-balance test assigns
     * it before creating any thread.
     */
    private ConnectionFactory connectionFactory = null;
    /**
     * Default account for most tests; the multiple-account tests also open a connection as smtpcon
     * with the same password.
     */
    private String authId = "smscon";
    private String password = "password";

    public ConnectorClientTest(String name) {
        super(name);
    }

    public void setUp() {
        config = new Properties();
    }


    public void testFBMode() {
        // Rows are host, port and weight; the weight column is null here and filled in only by the
        // weighted load-balance tests.
        String[][] altDetails = {{"192.168.0.80", "1099", null},
                {"localhost", "1077", null},
                {"localhost", "1066", null}};
        // Primary server localhost on port 1099, no primary weight, three alternates, in failBack
        // mode.
        config = TestUtils.
                setConfigurationProperties("localhost", "1099", null, 3, altDetails, "5", "failBack");

        try {
            //setup the Connection factory
            connectionFactory = ConnectionFactory.getConnectionFactory(null, config);

            //create the connection
            Connection conn = connectionFactory.openConnection(authId, password);

            //start the transmit session
            Message sendMsg1 = TestUtils.createMessage(TestUtils.SMS_ADDRESS_TYPE, "35386000000", "353000000000", this.hashCode() + "first message");
            // The first message is sent and committed on its own session, which is closed before
            // the long pause.
            Session session1 = conn.openSession(1, null);
            session1.send(sendMsg1);
            session1.commit();
            session1.close();

            //to change the primary
            System.out.println("wait for 25 seconds");
            // The second message goes out on a new session of the same connection, opened only
            // after this 25-second pause.
            TestUtils.delay(25);

            //Send the 2nd message
            Message sendMsg2 = TestUtils.createMessage(TestUtils.SMS_ADDRESS_TYPE, "1234", "345345", this.hashCode() + "second message");
            Session session2 = conn.openSession(1, null);
            session2.send(sendMsg2);
            session2.commit();
            session2.close();

            //start the receive session
            Session recvSession = conn.openSession(2, null);
            // Receive order matters: the first message received is compared with the first one
            // sent and the second with the second.
            Message recvMsg1 = recvSession.receive(); //first message
            TestUtils.delay(5);
            Message recvMsg2 = recvSession.receive(); //second message
            recvSession.commit();

            try {
                TestUtils.compareMessages(TestUtils.SMS_ADDRESS_TYPE, sendMsg1, recvMsg1);
                TestUtils.compareMessages(TestUtils.SMS_ADDRESS_TYPE, sendMsg2, recvMsg2);
            } catch (Exception e) {
                // compareMessages reports a mismatch by throwing, and its message becomes the
                // failure text.
                fail(e.getMessage());
            }
            recvSession.close();
            connectionFactory.shutdown();
        } catch (ConnectionException e) {
            e.printStackTrace();
        }
        // Pauses four seconds after the test body before the next test runs.
        TestUtils.delay(4);
    }

    public void testFBMultipleThreads() {
        // The primary port 1088 is not among these alternates, which cover 1066, 1077 and 1099.
        String[][] altDetails = {
                {"localhost", "1066", null},
                {"localhost", "1077", null},
                {"localhost", "1099", null}
        };

        config = TestUtils.
                setConfigurationProperties("localhost", "1088", null, 3, altDetails, "5", "failBack");

        try {
            //setup the Connection factory
            connectionFactory = ConnectionFactory.getConnectionFactory(null, config);

            //create the connection
            Connection conn = connectionFactory.openConnection(authId, password);

            //start the receive session
            ReceiverThread receiver = new ReceiverThread(this);
            // The receiver gets its own receive session and is started before anything is sent; it
            // expects exactly the ten messages of the send loop below.
            receiver.setSession(conn.openSession(2, null));
            receiver.setNoOfMessages(10);
            receiver.start();

            //send 10 messages
            Session sendSession = conn.openSession(1, null);
            for (int i = 0; i < 10; i++) {
                // Addresses vary with the loop index: i = 3 gives 35311103 as the first address
                // and 35399903 as the second.
                Message sendMsg = TestUtils.createMessage(TestUtils.SMS_ADDRESS_TYPE, "3531110" + i, "3539990" + i, this.hashCode() + ": message no " + i);
                sendSession.send(sendMsg);
                // Each message is committed on its own rather than in one batch of ten.
                sendSession.commit();
                //[TODO:] remove this delay line to find out behavior
                TestUtils.delay(1);
            }
            System.out.println("thread [" + getName() + "] waiting for 5 secs");
            // The receiver must receive and commit all ten within this wait; after it the
            // connection is closed whatever the receiver's state.
            TestUtils.delay(5);

            conn.close();
            connectionFactory.shutdown();
            // completed is volatile, so this thread sees the receiver's write, which happens only
            // after its commit succeeds.
            if (!receiver.completed) {
                fail("Receiver thread did not receive and commit all messages");
            }
        } catch (ConnectionException e) {
            fail("Unexpected exception when getting ConnectionFactory: " + e.toString());
        }
        TestUtils.delay(2);
    }

    public void testFBMultipleAccounts() {
        String[][] altDetails = {
                {"localhost", "1066", null},
                {"localhost", "1077", null},
                {"localhost", "1099", null}
        };

        config = TestUtils.
                setConfigurationProperties("localhost", "1088", null, 3, altDetails, "5", "failBack");
        // Even indexes use the default account with SMS messages and odd indexes use smtpcon with
        // SMTP messages, so two threads give one of each.
        final int NO_OF_THREADS = 2;
        Connection[] conns;
        SessionThread[] sessionThreads;
        try {
            //setup the Connection factory
            connectionFactory = ConnectionFactory.getConnectionFactory(null, config);
            conns = new Connection[NO_OF_THREADS];
            sessionThreads = new SessionThread[NO_OF_THREADS];
            //one connection and session thread per account, alternating sms and smtp
            for (int i = 0; i < NO_OF_THREADS; i++) {
                sessionThreads[i] = new SessionThread(this);
                if (i % 2 == 0) {
                    conns[i] = connectionFactory.openConnection(authId, password);
                    sessionThreads[i].setMsgType(TestUtils.SMS_ADDRESS_TYPE);
                } else {
                    conns[i] = connectionFactory.openConnection("smtpcon", password);
                    sessionThreads[i].setMsgType(TestUtils.SMTP_ADDRESS_TYPE);
                }
                sessionThreads[i].setConnection(conns[i]);
                sessionThreads[i].start();
            }

            // Each SessionThread sleeps 20 seconds in total between its steps, so this 50-second
            // wait leaves room for both to send and receive before their connections are closed.
            TestUtils.delay(50);

            for (int j = 0; j < NO_OF_THREADS; j++) {
                conns[j].close();
            }
            connectionFactory.shutdown();
            for (int j = 0; j < NO_OF_THREADS; j++) {
                // Failures recorded by the threads are checked only after every connection is
                // closed and the factory is shut down.
                if (sessionThreads[j].failure != null) {
                    fail(sessionThreads[j].failure.getMessage());
                }
            }
        } catch (ConnectionException e) {
            fail("Unexpected exception when getting ConnectionFactory: " + e.toString());
        }
        TestUtils.delay(2);
    }

    /**
     * Receives a fixed number of messages on one session, commits them together and flags
     * completion; setSession and setNoOfMessages must be called before start.
     */
    static class ReceiverThread extends Thread {
        private Session sess;
        int noOfMessagesExpceted;
        /**
         * Written by this thread and read by the test thread, hence volatile.
         */
        volatile boolean completed;

        ReceiverThread(ConnectorClientTest owner) {
        }

        private void setSession(Session session) {
            this.sess = session;
        }

        private void setNoOfMessages(int no) {
            this.noOfMessagesExpceted = no;
        }

        public void run() {
            try {
                Message[] recvd = new Message[noOfMessagesExpceted];
                for (int i = 0; i < noOfMessagesExpceted; i++) {
                    // receive is called exactly noOfMessagesExpceted times; if any call does not
                    // return, completed stays false.
                    recvd[i] = sess.receive();
                }
                sess.commit();
                // completed is set before close, so an error while closing still leaves it true.
                completed = true;
                sess.close();
            } catch (ConnectionException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Repeats testFBMode's send-then-receive sequence on its own connection with a chosen message
     * type, and keeps any comparison failure in failure for the test thread to report.
     */
    static class SessionThread extends Thread {
        private Connection conn;
        private int msgType;
        /**
         * Volatile so the test thread sees it after the wait; it stays null when both comparisons
         * pass or are never reached.
         */
        volatile Exception failure;

        SessionThread(ConnectorClientTest owner) {
            // SMS unless setMsgType is called before start.
            msgType = TestUtils.SMS_ADDRESS_TYPE;    //defaults to sms
        }

        private void setConnection(Connection connection) {
            this.conn = connection;
        }

        private void setMsgType(int msgType) {
            this.msgType = msgType;
        }

        public void run() {
            try {
                //start the transmit session
                Message sendMsg1 = TestUtils.createMessage(msgType, "35386000000", "353000000000", this.hashCode() + "first message");
                Session session1 = conn.openSession(1, null);
                session1.send(sendMsg1);
                session1.commit();
                session1.close();
                //to change the primary
                TestUtils.delay(5);
                //Send the 2nd message
                Message sendMsg2 = TestUtils.createMessage(msgType, "1234", "345345", this.hashCode() + "second message");
                Session session2 = conn.openSession(1, null);
                session2.send(sendMsg2);
                session2.commit();
                session2.close();
                System.out.println("thread [" + getName() + "] waiting for 10 secs");
                TestUtils.delay(10);

                //start the receive session
                Session recvSession = conn.openSession(2, null);
                Message recvMsg1 = recvSession.receive(); //first message
                TestUtils.delay(5);
                Message recvMsg2 = recvSession.receive(); //second message
                recvSession.commit();

                try {
                    TestUtils.compareMessages(msgType, sendMsg1, recvMsg1);
                    TestUtils.compareMessages(msgType, sendMsg2, recvMsg2);
                } catch (Exception e) {
                    // Only the first comparison exception is stored, because the second comparison
                    // is skipped when the first throws.
                    failure = e;
                }
                recvSession.close();
            } catch (ConnectionException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Primary localhost on port 1077 with three unweighted alternates; one ConnectionThread sends
     * 20 messages, and how they spread over the servers is checked by hand in each server's
     * message.log.
     */
    public void testLoadBalanceMode() {
        String[][] altDetails = {{"localhost", "1088", null},
                {"localhost", "1099", null},
                {"localhost", "1066", null}};
        config = TestUtils.setConfigurationProperties("localhost", "1077", null, 3, altDetails, "5", "loadBalance");
        try {
            connectionFactory = ConnectionFactory.getConnectionFactory(null, config);
            // The constructor opens the connection and starts the thread itself, so no reference
            // is kept; the factory is shut down after 20 seconds whether or not the thread has
            // finished.
            new ConnectionThread(this, authId, password, 1);
            System.out.println("Manual Checking Procedure for load balancing");
            System.out.println("Open message.log file for each server and how those 20 messages are shared with them");
            TestUtils.delay(20);
            connectionFactory.shutdown();
        } catch (ConnectionException e) {
            fail("Unexpected exception when getting ConnectionFactory: " + e.toString());
        }
    }

    public void testLoadBalanceModeWithLoadBalanceWeighting() {
        // The third column holds the weights printed below: 2 for the first alternate and 1 for
        // the other two, with the primary's 3 passed separately.
        String[][] altDetails = {{"192.168.0.138", "1099", "2"},
                {"localhost", "1088", "1"},
                {"localhost", "1066", "1"}};
        config = TestUtils.
                setConfigurationProperties("192.168.0.220", "1099", "3", 3, altDetails, "5", "loadBalance");
        try {
            connectionFactory = ConnectionFactory.getConnectionFactory(null, config);
            new ConnectionThread(this, authId, password, 1);
            System.out.println("Manual Checking Procedure for load balancing");
            System.out.println("LoadBalance weights: Primary Server      = 3 ");
            System.out.println("                     Alternative First   = 2");
            System.out.println("                     Last 2 alternatives = 1");
            System.out.println("Open message.log file for each server and how those 20 messages are shared with them");
            TestUtils.delay(50);
            connectionFactory.shutdown();
        } catch (ConnectionException e) {
            fail("Unexpected exception when getting ConnectionFactory: " + e.toString());
        }
    }

    public void testLoadBalanceModeWithMultipleConnectionAndSessions() {
        String[][] altDetails = {{"192.168.0.138", "1099", "2"},
                {"localhost", "1088", "1"},
                {"localhost", "1066", "1"}};
        config = TestUtils.
                setConfigurationProperties("192.168.0.220", "1099", "3", 3, altDetails, "5", "loadBalance");
        try {
            connectionFactory = ConnectionFactory.getConnectionFactory(null, config);
            new ConnectionThread(this, authId, password, 1);
            // Two connections on the same account, told apart in the message text by indicators 1
            // and 2, send 40 messages in all.
            new ConnectionThread(this, authId, password, 2);
            System.out.println("Manual Checking Procedure for load balancing");
            System.out.println("LoadBalance weights: Primary Server      = 3 ");
            System.out.println("                     Alternative First   = 2");
            System.out.println("                     Last 2 alternatives = 1");
            System.out.println("Open message.log file for each server and check those messages passed through them");
            TestUtils.delay(50);
            connectionFactory.shutdown();
        } catch (ConnectionException e) {
            fail("Unexpected exception when getting ConnectionFactory: " + e.toString());
        }
    }

    public void testLoadBalanceModeWithMultipleAccounts() {
        String[][] altDetails = {{"192.168.0.138", "1099", "2"},
                {"localhost", "1088", "1"},
                {"localhost", "1066", "1"}};
        config = TestUtils.
                setConfigurationProperties("192.168.0.220", "1099", "3", 3, altDetails, "5", "loadBalance");
        try {
            connectionFactory = ConnectionFactory.getConnectionFactory(null, config);
            new ConnectionThread(this, authId, password, 1);
            // The second connection uses the smtpcon account but still sends SMS-typed messages,
            // because ConnectionThread always builds SMS messages.
            new ConnectionThread(this, "smtpcon", password, 2);
            System.out.println("Manual Checking Procedure for load balancing");
            System.out.println("LoadBalance weights: Primary Server      = 3 ");
            System.out.println("                     Alternative First   = 2");
            System.out.println("                     Last 2 alternatives = 1");
            System.out.println("Open message.log file for each server and how those 20 messages are shared with them");
            TestUtils.delay(50);
            connectionFactory.shutdown();
        } catch (ConnectionException e) {
            fail("Unexpected exception when getting ConnectionFactory: " + e.toString());
        }
    }

    /**
     * Opens a connection in its constructor and starts itself; run sends ten commits of two
     * messages each, receives twenty messages back two per commit, then closes the connection
     * after a 10-second pause.
     */
    private static class ConnectionThread extends Thread {
        private Connection connection;
        private int threadIndicator;

        /**
         * Runs on the test thread, so a failure to open the connection fails the test directly;
         * owner.connectionFactory must already be set.
         */
        private ConnectionThread(ConnectorClientTest owner, String userId, String password, int indicator) {
            try {
                //create the connection
                connection = owner.connectionFactory.openConnection(userId, password);
                threadIndicator = indicator;
                start();
            } catch (Exception e) {
                Assert.fail("UnExcepted exception when getting ConnectionFactory: " + e.toString());
            }
        }

        public void run() {
            try {
                //start the transmit session
                Session session1 = connection.openSession(1, null);

                for (int j = 0; j < 10; j++) {
                    // Message text carries the thread indicator and pair index, so the server logs
                    // show which connection sent what: indicator 2 with j = 4 gives "Connection -
                    // 2 message 1-5".
                    Message sendMsg1 = TestUtils.createMessage(TestUtils.SMS_ADDRESS_TYPE, "35386000000", "353000000000", this.hashCode() + "##### Connection - " + threadIndicator + " message 1-" + String.valueOf(j + 1) + " testLoadBalanceMode");
                    System.out.println("sending message_1 " + (j + 1));
                    session1.send(sendMsg1);
                    Message sendMsg2 = TestUtils.createMessage(TestUtils.SMS_ADDRESS_TYPE, "35386000000", "353000000000", this.hashCode() + "##### Connection - " + threadIndicator + " message 2-" + String.valueOf(j + 1) + " testLoadBalanceMode");
                    System.out.println("sending message_2 " + (j + 1));
                    session1.send(sendMsg2);
                    // Each commit covers one pair, so ten commits send twenty messages.
                    session1.commit();
                }
                session1.close();

                //start the receive session
                Session recvSession1 = connection.openSession(2, null);
                // Received messages are not compared; the loop only takes twenty messages back,
                // two per commit.
                for (int j = 0; j < 10; j++) {
                    recvSession1.receive(); //first message
                    recvSession1.receive(); //second message
                    recvSession1.commit();
                }
                recvSession1.close();
                TestUtils.delay(10);
                connection.close();
            } catch (Exception e) {
                e.printStackTrace();
                // This Assert.fail throws inside the worker thread rather than the JUnit thread,
                // so it surfaces as the thread's uncaught error, not as a test result.
                Assert.fail("UnExcepted exception when getting ConnectionFactory: " + e.toString());
            }
        }
    }
}
