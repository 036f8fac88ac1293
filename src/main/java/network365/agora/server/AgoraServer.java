package network365.agora.server;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import network365.agora.api.Address;
import network365.agora.api.AuthenticationException;
import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.api.connector.Connection;
import network365.agora.api.server.AddressAcceptor;
import network365.agora.api.server.AddressAcceptorContext;
import network365.agora.api.server.MessageFilter;
import network365.agora.api.server.MessageFilterContext;
import network365.agora.api.server.Service;
import network365.agora.connector.appsdk.ApplicationConnector;
import network365.agora.services.queueservers.MessageQueue;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The Agora server.  It keeps the accounts and their queues, passes each
 * message an account commits through the account's filters, routes it to the
 * queues its recipients' address types name, serves applications through the
 * Application Connector (RMI), and hosts the services (connectors) its
 * settings name.
 *
 * A route names one or more targets.  Each recipient goes to the first target
 * whose acceptor, if it has one, accepts it; the targets of the account that
 * committed the message are tried last, so what a connector receives goes on
 * to another account rather than back out through it.  A message goes to each
 * queue once, and the queues get messages in commit order; a queue that does
 * not get all of its recipients gets a copy naming only its own.  A message a
 * filter sends is routed without filters, and no account's targets are tried
 * last.
 *
 * Settings (a properties file; agora.conf is the shipped one):
 * <pre>
 * rmi.port                   RMI registry port, 1099 by default
 * rmi.hostname               host name written into remote references
 * accounts                   account names, separated by spaces
 * account.NAME.password      password, "{HASH}" + hash or plain text
 * account.NAME.queues        queue names, "inbox" by default
 * account.NAME.QUEUE.acceptor.class     the address acceptor of that queue
 * account.NAME.QUEUE.acceptor.PROPERTY  a bean property of the acceptor
 * account.NAME.filters       the account's filter names, in the order they run
 * account.NAME.filter.FILTER.class      the filter class
 * account.NAME.filter.FILTER.PROPERTY   a bean property of the filter
 * route.ADDRESSTYPE          ACCOUNT/QUEUE targets receiving messages to that
 *                            type, separated by spaces, in the order tried
 * services                   service names, in start order
 * service.NAME.class         the service class
 * service.NAME.PROPERTY      a bean property set before the service starts
 * </pre>
 * Bean properties may be String, int, long or boolean, or their wrappers.
 * Filters and acceptors log through the server, at levels 1-3 debug, 4 info,
 * 5 warning, 6-7 error and 8 fatal; charges go to the log4j logger
 * network365.agora.server.ChargeLog, one line each: service id, service name,
 * category, units, the user's address and the info.
 */
public class AgoraServer implements MessageFilterContext, AddressAcceptorContext {

    private static final Logger log = Logger.getLogger(AgoraServer.class);
    private static final Logger chargeLog = Logger.getLogger("network365.agora.server.ChargeLog");
    private static final Level[] LEVELS = { null, Level.DEBUG, Level.DEBUG, Level.DEBUG,
        Level.INFO, Level.WARN, Level.ERROR, Level.ERROR, Level.FATAL };

    /** A route's target: a queue, its account and its address acceptor, if any. */
    private static class Target {
        Account account;
        MessageQueue queue;
        AddressAcceptor acceptor;
    }

    private final Properties settings;
    private final Hashtable accounts = new Hashtable();
    private final Hashtable routes = new Hashtable();
    private final Hashtable filters = new Hashtable();
    private final ArrayList started = new ArrayList();

    /** Reads accounts, queues, filters and routes; throws on settings it cannot use. */
    public AgoraServer(Properties settings) throws Exception {
        this.settings = settings;

        String[] names = list("accounts");
        for (int i = 0; i < names.length; i++) {
            String prefix = "account." + names[i] + ".";
            Account account = new Account(names[i], settings.getProperty(prefix + "password", ""));
            String[] queues = list(prefix + "queues");
            if (queues.length == 0)
                queues = new String[] { "inbox" };
            for (int j = 0; j < queues.length; j++)
                account.addQueue(queues[j]);
            accounts.put(names[i], account);
            String[] chain = list(prefix + "filters");
            ArrayList filterList = new ArrayList();
            for (int j = 0; j < chain.length; j++)
                filterList.add(create(prefix + "filter." + chain[j] + "."));
            filters.put(account, filterList);
        }

        for (Iterator it = settings.keySet().iterator(); it.hasNext(); ) {
            String key = (String) it.next();
            if (!key.startsWith("route."))
                continue;
            String[] targets = list(key);
            ArrayList route = new ArrayList();
            for (int j = 0; j < targets.length; j++) {
                Target target = new Target();
                int slash = targets[j].indexOf('/');
                target.account = slash < 0 ? null : (Account) accounts.get(targets[j].substring(0, slash));
                target.queue = target.account == null ? null
                    : target.account.getQueue(targets[j].substring(slash + 1));
                if (target.queue == null)
                    throw new IllegalArgumentException("Setting [" + key + "]: no queue [" + targets[j] + "]");
                String acceptor = "account." + targets[j].replace('/', '.') + ".acceptor.";
                if (settings.getProperty(acceptor + "class") != null)
                    target.acceptor = (AddressAcceptor) create(acceptor);
                route.add(target);
            }
            routes.put(key.substring("route.".length()), route);
        }
    }

    /** The RMI registry port. */
    public int getPort() {
        return Integer.parseInt(settings.getProperty("rmi.port", "1099").trim());
    }

    /**
     * Starts the Application Connector, then each service the settings name.
     * A service that cannot be created or started is logged and left out.
     */
    public synchronized void start() throws Exception {
        String hostName = settings.getProperty("rmi.hostname");
        if (hostName != null && System.getProperty("java.rmi.server.hostname") == null)
            System.setProperty("java.rmi.server.hostname", hostName.trim());

        ApplicationConnector connector = new ApplicationConnector();
        connector.setPort(getPort());
        connector.setServiceContext(new ServerContext(this, ApplicationConnector.class));
        connector.start();
        started.add(connector);

        String[] names = list("services");
        for (int i = 0; i < names.length; i++)
            startService(names[i]);
    }

    /** Stops the services, the last started first. */
    public synchronized void stop() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Service service = (Service) started.get(i);
            try {
                service.stop();
            }
            catch (Throwable t) {
                log.error("Stopping service [" + service.getClass().getName() + "] failed.", t);
            }
        }
        started.clear();
    }

    /** Opens an in-process connection for an account. */
    public Connection openConnection(String account, String password)
        throws AuthenticationException
    {
        Account acct = (Account) accounts.get(account);
        if (acct == null || !acct.authenticate(password))
            throw new AuthenticationException("Authentication failure using account ["
                                              + account + "].");
        return new ServerConnection(this, acct);
    }

    /** The recipients of a message, committed by the account, that no route takes. */
    Address[] unroutable(Message msg, Account from) {
        List to = recipients(msg);
        ArrayList failed = new ArrayList();
        for (int i = 0; i < to.size(); i++) {
            if (queueFor((Address) to.get(i), msg, from) == null)
                failed.add(to.get(i));
        }
        return (Address[]) failed.toArray(new Address[failed.size()]);
    }

    /**
     * Passes the messages an account committed (none when it is null) through
     * its filters, then deposits those they pass into the queues their
     * recipients route to, once per queue, keeping their order.  A queue
     * that does not get all of a message's recipients gets a copy naming
     * only its own.
     */
    void route(List messages, Account from) {
        List chain = from == null ? new ArrayList() : (List) filters.get(from);
        Map byQueue = new LinkedHashMap();
        messages:
        for (int i = 0; i < messages.size(); i++) {
            Message msg = (Message) messages.get(i);
            for (int j = 0; j < chain.size(); j++) {
                if (((MessageFilter) chain.get(j)).onMessage(msg, this) != MessageFilter.PASS)
                    continue messages;
            }
            List to = recipients(msg);
            Map queues = new LinkedHashMap();
            for (int j = 0; j < to.size(); j++) {
                MessageQueue queue = queueFor((Address) to.get(j), msg, from);
                if (queue != null) {
                    List own = (List) queues.get(queue);
                    if (own == null)
                        queues.put(queue, own = new ArrayList());
                    own.add(to.get(j));
                }
            }
            if (queues.isEmpty())
                log.warn("Unroutable message dropped: no route for its recipients " + to);
            for (Iterator it = queues.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                Message copy = msg;
                if (((List) entry.getValue()).size() < to.size()) {
                    copy = MessageFactory.createMessage();
                    msg.copyTo(copy);
                    copy.setToList((List) entry.getValue());
                }
                List batch = (List) byQueue.get(entry.getKey());
                if (batch == null)
                    byQueue.put(entry.getKey(), batch = new ArrayList());
                batch.add(copy);
            }
        }
        for (Iterator it = byQueue.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            ((MessageQueue) entry.getKey()).deposit((List) entry.getValue());
        }
    }

    /**
     * The queue of the first target of the recipient's route that accepts it,
     * the committing account's targets last; null when none does.
     */
    private MessageQueue queueFor(Address addr, Message msg, Account from) {
        String type;
        try {
            type = addr.getString(Prop.ADDRESS_TYPE);
        }
        catch (PropertyNotFoundException e) {
            return null;
        }
        List route = (List) routes.get(type);
        for (int pass = 0; route != null && pass < 2; pass++) {
            for (int i = 0; i < route.size(); i++) {
                Target target = (Target) route.get(i);
                if ((target.account == from) == (pass == 1)
                    && (target.acceptor == null || target.acceptor.onRecipient(type, addr, msg, this) == 1))
                    return target.queue;
            }
        }
        return null;
    }

    /** Routes a message a filter sends. */
    public void sendMessage(Message msg, int options) {
        ArrayList one = new ArrayList();
        one.add(msg);
        route(one, null);
    }

    /** Writes one line to the charge log. */
    public void logCharge(int serviceId, String serviceName, int category, int units,
                          PropertySet user, String info, PropertySet extendedInfo) {
        String address = null;
        try {
            if (user != null)
                address = user.getString(Prop.ADDRESS);
        }
        catch (PropertyNotFoundException e) {
            // no address
        }
        chargeLog.info(serviceId + "," + serviceName + "," + category + "," + units + ","
                       + address + "," + info);
    }

    /** Logs at levels 1 to 8; other levels are ignored. */
    public void logEvent(int level, Object msg) {
        if (level >= 1 && level < LEVELS.length)
            log.log(LEVELS[level], msg);
    }

    public void logEvent(int level, int category, Object msg) {
        logEvent(level, msg);
    }

    private static List recipients(Message msg) {
        ArrayList to = new ArrayList();
        try {
            msg.getToList(to);
        }
        catch (PropertyNotFoundException e) {
            // no recipients
        }
        return to;
    }

    private void startService(String name) {
        String prefix = "service." + name + ".";
        try {
            Service service = (Service) create(prefix);
            service.setServiceContext(new ServerContext(this, service.getClass()));
            service.start();
            started.add(service);
            log.info("Service [" + name + "] started.");
        }
        catch (Throwable t) {
            log.error("Service [" + name + "] not started: " + t, t);
        }
    }

    /**
     * A new instance of the class that the setting PREFIX + "class" names,
     * with the bean properties of the settings PREFIX + PROPERTY.
     */
    private Object create(String prefix) throws Exception {
        Object bean = Class.forName(settings.getProperty(prefix + "class", "").trim())
            .getDeclaredConstructor().newInstance();
        for (Iterator it = settings.keySet().iterator(); it.hasNext(); ) {
            String key = (String) it.next();
            if (key.startsWith(prefix) && !key.equals(prefix + "class"))
                setProperty(bean, key.substring(prefix.length()), settings.getProperty(key).trim());
        }
        return bean;
    }

    /** Calls the bean setter of a String, int, long or boolean property. */
    private static void setProperty(Object bean, String property, String value) throws Exception {
        String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        Method[] methods = bean.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (!methods[i].getName().equals(setter) || methods[i].getParameterTypes().length != 1)
                continue;
            Class type = methods[i].getParameterTypes()[0];
            Object arg;
            if (type == String.class)
                arg = value;
            else if (type == int.class || type == Integer.class)
                arg = Integer.valueOf(value);
            else if (type == long.class || type == Long.class)
                arg = Long.valueOf(value);
            else if (type == boolean.class || type == Boolean.class)
                arg = Boolean.valueOf(value);
            else
                continue;
            methods[i].invoke(bean, new Object[] { arg });
            return;
        }
        throw new IllegalArgumentException("No setter for property [" + property + "] in "
                                           + bean.getClass().getName());
    }

    private String[] list(String key) {
        StringTokenizer tokens = new StringTokenizer(settings.getProperty(key, ""), " ,");
        String[] items = new String[tokens.countTokens()];
        for (int i = 0; i < items.length; i++)
            items[i] = tokens.nextToken();
        return items;
    }

    /**
     * Starts the server with the settings file given as the argument (the
     * shipped agora.conf from the class path when there is none) and runs
     * until the process is stopped.
     */
    public static void main(String[] args) {
        try {
            Properties settings = new Properties();
            InputStream in = args.length > 0 ? new FileInputStream(args[0])
                : AgoraServer.class.getResourceAsStream("/agora.conf");
            settings.load(in);
            in.close();

            final AgoraServer server = new AgoraServer(settings);
            server.start();
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    server.stop();
                }
            });
            System.out.println("Agora server started on port " + server.getPort() + ".");
        }
        catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }
}
