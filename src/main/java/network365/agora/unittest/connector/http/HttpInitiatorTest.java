/*
 * Tests that an HttpInitiator takes messages from a harness queue and sends them to a local HTTP
 * simulation, which checks the request line, headers and body against what is expected and then
 * sends a canned reply. setUp registers the account and queue in the shared harness, configures
 * the initiator to point at HTTP_SIMULATION_PORT, and creates a SimulationResponder on that port.
 * Each message test builds an HttpSimulation whose run() scripts the expected request and the
 * response, then calls deliver. deliver queues the message, starts the responder and the
 * connector, waits for the simulation to finish, and stops both. The fields httpVersion and
 * httpMethod must be set before deliver, because run() reads them when the simulation executes.
 */
package network365.agora.unittest.connector.http;

import java.io.UnsupportedEncodingException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Address;
import network365.agora.api.InvalidAddressFormatException;
import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.extensions.sms.SMSAddress;
import network365.agora.connector.http.HttpInitiator;
import network365.agora.unittest.framework.connector.ConnectorTestHarness;
import network365.agora.unittest.framework.message.SimpleTextMessage;
import network365.agora.unittest.framework.message.SmsAddressFactory;
import network365.agora.unittest.framework.message.TestMessage;
import network365.agora.unittest.framework.protocol.HttpSimulation;
import network365.agora.unittest.framework.protocol.Simulation;
import network365.agora.unittest.framework.protocol.SimulationResponder;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.apache.log4j.Category;

/**
 * Some basic tests to send plain text messages through a Http initiator and verify that they're what we expect.
 */
public class HttpInitiatorTest extends TestCase
{
    private static final Category log = Category.getInstance(HttpInitiatorTest.class);

    /**
     * Must match both the initiator's server port and the port the responder listens on, or the
     * request never reaches the simulation.
     */
    private static final int HTTP_SIMULATION_PORT = 30101;

    private HttpInitiator httpInitiator;
    private ConnectorTestHarness testHarness;
    private SimulationResponder simulationResponder;
    private SmsAddressFactory smsAddressFactory;
    /**
     * Read by the anonymous simulations when they run, both to build the expected request line and
     * to build the response status line, so each test sets them before delivering.
     */
    String httpVersion = "HTTP/1.0";
    String httpMethod = "POST";

    public static void main(String[] args)
    {
        TestRunner.run(suite());
    }

    public static Test suite()
    {
        return new TestSuite(HttpInitiatorTest.class);
    }

    public HttpInitiatorTest(String name)
    {
        super(name);
    }

    public void setUp()
    {
        testHarness = ConnectorTestHarness.getInstance();
        testHarness.addAccount("httpcon", "password");
        testHarness.addMessageQueue("httpcon", "inbox");

        httpInitiator = new HttpInitiator();
        httpInitiator.setAccountName("httpcon");
        httpInitiator.setAccountPassword("password");
        httpInitiator.setQueueName("inbox");
        httpInitiator.setHttpServerHost("localhost");
        httpInitiator.setHttpServerPort(new Integer(HTTP_SIMULATION_PORT));
        // The code's own comment marks protocol 0 as HTTP 1.0, matching the default httpVersion
        // above. testPlainShortTextMessageHttp1_1 switches it to 1 before delivering.
        httpInitiator.setHttpProtocol(new Integer(0));   //http 1.0
        // Content format 1 is the default here. testBinaryContentGet overrides it with format 0,
        // which its comment describes as sending by GET.
        httpInitiator.setHttpContentFormat(new Integer(1));
        httpInitiator.setHttpResponseHandlingMode(new Integer(1));
        httpInitiator.setRetryInterval(new Integer(0));
        testHarness.setProtocolConnector(httpInitiator);

        // Starts with no simulation; deliver adds the simulation for each test before starting the
        // responder.
        simulationResponder = new SimulationResponder(null, HTTP_SIMULATION_PORT);

        smsAddressFactory = new SmsAddressFactory();
    }

    public void tearDown()
    {
        testHarness.deleteAccount("httpcon");
        testHarness = null;

        httpInitiator = null;
        simulationResponder = null;
        smsAddressFactory = null;
    }

    public void testStartStop()
    {
        testHarness.startConnector();
        pause(1);
        testHarness.stopConnector();
    }

    //perform the tests using Http 1.0
    public void testPlainShortTextMessage()
    {
        log.info(this.getClass().getName() + ".testPlainShortTextMessage()");
        httpVersion = "HTTP/1.0";
        httpMethod = "POST";
        plainShortTextMessage();
    }
    //perform the tests using HTTP/1.1
    public void testPlainShortTextMessageHttp1_1()
    {
        log.info(this.getClass().getName() + ".testPlainShortTextMessageHttp1_1()");
        // The initiator is reconfigured after setUp has already handed it to the harness, so it is
        // set on the harness again.
        httpInitiator.setHttpProtocol(new Integer(1));   //http 1.1
        testHarness.setProtocolConnector(httpInitiator);
        httpVersion = "HTTP/1.1";
        httpMethod = "POST";
        plainShortTextMessage();
    }

    //binary content sent by GET (content format 0) reaches the server byte for byte
    public void testBinaryContentGet() throws Exception
    {
        log.info(this.getClass().getName() + ".testBinaryContentGet()");
        httpInitiator.setHttpContentFormat(new Integer(0));
        testHarness.setProtocolConnector(httpInitiator);
        Address from = smsAddressFactory.getValidOriginatorAddress();
        Address to = smsAddressFactory.getValidRecipientAddress();
        final String originatorStr = SMSAddress.fromAddress(from).toString();
        final String recipientStr = SMSAddress.fromAddress(to).toString();
        Message message = MessageFactory.createMessage();
        message.setPropertySetArray(Prop.FROM, new Address[] { from });
        message.setPropertySetArray(Prop.TO, new Address[] { to });
        message.setString(Prop.CONTENT_TYPE, "application/octet-stream");
        // Bytes 0x41, 0xFF and 0x80. The expected request line below carries them as A%FF%80: 0x41
        // is ASCII 'A', and the other two bytes are percent-encoded one for one.
        message.setBytes(Prop.BINARY_CONTENT, new byte[] { 0x41, (byte) 0xFF, (byte) 0x80 });

        Simulation testSimulation = new HttpSimulation("BinaryContentGet")
        {
            public void run()
            {
                // A GET request is expected to carry no content-length or content-type header and
                // no body, which is why the body argument is null.
                expectRequest("GET /?messages=A%FF%80 HTTP/1.0",
                    new String[] {
                            "x-network365.agora-recipient: " + recipientStr,
                            "connection: Keep-Alive",
                            "x-network365.agora-originator: " + originatorStr,
                            "host: localhost:" + HTTP_SIMULATION_PORT,
                            "User-Agent: Jakarta Commons-HttpClient/2.0rc2"
                    },
                    null);
                sendResponse(httpVersion + " 200 OK",
                    new String[] { "Connection: close", "Content-Length: 0" }, null);
            }
        };
        deliver(testSimulation, message);
    }

    private void plainShortTextMessage()
    {
        // The address factory is reset before the test message is built from it. run() later reads
        // the first valid originator and recipient from the same factory to build the expected
        // address headers.
        smsAddressFactory.reset();
        final SmsAddressFactory addressFactory = smsAddressFactory;
        final TestMessage testMessage = new SimpleTextMessage(smsAddressFactory, 160);
        Simulation testSimulation = new HttpSimulation("SimpleTextMessage")
        {
            public void run()
            {
                // A fresh Message is taken from the test message to read its text. deliver
                // receives a separate asMessage() result, so expected and sent values come from
                // the same test message.
                Message message = testMessage.asMessage();
                String originatorStr = null;
                String recipientStr = null;

                try
                {
                    Address[] addrs = addressFactory.getValidOriginators();
                    originatorStr = SMSAddress.fromAddress(addrs[0]).toString();
                    addrs = addressFactory.getValidRecipients();
                    recipientStr = SMSAddress.fromAddress(addrs[0]).toString();
                }
                catch (InvalidAddressFormatException ignored)
                {
                    fail("Test message has invalid originator/ recip properties");
                }


                // Get the text content of the message and encode it as UTF8 bytes
                final String CONTENT_CHARSET = "UTF-8";
                byte[] content = null;
                try
                {
                    String str = message.getString(Prop.TEXT_CONTENT);
                    // The expected body and content-length use the UTF-8 bytes, not the character
                    // count, so a one-character string "é" gives content-length 2.
                    content = str.getBytes(CONTENT_CHARSET);
                }
                catch (PropertyNotFoundException ignored)
                {
                    fail("Test message is missing Prop.TEXT_CONTENT");
                }
                catch (UnsupportedEncodingException x)
                {
                    fail(new StringBuffer(128)
                            .append("Could not convert text to content charset [")
                            .append(CONTENT_CHARSET)
                            .append("]")
                            .toString());
                }



                //create a string representing the host.
                String hostHeaderString = new StringBuffer().append("localhost:").append(Integer.toString(HTTP_SIMULATION_PORT)).toString();

                //the data can either be sent as the http body or as a query string.
                String query = " ";
                // For GET, the text goes into a form-url-encoded "messages" query parameter, so
                // content "hi there" gives "?messages=hi+there ". Otherwise query stays a single
                // space, which separates path from version.
                if(httpMethod.equals("GET"))
                {
                    NameValuePair[] messageParam = new NameValuePair[1];
                    messageParam[0] = new NameValuePair("messages", new String(content));
                    query = new StringBuffer().append("?").append(EncodingUtil.formUrlEncode(messageParam, "UTF-8")).append(" ").toString();
                }
                // For example, POST with HTTP/1.1 gives "POST / HTTP/1.1", and GET with the same
                // content gives "GET /?messages=hi+there HTTP/1.1".
                String requestHeader = new StringBuffer().append(httpMethod).append(" /").append(query).append(httpVersion).toString();

                expectRequest(
                    requestHeader,
                    new String[] {
                            new StringBuffer().append("content-length: ").append(Integer.toString(content.length)).toString(),
                            new StringBuffer().append("x-network365.agora-recipient: ").append(recipientStr).toString(),
                            "connection: Keep-Alive",
                            new StringBuffer().append("x-network365.agora-originator: ").append(originatorStr).toString(),
                            new StringBuffer().append("host: ").append(hostHeaderString).toString(),
                            new StringBuffer().append("content-type: ").append("text/plain;charset=\"UTF-8\"").toString(),
                            "User-Agent: Jakarta Commons-HttpClient/2.0rc2"
                    },
                    httpMethod.equals("GET") ? null : content
                    );

                // The response's Content-Length is computed from the same bytes that are sent, so
                // "Received Message" gives 16.
                String requestBody = "Received Message";
                sendResponse(
                    new StringBuffer().append(httpVersion).append(" 200 OK").toString(),
                    new String[] {
                        "Connection: close",
                        "Content-Type: text/plain;charset=\"UTF-8\"",
                        new StringBuffer().append("Content-Length: ").append(requestBody.getBytes().length).toString()
                    },
                    requestBody.getBytes()
                    );
            }
        };

        deliver(testSimulation, testMessage.asMessage());
    }

    /**
     * Runs the responder's simulation while the connector delivers the message.
     */
    private void deliver(Simulation testSimulation, Message message)
    {
        // The message is queued before the connector starts, so it is already waiting in the inbox
        // when the connector begins reading.
        testHarness.submitMessage("httpcon", "inbox", message);
        // The simulation must be registered before the responder starts, so that the first
        // connection is matched against it.
        simulationResponder.addSimulation(testSimulation);

        simulationResponder.start();
        try
        {
            // Order matters here: the connector starts, the test pauses one second, and then waits
            // on the responder for the simulation to stop. Only then is the connector stopped.
            testHarness.startConnector();
            pause(1);
            simulationResponder.waitForStop();
            testHarness.stopConnector();
        }
        finally
        {
            // Runs even when a step above throws, so the responder is stopped on every path.
            simulationResponder.stop();
        }
    }

    private static void pause(int pause)
    {
        try
        {
            // Sleeps pause seconds in a single call. An interrupt ends the pause early without any
            // error.
            Thread.sleep(pause * 1000);
        }
        catch (InterruptedException ignored)
        {
        }
    }
}
