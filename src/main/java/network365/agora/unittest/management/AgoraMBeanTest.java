/*
 * Checks, against a live JMX agent on the local host, that the server has registered exactly the
 * expected set of MBeans. The test method connects through AgentConnectionFactory with an admin
 * user name and a hashed password, compares the server's MBean count with a figure derived from
 * the two name arrays, then fetches every registered name and looks up each expected agora name in
 * that set. The two arrays are the class's only state; the expected count and both lookup loops
 * depend on the last two agora entries being alternatives, of which one is enough. A helper prints
 * a set of names for inspection.
 */
package network365.agora.unittest.management;

import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.management.sdk.connector.AgentConnectionFactory;
import network365.management.sdk.utils.UserInfo;

/**
 * JUnit 3 test case: JUnit builds the suite by reflection from public void methods whose names
 * start with "test", and each instance runs the one method named in its constructor.
 */
public class AgoraMBeanTest extends TestCase
{

    /**
     * Expected agora MBean names, 66 in all. Order matters only at the end: the last two entries
     * are alternative queue servers, and both the expected count and the two lookup loops in
     * _testRegisteredMBeans rely on their position. Names are matched through ObjectName equality,
     * which compares canonical names, so the order of keys inside a string does not affect
     * matching, but key case does.
     */
    private String agoraMBeanObjectNames[] =
        {
        "mzone-agora:Name=smtpInitiators,Type=SMTPInitiators,ConnectorManager=connectorManager,DisplayName=SMTP Initiators,Location=localhost,DomainRoot=mzone agora"
        , "mzone-agora:Name=Remote Administration,Type=Service,Location=localhost,Services=services,DisplayName=Remote Administration,DomainRoot=mzone agora"
        , "mzone-agora:Name=appcon,Type=Account,Location=localhost,AccountManager=accounts,DisplayName=appcon,DomainRoot=mzone agora"
        , "mzone-agora:Name=prerouting,Type=MessageFilterChain,Location=localhost,Account=smscon,AccountManager=accounts,DisplayName=Pre-routing Filters,DomainRoot=mzone agora"
        , "mzone-agora:Name=postrouting,Type=MessageFilterChain,Location=localhost,Account=messagelogger,AccountManager=accounts,DisplayName=Post-routing Filters,DomainRoot=mzone agora"
        , "mzone-agora:Name=services,Type=Services,DisplayName=Services,Location=localhost,DomainRoot=mzone agora"
        , "mzone-agora:Name=smscon,Type=Account,Location=localhost,AccountManager=accounts,DisplayName=smscon,DomainRoot=mzone agora"
        , "mzone-agora:Name=Sample Range Acceptor,Type=AddressAcceptor,Location=localhost,Account=appcon,AccountManager=accounts,DisplayName=Sample Range Acceptor,Queue=inbox,DomainRoot=mzone agora"
        , "mzone-agora:Name=Charge Log Writer,Type=Service,Location=localhost,Services=services,DisplayName=Charge Log Writer,DomainRoot=mzone agora"
        , "mzone-agora:Name=logSettings,Type=LogSettings,DisplayName=Logs,Location=localhost,DomainRoot=mzone agora"
        , "mzone-agora:Name=Sample Address Type Acceptor,Type=AddressAcceptor,Location=localhost,Account=smscon,AccountManager=accounts,DisplayName=Sample Address Type Acceptor,Queue=inbox,DomainRoot=mzone agora"
        , "mzone-agora:Name=installedComponents,Type=InstalledComponents,DisplayName=Plugins,Location=localhost,DomainRoot=mzone agora"
        , "mzone-agora:Name=postrouting,Type=MessageFilterChain,Location=localhost,Account=admin,AccountManager=accounts,DisplayName=Post-routing Filters,DomainRoot=mzone agora"
        , "mzone-agora:Name=Message Log Writer,Type=Service,Location=localhost,Services=services,DisplayName=Message Log Writer,DomainRoot=mzone agora"
        , "mzone-agora:Name=inbox,Type=Queue,Location=localhost,Account=chargelogger,AccountManager=accounts,DisplayName=inbox,DomainRoot=mzone agora"
        , "mzone-agora:Name=managementConnectors,Type=ManagementConnectors,DisplayName=Management Connectors,Location=localhost,DomainRoot=mzone agora"
        , "mzone-agora:Name=auditLog,Type=AuditLog,Location=localhost,LogSettings=logSettings,DisplayName=Audit Log,DomainRoot=mzone agora"
        , "mzone-agora:Name=queueServerPool,Type=QueueServerPool,DisplayName=Queue Servers,Location=localhost,DomainRoot=mzone agora"
        , "mzone-agora:Name=NumberRange,Type=InstalledAddressAcceptor,Location=localhost,InstalledComponents=installedComponents,DisplayName=NumberRange,InstalledAddressAcceptors=installedComponents-addressacceptors,DomainRoot=mzone agora"
        , "mzone-agora:Name=prerouting,Type=MessageFilterChain,Location=localhost,Account=smtpcon,AccountManager=accounts,DisplayName=Pre-routing Filters,DomainRoot=mzone agora"
        , "mzone-agora:Name=Unroutable Message Log Writer,Type=Service,Location=localhost,Services=services,DisplayName=Unroutable Message Log Writer,DomainRoot=mzone agora"
        , "mzone-agora:Name=admin,Type=Account,Location=localhost,AccountManager=accounts,DisplayName=admin,DomainRoot=mzone agora"
        , "mzone-agora:Name=AddressType,Type=InstalledAddressAcceptor,Location=localhost,InstalledComponents=installedComponents,DisplayName=AddressType,InstalledAddressAcceptors=installedComponents-addressacceptors,DomainRoot=mzone agora"
        , "mzone-agora:Name=RMI Registry,Type=Service,Location=localhost,Services=services,DisplayName=RMI Registry,DomainRoot=mzone agora"
        , "mzone-agora:Name=smppResponders,Type=SMPPResponders,ConnectorManager=connectorManager,DisplayName=SMPP Responders,Location=localhost,DomainRoot=mzone agora"
        , "mzone-agora:Name=NumberSet,Type=InstalledAddressAcceptor,Location=localhost,InstalledComponents=installedComponents,DisplayName=NumberSet,InstalledAddressAcceptors=installedComponents-addressacceptors,DomainRoot=mzone agora"
        , "mzone-agora:Name=ExactMatch,Type=InstalledAddressAcceptor,Location=localhost,InstalledComponents=installedComponents,DisplayName=ExactMatch,InstalledAddressAcceptors=installedComponents-addressacceptors,DomainRoot=mzone agora"
        , "mzone-agora:Name=installedComponents-addressacceptors,Type=InstalledAddressAcceptors,Location=localhost,InstalledComponents=installedComponents,DisplayName=Address Acceptors,DomainRoot=mzone agora"
        , "mzone-agora:Name=accounts,Type=AccountManager,DisplayName=Accounts,Location=localhost,DomainRoot=mzone agora"
        , "mzone-agora:Name=messagelogger,Type=Account,Location=localhost,AccountManager=accounts,DisplayName=messagelogger,DomainRoot=mzone agora"
        , "mzone-agora:Name=server,Type=Server,DisplayName=Server Settings,Location=localhost,DomainRoot=mzone agora"
        , "mzone-agora:Name=prerouting,Type=MessageFilterChain,Location=localhost,Account=admin,AccountManager=accounts,DisplayName=Pre-routing Filters,DomainRoot=mzone agora"
        , "mzone-agora:Name=Application Connector,Type=Service,Location=localhost,Services=services,DisplayName=Application Connector,DomainRoot=mzone agora"
        , "mzone-agora:Name=chargelogger,Type=Account,Location=localhost,AccountManager=accounts,DisplayName=chargelogger,DomainRoot=mzone agora"
        , "mzone-agora:Name=smtpResponders,Type=SMTPResponders,ConnectorManager=connectorManager,DisplayName=SMTP Responders,Location=localhost,DomainRoot=mzone agora"
        , "mzone-agora:Name=inbox,Type=Queue,Location=localhost,Account=appcon,AccountManager=accounts,DisplayName=inbox,DomainRoot=mzone agora"
        , "mzone-agora:Name=postrouting,Type=MessageFilterChain,Location=localhost,Account=smscon,AccountManager=accounts,DisplayName=Post-routing Filters,DomainRoot=mzone agora"
        , "mzone-agora:Name=smtpcon,Type=Account,Location=localhost,AccountManager=accounts,DisplayName=smtpcon,DomainRoot=mzone agora"
        , "mzone-agora:name=ServiceManager"
        , "mzone-agora:Name=postrouting,Type=MessageFilterChain,Location=localhost,Account=smtpcon,AccountManager=accounts,DisplayName=Post-routing Filters,DomainRoot=mzone agora"
        , "mzone-agora:Name=inbox,Type=Queue,Location=localhost,Account=messagelogger,AccountManager=accounts,DisplayName=inbox,DomainRoot=mzone agora"
        , "mzone-agora:Name=inbox,Type=Queue,Location=localhost,Account=smtpcon,AccountManager=accounts,DisplayName=inbox,DomainRoot=mzone agora"
        , "mzone-agora:Name=chargeLog,Type=ChargeLog,Location=localhost,LogSettings=logSettings,DisplayName=Charge Log,DomainRoot=mzone agora"
        , "mzone-agora:Name=prerouting,Type=MessageFilterChain,Location=localhost,Account=appcon,AccountManager=accounts,DisplayName=Pre-routing Filters,DomainRoot=mzone agora"
        , "mzone-agora:Name=Sample Address Type Acceptor,Type=AddressAcceptor,Location=localhost,Account=smtpcon,AccountManager=accounts,DisplayName=Sample Address Type Acceptor,Queue=inbox,DomainRoot=mzone agora"
        , "mzone-agora:Name=inbox,Type=Queue,Location=localhost,Account=smscon,AccountManager=accounts,DisplayName=inbox,DomainRoot=mzone agora"
        , "mzone-agora:Name=installedComponents-messagefilters,Type=InstalledMessageFilters,Location=localhost,InstalledComponents=installedComponents,DisplayName=Message Filters,DomainRoot=mzone agora"
        , "mzone-agora:Name=RMI Management Connector,Type=ManagementConnector,Location=localhost,DisplayName=RMI Management Connector,DomainRoot=mzone agora,ManagementConnectors=managementConnectors"
        , "mzone-agora:Name=postrouting,Type=MessageFilterChain,Location=localhost,Account=chargelogger,AccountManager=accounts,DisplayName=Post-routing Filters,DomainRoot=mzone agora"
        , "mzone-agora:Name=messageLog,Type=MessageLog,Location=localhost,LogSettings=logSettings,DisplayName=Message Log,DomainRoot=mzone agora"
        , "mzone-agora:Name=ApplyChargeToSender,Type=InstalledMessageFilter,Location=localhost,InstalledMessageFilters=installedComponents-messagefilters,InstalledComponents=installedComponents,DisplayName=ApplyChargeToSender,DomainRoot=mzone agora"
        , "mzone-agora:Name=smppInitiators,Type=SMPPInitiators,ConnectorManager=connectorManager,DisplayName=SMPP Initiators,Location=localhost,DomainRoot=mzone agora"
        , "mzone-agora:Name=mzone agora,Type=DomainRoot,Location=localhost,DisplayName=Valista MDP"
        , "mzone-agora:Name=prerouting,Type=MessageFilterChain,Location=localhost,Account=chargelogger,AccountManager=accounts,DisplayName=Pre-routing Filters,DomainRoot=mzone agora"
        , "mzone-agora:Name=connectorManager,Type=ConnectorManager,DisplayName=Connectors,Location=localhost,DomainRoot=mzone agora"
        , "mzone-agora:Name=prerouting,Type=MessageFilterChain,Location=localhost,Account=messagelogger,AccountManager=accounts,DisplayName=Pre-routing Filters,DomainRoot=mzone agora"
        , "mzone-agora:Name=eventLog,Type=EventLog,Location=localhost,LogSettings=logSettings,DisplayName=Event Log,DomainRoot=mzone agora"
        , "mzone-agora:Name=unroutable,Type=Queue,Location=localhost,Account=messagelogger,AccountManager=accounts,DisplayName=unroutable,DomainRoot=mzone agora"
        , "mzone-agora:Name=ucpInitiators,Type=UCPInitiators,ConnectorManager=connectorManager,DisplayName=UCP Initiators,Location=localhost,DomainRoot=mzone agora"
        ,"mzone-agora:Name=LastDigitMatch,Type=InstalledAddressAcceptor,Location=localhost,InstalledComponents=installedComponents,DisplayName=LastDigitMatch,InstalledAddressAcceptors=installedComponents-addressacceptors,DomainRoot=mzone agora"
        ,"mzone-agora:Name=postrouting,Type=MessageFilterChain,Location=localhost,Account=appcon,AccountManager=accounts,DisplayName=Post-routing Filters,DomainRoot=mzone agora"
        ,"mzone-agora:Name=httpInitiators,Type=HttpInitiators,ConnectorManager=connectorManager,DisplayName=HTTP Initiators,Location=localhost,DomainRoot=mzone agora"
        ,"mzone-agora:Name=gsmTerminalInitiators,Type=GsmTerminalInitiators,ConnectorManager=connectorManager,DisplayName=GSM Terminal Initiators,Location=localhost,DomainRoot=mzone agora"
        ,"mzone-agora:Name=fileConnectors,Type=FileConnectors,ConnectorManager=connectorManager,DisplayName=File Connectors,Location=localhost,DomainRoot=mzone agora"
        ,"mzone-agora:Name=SwiftMQ 2.1 Server,Type=QueueServer,Location=localhost,QueueServerPool=queueServerPool,DisplayName=SwiftMQ 2.1 Server,DomainRoot=mzone agora"
        ,"mzone-agora:Name=SwiftMQ 5.0 Server,Type=QueueServer,Location=localhost,QueueServerPool=queueServerPool,DisplayName=SwiftMQ 5.0 Server,DomainRoot=mzone agora"

        };

    /**
     * Names the server registers in its own JMImplementation domain. These six are only counted
     * toward the expected total; the test never looks them up one by one.
     */
    private String[] jmxImplementationMBeanObjectNames =
        {
        "JMImplementation:type=MBeanServerDelegate"
        , "JMImplementation:interceptor=security"
        , "JMImplementation:interceptor=contextclassloader"
        , "JMImplementation:interceptor=notificationwrapper"
        , "JMImplementation:interceptor=invoker"
        , "JMImplementation:type=MBeanServerInterceptorConfigurator"
        };

    /**
     * Runs the whole class in text mode, so the test can be started outside an IDE or build tool.
     */
    public static void main(String[] args)
    {
        TestRunner.run(new TestSuite(AgoraMBeanTest.class));
    }

    /**
     * No fixture is needed, because the test method opens its own connection each time it runs.
     */
    public void setUp() throws InterruptedException
    {
    }

    public void tearDown()
    {
    }

    /**
     * JUnit 3 passes the name of the test method to run here, and the superclass stores it.
     */
    public AgoraMBeanTest(String sTestName)
    {
        super(sTestName);
    }

    /**
     * Has no body, so it passes as long as the class can be built.
     */
    public void testOK() {

    }

    /**
     * Needs an agent reachable on localhost port 1099 that accepts the admin credentials below;
     * otherwise the outer catch turns the connection failure into a test failure.
     */
    public void _testRegisteredMBeans()
    {
        try
        {

            // Credentials are passed as a two-element array: user name first, then the password as
            // returned by UserInfo.hash.
            String[] credentials = new String[2];
            credentials[0] = "admin";
            credentials[1] = UserInfo.hash("password");
            // 1099 is the conventional RMI registry port, which the connector factory is given
            // together with the host and credentials.
            MBeanServerConnection server = AgentConnectionFactory.getRemoteServerConnection("localhost", 1099, credentials).getMBeanServerConnection();
            // One is subtracted because only one of the two alternative queue servers is expected
            // to be present. With 66 agora names and 6 JMImplementation names the expected total
            // is 65 + 6 = 71; a server with both queue servers, or with any extra or missing
            // MBean, fails here.
            int expectedNumberOfMBeans = (agoraMBeanObjectNames.length - 1 )+ jmxImplementationMBeanObjectNames.length;
            assertEquals(
            	"Number of agora MBeans is in correct",
            	expectedNumberOfMBeans,
            	server.getMBeanCount().intValue());

            // The "*:*" pattern matches every domain and every key list, and a null query adds no
            // filter, so queryNames returns the name of every registered MBean.
            ObjectName o = new ObjectName("*:*");
            Set setOfMbeans = server.queryNames(o, null);

            // Covers indices 0 through 63, every entry except the last two queue servers, and each
            // of these must be registered. A malformed name would throw and be reported by the
            // outer catch rather than by this assertion.
            for (int i = 0; i < (agoraMBeanObjectNames.length - 2); i++) {
            	ObjectName on = new ObjectName(agoraMBeanObjectNames[i]);
            	// A failed assertion throws a JUnit error rather than an Exception, so it is not
            	// swallowed by the outer catch and reports this message directly.
            	assertTrue(
            		" An MBean with ObjectName ["+on.toString()+
            			"] is not registered with the agora MBeanServer",
            	setOfMbeans.contains(on));
					}

	    // the last two entries are alternative queue servers; at least one of them must be registered
	    boolean passed = false;
	    // Tries only indices 64 and 65 and stops at the first queue server found, so either one
	    // being registered is enough to pass.
	    for (int i = (agoraMBeanObjectNames.length - 2); i < agoraMBeanObjectNames.length; i++) {
		// An exception while building or looking up one alternative is ignored so that the other
		// alternative can still be tried.
		try {
		    ObjectName on = new ObjectName(agoraMBeanObjectNames[i]);
		    if (setOfMbeans.contains(on)){
			passed = true;
			break;
		    }
		} catch (Exception ex) {
		}


	    }
	    // Reached with passed still false only when neither queue server name was found in the
	    // registered set.
	    if (!passed) {
		fail("Exception caught in Queue Server MBean Identification");
	    }
        }
        catch(Exception xx)
        {
            // Any exception from connecting, counting or querying is printed before failing, since
            // the failure message alone does not carry its cause.
            xx.printStackTrace();
            fail("Exception caught");
        }
    }

    /**
     * Prints each name in the set on its own line and prints nothing for an empty set. Every
     * element must be an ObjectName, as the sets returned by queryNames are, or the cast throws
     * ClassCastException.
     */
    private void displayASetOfMBeans(Set setOfMbeans) {
    	if (!setOfMbeans.isEmpty()) {
    		Iterator i = setOfMbeans.iterator();
    		while (i.hasNext()){
    			// toString gives the name as a string, so the output can be pasted back into
    			// agoraMBeanObjectNames when the expected list has to change.
    			ObjectName obj = (ObjectName) i.next();
    			System.out.println(obj.toString());
			}
		}
	}



}
