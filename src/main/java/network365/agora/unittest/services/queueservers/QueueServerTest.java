/*
 * Sends two SMS messages through a connection factory configured with two queue server endpoints
 * on localhost and a "failOver" setting. Each message is sent and committed in its own session
 * opened with argument 1. A session opened with argument 2 then receives two messages and commits,
 * and each received message is compared with the sent one at the same position. Each message text
 * begins with this test object's hashCode, which tags it to the test instance.
 */
package network365.agora.unittest.services.queueservers;

import java.util.Properties;

import junit.framework.TestCase;

import network365.agora.api.ConnectionException;
import network365.agora.api.Message;
import network365.agora.api.connector.Connection;
import network365.agora.api.connector.ConnectionFactory;
import network365.agora.api.connector.Session;
import network365.agora.unittest.connector.appsdk.TestUtils;

public class QueueServerTest extends TestCase {
	
	/**
	 * setUp replaces this with an empty Properties object before every test, and the test then
	 * overwrites it with the built configuration.
	 */
	private Properties config = null;
	private ConnectionFactory connectionFactory = null;
	
	private String authId = "smscon";
	private String password = "password";
	
	public QueueServerTest(String name) {
		super(name);
	}
	
	public void setUp() {
		config = new Properties();
	}
	
	public void testQueueServerWithMessages() {
		String[][] connectionDetails1 = { {"localhost", "1088", null}, {"localhost", "1077", null} };
		// The two inner arrays list the localhost endpoints on ports 1088 and 1077 that are passed
		// alongside the port-1099 entry and the "failOver" option.
		config = TestUtils.setConfigurationProperties("localhost", "1099", null, 2, connectionDetails1, "5", "failOver");
		try {
			connectionFactory = ConnectionFactory.getConnectionFactory(null, config);
			Connection conn = connectionFactory.openConnection(authId, password);
			Session session1;
			Session session2;
			Message sendMsg1, sendMsg2, recMsg1, recMsg2;
			sendMsg1 = TestUtils.createMessage(TestUtils.SMS_ADDRESS_TYPE, "35386000000", "353862468000", "" + hashCode() + "first message");
			session1 = conn.openSession(1, null);
			session1.send(sendMsg1);
			session1.commit();
			session1.close();
			sendMsg2 = TestUtils.createMessage(TestUtils.SMS_ADDRESS_TYPE, "1234", "345345", "" + hashCode() + "second message");
			session2 = conn.openSession(1, null);
			session2.send(sendMsg2);
			session2.commit();
			session2.close();
			session2 = conn.openSession(2, null);
			recMsg1 = session2.receive();
			TestUtils.delay(5);
			recMsg2 = session2.receive();
			// Both receives are committed together in one step, before the contents are checked.
			session2.commit();
			try {
				// Messages are paired by position, so the test expects them to be received in the
				// order they were sent.
				TestUtils.compareMessages(TestUtils.SMS_ADDRESS_TYPE, sendMsg1, recMsg1);
				TestUtils.compareMessages(TestUtils.SMS_ADDRESS_TYPE, sendMsg2, recMsg2);
			} catch (Exception e) {
				fail(e.getMessage());
			}
			session2.close();
			connectionFactory.shutdown();
		} catch (ConnectionException e) {
			fail("Unexpected exception when getting ConnectionFactory: " + e.toString());
		}
		TestUtils.delay(4);
	}
}
