package network365.agora.unittest.connector.appsdk;

import java.util.Properties;

import junit.framework.TestCase;

import network365.agora.api.ConnectionException;
import network365.agora.api.Message;
import network365.agora.api.connector.Connection;
import network365.agora.api.connector.ConnectionFactory;
import network365.agora.api.connector.Session;

/**
 * Tests failover between the primary connector server and the alternatives in the configuration.
 * Every test needs a connector on localhost, and each result depends on which of the ports 1099,
 * 1066 and 1234 has a server listening.
 */
public class ConnectorConnectionFactoryTest extends TestCase 
{

  private Properties config = null;

  private ConnectionFactory connectionFactory = null;

  private String authId = "smscon";

  private String password = "password";

  public ConnectorConnectionFactoryTest(String name) {
    super(name);
  }

  /**
   * Each test gets a fresh Properties, so keys set by one test never carry into the next.
   */
  public void setUp() {
    this.config = new Properties();
  }

  /**
   * Try to create a ConnectionFactory with valid configuration of the connector server.
   * The factory should get a Connection from the server
   */
  public void testValidServerConfig() {
    this.config.setProperty("mzone.agora.connector.host", "localhost");
    this.config.setProperty("mzone.agora.connector.port", "1099");
    // The alternatives value is a list of names. Each name selects the keys ending in
    // ".<name>.host" and ".<name>.port", here ".first.host" and ".first.port".
    this.config.setProperty("mzone.agora.connector.alternatives", "first");
    this.config.setProperty("mzone.agora.connector.alternatives.first.host", "localhost");
    this.config.setProperty("mzone.agora.connector.alternatives.first.port", "1066");
    try {
      this.connectionFactory = ConnectionFactory.getConnectionFactory(null, this.config);          // JNDI=null, no JNDI - regular connection
      this.connectionFactory.openConnection(authId, password);
      this.connectionFactory.shutdown();
    }
    catch (ConnectionException e) {

      fail("Unexpected exception when getting ConnectionFactory: " + e.toString());
    }
  }

  /**
   * Try to create a ConnectionFactory with valid configuration of the connector server.
   * session to be opened and session commit/close called.
   * 
   */
  public void testSimpleSendReceive() {
    this.config.setProperty("mzone.agora.connector.host", "localhost");
    this.config.setProperty("mzone.agora.connector.port", "1099");
    this.config.setProperty("mzone.agora.connector.alternatives", "first");
    this.config.setProperty("mzone.agora.connector.alternatives.first.host", "localhost");
    this.config.setProperty("mzone.agora.connector.alternatives.first.port", "1066");
    try {
      this.connectionFactory = ConnectionFactory.getConnectionFactory(null, this.config);          // JNDI=null, no JNDI - regular connection
      Connection conn = this.connectionFactory.openConnection(authId, password);
      // Sending and receiving use two separately numbered sessions on the same connection.
      Session session = conn.openSession(1, null);
      Session recvSession = conn.openSession(2, null);
      Message sendMsg = TestUtils.createMessage(TestUtils.SMS_ADDRESS_TYPE, "353120000", "353230000", "sample message");
      session.send(sendMsg);
      session.commit();
      session.close();
      // Gives the sent message ten seconds before the receiving session reads it.
      TestUtils.delay(10);

      Message recvMsg = recvSession.receive();
      recvSession.commit();
      try
      {
        TestUtils.compareMessages(TestUtils.SMS_ADDRESS_TYPE, sendMsg, recvMsg);
      }
      catch (Exception e)
      {
        fail(e.getMessage());
      }

      conn.close();
      this.connectionFactory.shutdown();

    }
    catch (ConnectionException e) {

      fail("Unexpected exception when getting ConnectionFactory: " + e.toString());
    }

  }

  /**
   * Try to create a ConnectionFactory with invalid configuration of the connector server.
   * First alternative valid.
   * The factory should get a Connection from First Alternative server
   */
  public void testValidFirstAlternativeServerConfig() {
    this.config.setProperty("mzone.agora.connector.host", "localhost");
    // Port 1234 is expected to have no server, so the connection can only come from the
    // alternative on 1099.
    this.config.setProperty("mzone.agora.connector.port", "1234");
    this.config.setProperty("mzone.agora.connector.alternatives", "first");
    this.config.setProperty("mzone.agora.connector.alternatives.first.host", "localhost");
    this.config.setProperty("mzone.agora.connector.alternatives.first.port", "1099");
    try {
      this.connectionFactory = ConnectionFactory.getConnectionFactory(null, this.config);          // JNDI=null, no JNDI - regular connection
      this.connectionFactory.openConnection(authId, password);
      this.connectionFactory.shutdown();
    }
    catch (ConnectionException e) {

      fail("Unexpected exception when getting ConnectionFactory: " + e.toString());
    }
  }

  /**
   * Try to create a ConnectionFactory with invalid configuration of the connector server.
   * Attempt to get a connection, should get error as both primary and alternative servers not available.
   */
  public void testInvalidServerConfig() {
    this.config.setProperty("mzone.agora.connector.host", "localhost");
    this.config.setProperty("mzone.agora.connector.port", "1234");
    this.config.setProperty("mzone.agora.connector.alternatives", "first");
    this.config.setProperty("mzone.agora.connector.alternatives.first.host", "localhost");
    // Neither 1234 nor 1066 is expected to answer, so opening a connection must fail.
    this.config.setProperty("mzone.agora.connector.alternatives.first.port", "1066");
    try {
      this.connectionFactory = ConnectionFactory.getConnectionFactory(null, this.config);          // JNDI=null, no JNDI - regular connection
      this.connectionFactory.openConnection(authId, password);
      fail("Should have failed trying to open a Connection, with invalid server config info");
    }
    catch (ConnectionException e) {

      // Passes only when the error reports that no configured server was available; any other
      // connection error fails the assertion.
      assertTrue(e.getMessage().indexOf("No server available") > -1);
      return;
    }
    finally {
      this.connectionFactory.shutdown();    // always shutdown
    }
  }

}
