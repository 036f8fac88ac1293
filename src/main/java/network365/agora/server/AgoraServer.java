package network365.agora.server;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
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
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.connector.Connection;
import network365.agora.api.server.Service;
import network365.agora.connector.appsdk.ApplicationConnector;
import network365.agora.services.queueservers.MessageQueue;

import org.apache.log4j.Logger;

/**
 * The Agora server.  It keeps the accounts and their queues, routes each
 * committed message to the queues its recipients' address types name, serves
 * applications through the Application Connector (RMI), and hosts the
 * services (connectors) its settings name.
 *
 * Settings (a properties file; agora.conf is the shipped one):
 * <pre>
 * rmi.port                   RMI registry port, 1099 by default
 * rmi.hostname               host name written into remote references
 * accounts                   account names, separated by spaces
 * account.NAME.password      password, "{HASH}" + hash or plain text
 * account.NAME.queues        queue names, "inbox" by default
 * route.ADDRESSTYPE          ACCOUNT/QUEUE receiving messages to that type
 * services                   service names, in start order
 * service.NAME.class         the service class
 * service.NAME.PROPERTY      a bean property set before the service starts
 * </pre>
 */
public class AgoraServer {

    private static final Logger log = Logger.getLogger(AgoraServer.class);

    private final Properties settings;
    private final Hashtable accounts = new Hashtable();
    private final Hashtable routes = new Hashtable();
    private final ArrayList started = new ArrayList();

    /** Reads accounts, queues and routes; throws on settings it cannot use. */
    public AgoraServer(Properties settings) {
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
        }

        for (Iterator it = settings.keySet().iterator(); it.hasNext(); ) {
            String key = (String) it.next();
            if (!key.startsWith("route."))
                continue;
            String target = settings.getProperty(key).trim();
            int slash = target.indexOf('/');
            Account account = slash < 0 ? null : (Account) accounts.get(target.substring(0, slash));
            MessageQueue queue = account == null ? null : account.getQueue(target.substring(slash + 1));
            if (queue == null)
                throw new IllegalArgumentException("Setting [" + key + "]: no queue [" + target + "]");
            routes.put(key.substring("route.".length()), queue);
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

    /** The recipients of a message that no route takes. */
    Address[] unroutable(Message msg) {
        List to = recipients(msg);
        ArrayList failed = new ArrayList();
        for (int i = 0; i < to.size(); i++) {
            if (queueFor((Address) to.get(i)) == null)
                failed.add(to.get(i));
        }
        return (Address[]) failed.toArray(new Address[failed.size()]);
    }

    /**
     * Deposits committed messages into the queues their recipients route to,
     * once per queue, keeping their order.
     */
    void route(List messages) {
        Map byQueue = new LinkedHashMap();
        for (int i = 0; i < messages.size(); i++) {
            Message msg = (Message) messages.get(i);
            List to = recipients(msg);
            HashSet queues = new HashSet();
            for (int j = 0; j < to.size(); j++) {
                MessageQueue queue = queueFor((Address) to.get(j));
                if (queue != null && queues.add(queue)) {
                    List batch = (List) byQueue.get(queue);
                    if (batch == null)
                        byQueue.put(queue, batch = new ArrayList());
                    batch.add(msg);
                }
            }
            if (queues.isEmpty())
                log.warn("Unroutable message dropped: no route for its recipients " + to);
        }
        for (Iterator it = byQueue.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            ((MessageQueue) entry.getKey()).deposit((List) entry.getValue());
        }
    }

    private MessageQueue queueFor(Address addr) {
        try {
            return (MessageQueue) routes.get(addr.getString(Prop.ADDRESS_TYPE));
        }
        catch (PropertyNotFoundException e) {
            return null;
        }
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
            Service service = (Service) Class.forName(settings.getProperty(prefix + "class", "").trim())
                .getDeclaredConstructor().newInstance();
            for (Iterator it = settings.keySet().iterator(); it.hasNext(); ) {
                String key = (String) it.next();
                if (key.startsWith(prefix) && !key.equals(prefix + "class"))
                    setProperty(service, key.substring(prefix.length()), settings.getProperty(key).trim());
            }
            service.setServiceContext(new ServerContext(this, service.getClass()));
            service.start();
            started.add(service);
            log.info("Service [" + name + "] started.");
        }
        catch (Throwable t) {
            log.error("Service [" + name + "] not started: " + t, t);
        }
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
