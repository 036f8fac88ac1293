/*
 * Builds AgoraServer instances from Properties and exercises them. testStartFromShippedSettings
 * loads "/agora.conf" from the classpath and starts the server. It then sends a message and
 * receives it back through an SDK ConnectionFactory on localhost. The other tests never call
 * start. They build settings with accounts(), open in-process connections on the server, and use
 * send() to commit messages and receive() to read queues. send reports how many recipients could
 * not be routed, and receive closes its session from a timer after 5 seconds.
 */
package network365.agora.unittest.server;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import junit.framework.TestCase;

import network365.agora.addressacceptor.sms.LastDigitMatchAcceptor;
import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.connector.Connection;
import network365.agora.api.connector.ConnectionFactory;
import network365.agora.api.connector.Session;
import network365.agora.api.extensions.sms.SMSAddress;
import network365.agora.messagefilter.sms.chargesender.ChargeSenderFilter;
import network365.agora.server.AgoraServer;
import network365.agora.unittest.connector.appsdk.TestUtils;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Starts the Agora server from its shipped settings and sends a message
 * through it with the application SDK (needs port 1099 free); then routes,
 * filters and acceptors through in-process connections.
 */
public class AgoraServerTest extends TestCase {

    public AgoraServerTest(String name) {
        super(name);
    }

    /**
     * The server stays up until finally, where the factory is shut down before server.stop, and
     * only if getConnectionFactory returned one.
     */
    public void testStartFromShippedSettings() throws Exception {
        Properties settings = new Properties();
        InputStream in = AgoraServer.class.getResourceAsStream("/agora.conf");
        settings.load(in);
        in.close();
        AgoraServer server = new AgoraServer(settings);
        server.start();
        ConnectionFactory factory = null;
        try {
            Properties props = new Properties();
            props.setProperty("mzone.agora.connector.host", "localhost");
            props.setProperty("mzone.agora.connector.port", "1099");
            factory = ConnectionFactory.getConnectionFactory(null, props);
            Session session = factory.openConnection("smscon", "password").openSession(3, null);
            Message sent = TestUtils.createMessage(TestUtils.SMS_ADDRESS_TYPE, "353120000", "353230000", "server start");
            // send returns the recipients it could not route, so an empty array means 353230000
            // was routed. The message is committed before the same session receives it back, and
            // the receive is committed too.
            assertEquals(0, session.send(sent).length);
            session.commit();
            assertEquals("server start", session.receive().getString(Prop.TEXT_CONTENT));
            session.commit();
            session.close();
        }
        finally {
            if (factory != null)
                factory.shutdown();
            server.stop();
        }
    }

    /** Each route tries the targets of the committing account last. */
    public void testRouteTriesCommittingAccountLast() throws Exception {
        // The route lists smscon/inbox, then appcon/inbox. A message committed by appcon must land
        // in smscon's inbox, and one committed by smscon in appcon's, because each account's own
        // target is tried last.
        Properties settings = accounts("smscon appcon");
        settings.setProperty("route.SMS", "smscon/inbox appcon/inbox");
        AgoraServer server = new AgoraServer(settings);
        assertEquals(0, send(server, "appcon", "353120000", "to the SMSC"));
        assertEquals(0, send(server, "smscon", "353120000", "from the SMSC"));
        assertEquals("to the SMSC", receive(server, "smscon", "inbox").getString(Prop.TEXT_CONTENT));
        assertEquals("from the SMSC", receive(server, "appcon", "inbox").getString(Prop.TEXT_CONTENT));
    }

    /** An account's filter sees each message the account commits. */
    public void testFilterChargesEachMessage() throws Exception {
        // smscon gets a filter named "charge", a ChargeSenderFilter with serviceId 7 and units 3.
        Properties settings = accounts("smscon");
        settings.setProperty("route.SMS", "smscon/inbox");
        settings.setProperty("account.smscon.filters", "charge");
        settings.setProperty("account.smscon.filter.charge.class", ChargeSenderFilter.class.getName());
        settings.setProperty("account.smscon.filter.charge.serviceId", "7");
        settings.setProperty("account.smscon.filter.charge.units", "3");
        final List lines = new ArrayList();
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                lines.add(event.getRenderedMessage());
            }
            public void close() { }
            public boolean requiresLayout() {
                return false;
            }
        };
        // Output is caught by an appender on the ChargeLog logger, which is removed in finally
        // before the checks. Two committed messages must give exactly two lines. The second line
        // holds serviceId 7, units 3 and the sender 353990000.
        Logger chargeLog = Logger.getLogger("network365.agora.server.ChargeLog");
        chargeLog.addAppender(appender);
        try {
            AgoraServer server = new AgoraServer(settings);
            send(server, "smscon", "353120001", "one");
            send(server, "smscon", "353120002", "two");
        }
        finally {
            chargeLog.removeAppender(appender);
        }
        assertEquals(2, lines.size());
        assertEquals("7,,0,3,353990000,", lines.get(1));
    }

    /**
     * Two queues behind acceptors share a route's recipients, each getting a
     * copy naming its own; one neither takes is unroutable.
     */
    public void testAcceptorsSplitRecipients() throws Exception {
        // appcon's queues "even" and "odd" each sit behind a LastDigitMatchAcceptor, with
        // routeEven true for "even" and false for "odd". 353120001 must go to "odd" and 353120002
        // to "even". Neither queue takes "35312000x", whose last character is no digit, so send
        // reports one unroutable recipient.
        Properties settings = accounts("smscon appcon");
        settings.setProperty("account.appcon.queues", "even odd");
        settings.setProperty("route.SMS", "appcon/even appcon/odd");
        settings.setProperty("account.appcon.even.acceptor.class", LastDigitMatchAcceptor.class.getName());
        settings.setProperty("account.appcon.even.acceptor.routeEven", "true");
        settings.setProperty("account.appcon.odd.acceptor.class", LastDigitMatchAcceptor.class.getName());
        settings.setProperty("account.appcon.odd.acceptor.routeEven", "false");
        AgoraServer server = new AgoraServer(settings);
        assertEquals(0, send(server, "smscon", "353120001", "odd"));
        assertEquals(0, send(server, "smscon", "353120002", "even"));
        assertEquals(1, send(server, "smscon", "35312000x", "neither"));
        // "both" gets a second recipient, 353120004, next to 353120003. It is expected to split,
        // so "odd" gets a copy naming only 353120003 and "even" one naming only 353120004.
        Message both = TestUtils.createMessage(TestUtils.SMS_ADDRESS_TYPE, "353990000", "353120003", "both");
        List to = new ArrayList();
        both.getToList(to);
        to.add(new SMSAddress("353120004").toAddress());
        both.setToList(to);
        assertEquals(0, send(server, "smscon", both));
        // Each queue is read in order: its first receive returns the single-recipient message sent
        // earlier, and its second returns its copy of "both".
        assertEquals("even", receive(server, "appcon", "even").getString(Prop.TEXT_CONTENT));
        assertEquals("odd", receive(server, "appcon", "odd").getString(Prop.TEXT_CONTENT));
        assertEquals("[353120004]", recipients(receive(server, "appcon", "even")));
        assertEquals("[353120003]", recipients(receive(server, "appcon", "odd")));
    }

    /** The numbers a message is addressed to. */
    private static String recipients(Message msg) throws Exception {
        // Collects the ADDRESS of each To entry in order and returns the List's toString form,
        // e.g. "[353120004]" for a single recipient.
        List to = new ArrayList();
        msg.getToList(to);
        List numbers = new ArrayList();
        for (int i = 0; i < to.size(); i++)
            numbers.add(((Address) to.get(i)).getString(Prop.ADDRESS));
        return numbers.toString();
    }

    /** Settings with the accounts, each with the password "password". */
    private static Properties accounts(String names) {
        // names is split on single spaces, so "smscon appcon" gives accounts=smscon appcon plus
        // account.smscon.password and account.appcon.password.
        Properties settings = new Properties();
        settings.setProperty("accounts", names);
        String[] list = names.split(" ");
        for (int i = 0; i < list.length; i++)
            settings.setProperty("account." + list[i] + ".password", "password");
        return settings;
    }

    /** Sends and commits an SMS from 353990000; returns the number of unroutable recipients. */
    private static int send(AgoraServer server, String account, String to, String text) throws Exception {
        // The sender is always 353990000, the number the charge line is checked against.
        return send(server, account, TestUtils.createMessage(TestUtils.SMS_ADDRESS_TYPE, "353990000", to, text));
    }

    /** Sends and commits a message; returns the number of unroutable recipients. */
    private static int send(AgoraServer server, String account, Message msg) throws Exception {
        // Opens a new connection and a SEND session on each call. The unroutable count is taken
        // from send's result before commit, and the session is closed afterwards.
        Session session = server.openConnection(account, "password").openSession(Connection.SEND, null);
        int unroutable = session.send(msg).length;
        session.commit();
        session.close();
        return unroutable;
    }

    /** The next message of a queue; the receive fails after 5 seconds without one. */
    private static Message receive(AgoraServer server, String account, String queue) throws Exception {
        // A daemon Timer closes the session if receive has not returned after 5000 ms. The finally
        // cancels the timer and closes the session whether or not a message came.
        final Session session = server.openConnection(account, "password").openSession(Connection.RECEIVE, queue);
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            public void run() {
                session.close();
            }
        }, 5000);
        try {
            Message msg = session.receive();
            session.commit();
            return msg;
        }
        finally {
            timer.cancel();
            session.close();
        }
    }
}
