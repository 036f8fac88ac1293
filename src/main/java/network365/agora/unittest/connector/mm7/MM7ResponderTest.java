/*
 * JUnit tests that run an MM7Responder inside the shared ConnectorTestHarness, send hand-built MM7
 * SOAP requests to it over a local TCP socket, and check the Message the harness returns for the
 * mmscon account. setUp registers the account and its inbox queue. It configures the responder
 * with the same account details and with the MMSC credentials that the Sample request classes send
 * as Basic authorization, then attaches the responder to the harness. tearDown deletes the account
 * and resets the harness. Each test starts the connector, pauses so the listener can come up,
 * sends, retrieves and asserts, then stops the connector.
 */
package network365.agora.unittest.connector.mm7;

import com.openwave.mms.mm7.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

import javax.mail.MessagingException;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.api.extensions.mm7.MM7Prop;
import network365.agora.api.extensions.mm7.MMSProp;
import network365.agora.connector.mmsc.mm7.MM7Responder;
import network365.agora.connector.mmsc.mm7.MM7ResponderConfig;
import network365.agora.unittest.framework.connector.ConnectorTestHarness;

public class MM7ResponderTest extends TestCase {

    private MM7Responder mm7Responder;
	/**
	 * Taken from the responder once setUp has configured it; the tests read its port to know where
	 * to connect.
	 */
	MM7ResponderConfig config;

    private ConnectorTestHarness testHarness;
    private byte[] imageData;

    public MM7ResponderTest(String s) {
        super(s);
    }

    /**
     * Runs every test* method of this class with the text runner.
     */
    public static void main(String args[]) {
        TestRunner.run(new TestSuite(MM7ResponderTest.class));
    }

    public void setUp() {

        // The harness is a shared instance, so the account and queue added here stay until
        // tearDown deletes and resets them.
        testHarness = ConnectorTestHarness.getInstance();
        testHarness.addAccount("mmscon", "password");
        testHarness.addMessageQueue("mmscon", "inbox");
        testHarness.enableQueueingOperations(true);

        mm7Responder = new MM7Responder();
        // mmscon and inbox repeat the harness account and queue registered above, which the tests
        // later read from with retrieveMessage("mmscon").
        mm7Responder.setAccountName("mmscon");
        mm7Responder.setAccountPassword("password");
        mm7Responder.setAccountQueue("inbox");
        // These are the credentials the sample requests encode in their Authorization header as
        // mmscuser:mmscpass.
        mm7Responder.setMMSCUname("mmscuser");
        mm7Responder.setMMSCPwd("mmscpass");
        // The tests connect to whatever port config reports, not to this literal.
        mm7Responder.setPort(25000);
        
        config = mm7Responder.getMM7ResponderConfig();
        testHarness.setProtocolConnector(mm7Responder);

        File imageFile = new File("content/relax.gif");
        try (FileInputStream fin = new FileInputStream(imageFile)) {
            // The buffer is sized by available() and filled with one read; a missing or unreadable
            // file is swallowed, so imageData stays null and setUp still completes.
            imageData = new byte[fin.available()];
            fin.read(imageData);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    public void tearDown() {
        // Removing the account before reset clears what this test added to the shared harness.
        testHarness.deleteAccount("mmscon");
        mm7Responder = null;
        if (testHarness != null) {
            testHarness.reset();
            testHarness = null;
        }
    }

    public void testStartAndStop() {
        // Checks only that the connector starts, stays up about five seconds and stops without
        // throwing.
        testHarness.startConnector();
        pause(5);
        testHarness.stopConnector();
    }

    public void testDeliveryReportMessageRetrival() {
        testHarness.startConnector();

        pause(1);
        try {

            // The socket is opened in the anonymous class's instance initializer, which runs on
            // the test thread during construction, so a refused connection surfaces as the
            // IOException caught below; only the write happens on the new thread while this thread
            // goes on to retrieveMessage.
            new Thread() {
                final Socket sockets;

                public void run() {
                    try {
                        OutputStream os = sockets.getOutputStream();
                        sockets.getInputStream();

                        SampleDeliveryReportRequest sampleRequests = new SampleDeliveryReportRequest();
                        sampleRequests.setUpRequest();
                        sampleRequests.writeTo(os);

                    } catch (IOException e) {
                        Assert.fail(e.getMessage());
                    } catch (MessagingException e) {
                        Assert.fail(e.getMessage());
                    } catch (Exception e) {
                        Assert.fail(e.getMessage());
                    }
                }

                {
                    sockets = new Socket("127.0.0.1", config.getPort());
                }
            }.start();
            // This request expects delivery status 5, where the read-reply test expects 4; the
            // other fields are the same in both tests.
            Message msg = testHarness.retrieveMessage("mmscon");

            assertEquals("122131314", msg.getString(MM7Prop.TRANSACTION_ID));
            assertEquals("5.3.0", msg.getString(MM7Prop.MM7_VERSION));
            assertEquals("110", msg.getString(Prop.MESSAGE_ID));
            assertEquals("My ID", msg.getString(MM7Prop.VASP_ID));
            assertEquals("VAS ID", msg.getString(MM7Prop.VAS_ID));
            assertEquals(1, msg.getInt(MMSProp.MM_ADDRESS_TYPE));
            assertEquals("94700000001", msg.getString(Prop.ADDRESS));

            ArrayList list = new ArrayList();
            msg.getToList(list);
            // Only the first recipient is checked; an empty to-list would throw
            // IndexOutOfBoundsException here.
            Address recipient = (Address) list.get(0);

            assertEquals("94700000002", recipient.getString(Prop.ADDRESS));
            assertEquals(1, recipient.getInt(MMSProp.MM_ADDRESS_TYPE));
            assertEquals(0, recipient.getInt(Prop.RECIPIENT_TYPE));
            assertEquals(5, msg.getInt(Prop.DELIVERY_STATUS));
            // Both timestamps are compared through their toString forms, with the expected one
            // parsed by Utils.convertDateFromISO8601.
            assertEquals(Utils.convertDateFromISO8601("2005-05-07T15:35:21:-05:00").getTime().toString(), msg.getDate(Prop.DELIVERY_STATUS_TIMESTAMP).toString());

        } catch (PropertyNotFoundException e) {
            fail(e.getMessage());
        } catch (IOException e1) {
            fail(e1.getMessage());
        }

        // The pause lets the exchange on the writer thread finish before the connector stops.
        pause(2);
        testHarness.stopConnector();
    }

    public void testReadReplyMessageRetrival() {
        testHarness.startConnector();

        pause(1);
        try {

            // Same pattern as the delivery-report test: connect on this thread, write on another.
            new Thread() {
                final Socket sockets;

                public void run() {
                    try {
                        OutputStream os = sockets.getOutputStream();
                        sockets.getInputStream();

                        SampleReadReplyRequest sampleRequests = new SampleReadReplyRequest();
                        sampleRequests.setUpRequest();
                        sampleRequests.writeTo(os);

                    } catch (IOException e) {
                        Assert.fail(e.getMessage());
                    } catch (MessagingException e) {
                        Assert.fail(e.getMessage());
                    } catch (Exception e) {
                        Assert.fail(e.getMessage());
                    }
                }

                {
                    sockets = new Socket("127.0.0.1", config.getPort());
                }
            }.start();
            Message msg = testHarness.retrieveMessage("mmscon");

            assertEquals("122131314", msg.getString(MM7Prop.TRANSACTION_ID));
            assertEquals("5.3.0", msg.getString(MM7Prop.MM7_VERSION));
            assertEquals("110", msg.getString(Prop.MESSAGE_ID));
            assertEquals("My ID", msg.getString(MM7Prop.VASP_ID));
            assertEquals("VAS ID", msg.getString(MM7Prop.VAS_ID));
            assertEquals(1, msg.getInt(MMSProp.MM_ADDRESS_TYPE));
            assertEquals("94700000001", msg.getString(Prop.ADDRESS));

            ArrayList list = new ArrayList();
            msg.getToList(list);
            Address recipient = (Address) list.get(0);

            assertEquals("94700000002", recipient.getString(Prop.ADDRESS));
            assertEquals(1, recipient.getInt(MMSProp.MM_ADDRESS_TYPE));
            assertEquals(0, recipient.getInt(Prop.RECIPIENT_TYPE));
            // The only expectation that differs from the delivery-report test: status 4 instead of
            // 5.
            assertEquals(4, msg.getInt(Prop.DELIVERY_STATUS));
            assertEquals(Utils.convertDateFromISO8601("2005-05-07T15:35:21:-05:00").getTime().toString(), msg.getDate(Prop.DELIVERY_STATUS_TIMESTAMP).toString());

        } catch (PropertyNotFoundException e) {
            fail(e.getMessage());
        } catch (IOException e1) {
            fail(e1.getMessage());
        }

        pause(2);
        testHarness.stopConnector();
    }

    public void testDelReqMessageRetrival() {
        testHarness.startConnector();

        // Five seconds here against one in the two SOAP tests above, because the send below runs
        // on this thread right after the wait.
        pause(5);

        try {
            SampleDeliverRequest sampleRequest = new SampleDeliverRequest();
            sampleRequest.setUpContent();
            // The request is written on the test thread itself, and the socket is left open;
            // retrieval starts only after writeTo returns.
            Socket socket = new Socket("127.0.0.1", config.getPort());
            OutputStream out = socket.getOutputStream();
            sampleRequest.writeTo(out);
        } catch (MessagingException e1) {
            fail(e1.getMessage());
        } catch (IOException e1) {
            fail(e1.getMessage());
        } catch (Exception e) {
            fail(e.getMessage());
        }
        Message msg = testHarness.retrieveMessage("mmscon");

        try {
            assertEquals("Testing", msg.getString(Prop.SUBJECT));
            assertEquals("122131314", msg.getString(MM7Prop.TRANSACTION_ID));
            assertEquals("5.3.0", msg.getString(MM7Prop.MM7_VERSION));
            assertEquals(Utils.convertDateFromISO8601("2005-05-07T15:35:21:-05:00").getTime().toString(), msg.getDate(Prop.MESSAGE_SENT_TIMESTAMP).toString());
            assertEquals("my-iD", msg.getString(MM7Prop.VASP_ID));
            assertEquals("VAS ID", msg.getString(MM7Prop.VAS_ID));

            ArrayList list = new ArrayList();
            msg.getToList(list);
            Address recipient1 = (Address) list.get(0);
            // The to-list must hold at least two recipients; the second is expected with recipient
            // type 1 and address type 2, where the first has 0 and 1.
            Address recipient2 = (Address) list.get(1);

            assertEquals("94700000002", recipient1.getString(Prop.ADDRESS));
            assertEquals(1, recipient1.getInt(MMSProp.MM_ADDRESS_TYPE));
            assertEquals(0, recipient1.getInt(Prop.RECIPIENT_TYPE));

            assertEquals("recipient@mail.example", recipient2.getString(Prop.ADDRESS));
            assertEquals(1, recipient2.getInt(Prop.RECIPIENT_TYPE));
            assertEquals(2, recipient2.getInt(MMSProp.MM_ADDRESS_TYPE));

            PropertySet[] props = msg.getPropertySetArrayReadOnly(Prop.MULTIPART_CONTENT);

        	// A part holding binary content must carry the DRM content "Drm content", and a text
        	// part must read "Test Part"; a part with neither property passes unchecked, and
        	// getBytes only confirms the binary bytes can be read.
        	for (int i=0;i<props.length;i++) {
        		if (props[i].containsProperty(Prop.BINARY_CONTENT)) {
        			props[i].getBytes(Prop.BINARY_CONTENT);
                    assertEquals("Drm content", props[i].getString(MM7Prop.DRM_CONTENT));
        		}else if (props[i].containsProperty(Prop.TEXT_CONTENT)) {
        			assertEquals("Test Part", props[i].getString(Prop.TEXT_CONTENT));
                }
        	}
        }
        catch (PropertyNotFoundException e) {
            fail(e.getMessage());
        }
        testHarness.stopConnector();
    }

    public void testMultipleMessageRetrieval() {
        testHarness.startConnector();

        pause(5);
        // Five rounds, each with a fresh request and socket; every round must yield its own
        // message with subject Testing.
        for (int count =0; count<5; count++) {
        try {
                SampleDeliverRequest sampleRequest = new SampleDeliverRequest();
                sampleRequest.setUpContent();
                Socket socket = new Socket("127.0.0.1", config.getPort());
                OutputStream out = socket.getOutputStream();
                sampleRequest.writeTo(out);
            } catch (MessagingException e1) {
                fail(e1.getMessage());
            } catch (IOException e1) {
                fail(e1.getMessage());
            } catch (Exception e) {
                fail(e.getMessage());
            }
            Message msg = testHarness.retrieveMessage("mmscon");

            try {
                assertEquals("Testing", msg.getString(Prop.SUBJECT));

            }
            catch (PropertyNotFoundException e) {
                fail(e.getMessage());
            }
        }
        testHarness.stopConnector();
    }


    /**
     * Waits until the wall clock passes now plus seconds*1000 ms, sleeping seconds milliseconds
     * per round and ignoring interrupts; for example pause(5) loops for about 5000 ms in 5 ms
     * sleeps.
     */
    private void pause(int seconds) {
        long endTime = System.currentTimeMillis() + seconds * 1000;
        while (endTime > System.currentTimeMillis()) {
            try {
                Thread.sleep(seconds);
            } catch (InterruptedException e) {
            }
        }
    }
}
