/*
 * A JUnit test that round-trips text messages through a connector. setUp loads connector.conf from
 * the directory named by the "confdir" system property and builds the shared ConnectionFactory
 * from it, and tearDown shuts that factory down after each test. The test opens one connection and
 * sends MAX_MESSAGES messages on session 1, committing each one. It then opens session 2 on
 * "inbox", receives the same number of messages and checks each against the sent message with the
 * same index.
 */
package network365.agora.unittest.connector.appsdk;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;

import junit.framework.TestCase;

import network365.agora.api.Address;
import network365.agora.api.ConnectionException;
import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.connector.Connection;
import network365.agora.api.connector.ConnectionFactory;
import network365.agora.api.connector.Session;
import network365.agora.api.extensions.sms.SMSAddress;

/**
 * This class sends Messages to an SMS Connector and receives them back.
 */
public class SmsConTest extends TestCase {

    /**
     * Sets both how many messages are sent and how many receive calls follow, so every sent
     * message has to come back for the receive loop to finish.
     */
    public static final int MAX_MESSAGES = 4;

    private Properties config;

    private String authId = "smscon",
                password = "password";

    /**
     * Built in setUp and shut down in tearDown, so each test method gets a new factory.
     */
    private ConnectionFactory connectionFactory;

    /**
     * Constructor
     */
    public SmsConTest(String name) {
        super(name);
    }

    /**
     * Set up the fixture.
     */
    public void setUp() {
        this.config = new Properties();
        try {
            // If "confdir" is unset, the concatenation below yields the path "null" + separator +
            // "connector.conf", the open throws, and setUp fails.
            String confDir = System.getProperty("confdir");
            FileInputStream in = new FileInputStream(confDir + File.separator
                    + "connector.conf");
            this.config.load(in);
            in.close();
        } catch (Exception e) {
            fail("failed to load connector properties: " + e.toString());
        }

        try
        {
            // Only reached once the properties have loaded, because fail() throws. The null first
            // argument leaves server selection to the loaded config.
            this.connectionFactory =
        ConnectionFactory.getConnectionFactory(
            null,
            this.config);
        }
      catch (ConnectionException e)
      {
        fail("Unexpected exception when getting ConnectionFactory: " + e.toString());
      }
    }

  public void tearDown()
  {
    connectionFactory.shutdown();
  }

  public void testMessageSendReceive()
  {
      // Keeps each sent message at its loop index so the receive loop can compare the i-th
      // received message with it.
      Message[] msgs = new Message[MAX_MESSAGES];
    try
    {
      Connection connection =
        this.connectionFactory.openConnection(
          authId,
          password);
      Session sendSession =
          connection.openSession(
            1,
            null);

        // For i = 0 the sender is "353860000000" and the text "message 1"; for i = 3 they are
        // "353860000003" and "message 4". Every message goes to the same recipient.
        for (int i = 0; i < MAX_MESSAGES; i++) {
            // Create new Message
            Message message = MessageFactory.createMessage();

            // Set the from and to addresses.
            SMSAddress fromAddress = new SMSAddress("35386000000" + i);
            ArrayList fromAddressList = new ArrayList();
            fromAddressList.add(fromAddress.toAddress());

            SMSAddress toAddress = new SMSAddress("353862468000");
            ArrayList toAddressList = new ArrayList();
            toAddressList.add(toAddress.toAddress());
            String msgText = new String("message " + (i+1));

            // Set the messages to and from address in the message header

            message.setFromList(fromAddressList);
            message.setToList(toAddressList);
            // Set the body of the message
            message.setString(
              Prop.CONTENT_TYPE,
              "text/plain");
            message.setString(
              Prop.TEXT_CONTENT,
              msgText);

            // Send Message
              Address[] failedRecipients = sendSession.send(message);
            // send returns the recipients it could not deliver, so any non-empty array fails the
            // test before the message is recorded.
            if (failedRecipients.length > 0)
            {
              fail("Failed to deliver message");
            }
            else {
                msgs[i] = message;
            }
          // Commits inside the loop, so each message is committed on its own.
          sendSession.commit();
        }
      sendSession.close();

        // Opened only after the send session is closed.
        Session receiveSession = connection.openSession(2, "inbox");

        for (int i = 0; i < MAX_MESSAGES; i++) {
        // Receive Message
            Message message = receiveSession.receive();
        ArrayList fromList = new ArrayList();
        message.getFromList(fromList);
          // The conversion results are discarded. get(0) throws on an empty address list, and the
          // outer catch turns that into a failure.
          SMSAddress.fromAddress((Address)fromList.get(0));
          ArrayList toList = new ArrayList();
        message.getToList(toList);
        SMSAddress.fromAddress((Address)toList.get(0));
        String msgContentType = message.getString(Prop.CONTENT_TYPE),
             msgText = message.getString(Prop.TEXT_CONTENT);
      receiveSession.commit();

      // Matching by index means the test expects messages back in the order they were sent.
      assertEquals("", msgs[i].getString(Prop.CONTENT_TYPE), msgContentType);
      assertEquals("", msgs[i].getString(Prop.TEXT_CONTENT), msgText);
    }
      receiveSession.close();

      connection.close();
    }
      catch (Exception e)
      {
        // Any exception, including from receive or commit, is printed and then turned into a test
        // failure.
        e.printStackTrace();
        fail("Unexpected exception in test, " + e.toString());
      }

    }
}
