/*
 * Builds MM7 messages with a fixed set of header properties and one recipient, adds text, picture,
 * audio, video, SMIL or mixed media parts read from files under content/, and passes them through
 * a shared connector test harness configured with an MM7Initiator. setUp registers an account and
 * inbox queue on the harness and wires the initiator to them before every test, and tearDown
 * deletes that account afterwards. Each test starts the connector, submits and retrieves a message
 * through the harness, then stops the connector. Only testMessageCreation checks values; the send
 * tests pass as long as no exception escapes. The private helpers supply the message, the address
 * list, the file bytes and a timed wait.
 */
package network365.agora.unittest.connector.mm7;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.extensions.mm7.MM7Prop;
import network365.agora.api.extensions.mm7.MMSAddress;
import network365.agora.api.extensions.mm7.MMSProp;
import network365.agora.connector.mmsc.mm7.MM7Initiator;
import network365.agora.props.PropertySetImpl;
import network365.agora.unittest.framework.connector.ConnectorTestHarness;

/**
 * A sample set of tests for an MM7 Protocol Connector.
 */
public class MM7InitiatorSenderTest extends TestCase {

    /**
     * Passed to the initiator as its MMSC port in setUp, alongside the separate host URL.
     */
    public static final int MM7_SIMULATION_PORT = 4096;

    /**
     * Rebuilt in every setUp and cleared in tearDown, so no connector configuration carries over
     * between tests.
     */
    private MM7Initiator mm7Initiator;
    /**
     * Obtained from getInstance in setUp rather than constructed, so every test works against the
     * same harness object and relies on tearDown to remove the account it added.
     */
    private ConnectorTestHarness testHarness;

    /**
     * Constructor
     * @param testName the test name
     */
    public MM7InitiatorSenderTest(String testName) {
        super(testName);
    }

    /**
     * Main method for running this test.
     * @param args the arguments
     */
    public static void main(String args[]) {
        // The suite holds every public test method of this class, and JUnit runs each one with its
        // own setUp and tearDown.
        TestRunner.run(new TestSuite(MM7InitiatorSenderTest.class));
    }

    public void setUp() {

        // The account and queue are registered first, and the initiator below is given the same
        // account name, password and queue name.
        testHarness = ConnectorTestHarness.getInstance();

        testHarness.addAccount("mmscon", "password");
        testHarness.addMessageQueue("mmscon", "inbox");

        mm7Initiator = new MM7Initiator();

        mm7Initiator.setAccountName("mmscon");
        mm7Initiator.setAccountPassword("password");
        mm7Initiator.setAccountQueue("inbox");
        mm7Initiator.setMmscHostURL("http://mmsc.example:8080/mm7");
        mm7Initiator.setMmscUsername("15550100000");
        mm7Initiator.setMmscPassword("MMSC_PASSWORD");
        mm7Initiator.setMmscPort(new Integer(MM7_SIMULATION_PORT));

        // The harness receives the initiator only after every setter above has run.
        testHarness.setProtocolConnector(mm7Initiator);
    }

    public void tearDown() {

        // Removes the account that setUp added to the shared harness.
        testHarness.deleteAccount("mmscon");
        mm7Initiator = null;
    }

    public void testStartStop() {

        testHarness.startConnector();
        // pause(1) computes an end time one second ahead, so the connector runs for about that
        // long between start and stop.
        pause(1);
        testHarness.stopConnector();
    }

    public void testMessageCreation() {

        // The connector is started even though this test only reads back properties set on the
        // local message.
        testHarness.startConnector();
        
        Message agoraMM7Message = createModelAgoraessage();
        
        try {
            // Each expected value matches what createModelAgoraessage sets, so these lines check
            // that Message returns the strings, ints and booleans it was given. Subject and
            // delivery date are not checked because both depend on the current time.
            assertEquals("vas0001-sub", agoraMM7Message.getString(MM7Prop.TRANSACTION_ID));
            assertEquals("TNN",         agoraMM7Message.getString(MM7Prop.VASP_ID));
            assertEquals("News",        agoraMM7Message.getString(MM7Prop.VAS_ID));
            assertEquals(0,             agoraMM7Message.getInt(MM7Prop.MESSAGE_TYPE));
            assertEquals("gold-sp33-im42", agoraMM7Message.getString(MM7Prop.SERVICE_CODE));
            assertEquals("mms00016666",    agoraMM7Message.getString(MM7Prop.LINKED_ID));
            
            assertEquals(1,             agoraMM7Message.getInt(MM7Prop.MESSAGE_CLASS));
            assertEquals(1,             agoraMM7Message.getInt(MM7Prop.REPLY_CHARGING_SIZE));
            assertEquals(true,          agoraMM7Message.getBoolean(MM7Prop.READ_REPLY));
            assertEquals(true,          agoraMM7Message.getBoolean(MM7Prop.DISTRIBUTION_INDICATOR));
            assertEquals(0,             agoraMM7Message.getInt(MM7Prop.CHARGED_PARTY));
            assertEquals(0,             agoraMM7Message.getInt(Prop.PRIORITY));
            
            assertEquals("application/x-network365-agora-multipart", agoraMM7Message.getString(Prop.CONTENT_TYPE));    
            
        } catch (PropertyNotFoundException e) {
            // A getter that cannot find its property throws PropertyNotFoundException, which is
            // turned here into a test failure carrying the exception text.
            fail(e.toString());
        }
        
        testHarness.stopConnector();
    }

    
    public void testMessageSimpleTextSend() {

        testHarness.startConnector();

        Message message = createModelAgoraessage();

        //Message attachment text file
        File file          = new File("content/test1.txt");
        // File.length is cast to int to size the buffer exactly. A missing file reports length 0,
        // giving an empty array, and the open in fillByteArrayFromFile then fails and prints a
        // trace.
        byte[] content1    = new byte[(int)file.length()];
        fillByteArrayFromFile(file, content1);

        //Text content
        PropertySetImpl[] messageContent = new PropertySetImpl[1];
        // The only part carries inline text together with its character set.
        messageContent[0] = new PropertySetImpl();
        messageContent[0].setString(Prop.TEXT_CONTENT, "Relax --> Unit test Passes");
        messageContent[0].setString(Prop.CHARACTER_SET, "iso-8859-1");

        //Add the content to the Message
        message.setPropertySetArray(Prop.MULTIPART_CONTENT, messageContent);

        long timeStart = System.currentTimeMillis();
        // The message goes to the inbox queue of the account created in setUp and is then
        // retrieved for that same account, both before the connector is stopped.
        testHarness.submitMessage("mmscon", "inbox", message);
        testHarness.retrieveMessage("mmscon");
        long timeEnd = System.currentTimeMillis();

        testHarness.stopConnector();

    }

    public void testMessageSimplePictureSend() {

        testHarness.startConnector();

        Message message = createModelAgoraessage();

        //Message attachment picture file
        File file          = new File("content/relax.gif");
        byte[] content1    = new byte[(int)file.length()];
        fillByteArrayFromFile(file, content1);

        //Picture attachment and text content
        PropertySetImpl[] messageContent = new PropertySetImpl[2];
        // The file part is identified by FILE_NAME plus raw BINARY_CONTENT, while the second part
        // carries inline text. The audio, video and SMIL tests use the same two-part layout.
        messageContent[0] = new PropertySetImpl();
        messageContent[0].setString(MMSProp.FILE_NAME, "relax.gif");
        messageContent[0].setBytes(Prop.BINARY_CONTENT, content1);

        messageContent[1] = new PropertySetImpl();
        messageContent[1].setString(Prop.TEXT_CONTENT, "Relax --> Unit test Passes");
        messageContent[1].setString(Prop.CHARACTER_SET, "iso-8859-1");

        //Add the content to the Message
        message.setPropertySetArray(Prop.MULTIPART_CONTENT, messageContent);

        long timeStart = System.currentTimeMillis();
        testHarness.submitMessage("mmscon", "inbox", message);
        testHarness.retrieveMessage("mmscon");
        long timeEnd = System.currentTimeMillis();

        testHarness.stopConnector();

    }

    public void testMessageSimpleAudioSend() {

        testHarness.startConnector();

        Message message = createModelAgoraessage();

        //Message attachment .au file
        File file          = new File("content/harp.au");
        byte[] content1    = new byte[(int)file.length()];
        fillByteArrayFromFile(file, content1);

        //Audio attachment and text content
        PropertySetImpl[] messageContent = new PropertySetImpl[2];
        messageContent[0] = new PropertySetImpl();
        messageContent[0].setString(MMSProp.FILE_NAME, "harp.au");
        messageContent[0].setBytes(Prop.BINARY_CONTENT, content1);

        messageContent[1] = new PropertySetImpl();
        messageContent[1].setString(Prop.TEXT_CONTENT, "Relax --> Unit test Passes");
        messageContent[1].setString(Prop.CHARACTER_SET, "iso-8859-1");

        //Add the content to the Message
        message.setPropertySetArray(Prop.MULTIPART_CONTENT, messageContent);

        long timeStart = System.currentTimeMillis();
        testHarness.submitMessage("mmscon", "inbox", message);
        testHarness.retrieveMessage("mmscon");
        long timeEnd = System.currentTimeMillis();

        testHarness.stopConnector();
    }

    public void testMessageSimpleVideoSend() {

        testHarness.startConnector();

        Message message = createModelAgoraessage();

        //Message attachment .3gp file
        File file          = new File("content/test1.3gp");
        byte[] content1    = new byte[(int)file.length()];
        fillByteArrayFromFile(file, content1);

        //Video attachment and text content
        PropertySetImpl[] messageContent = new PropertySetImpl[2];
        messageContent[0] = new PropertySetImpl();
        messageContent[0].setString(MMSProp.FILE_NAME, "test1.3gp");
        messageContent[0].setBytes(Prop.BINARY_CONTENT, content1);

        messageContent[1] = new PropertySetImpl();
        messageContent[1].setString(Prop.TEXT_CONTENT, "Relax --> Unit test Passes");
        messageContent[1].setString(Prop.CHARACTER_SET, "iso-8859-1");

        //Add the content to the Message
        message.setPropertySetArray(Prop.MULTIPART_CONTENT, messageContent);

        long timeStart = System.currentTimeMillis();
        testHarness.submitMessage("mmscon", "inbox", message);
        testHarness.retrieveMessage("mmscon");
        long timeEnd = System.currentTimeMillis();

        testHarness.stopConnector();
    }

    public void testMessageSimpleSmilSend() {

        testHarness.startConnector();

        Message message = createModelAgoraessage();

        //Message attachment .smil file
        File file          = new File("content/Chill.smil");
        byte[] content1    = new byte[(int)file.length()];
        fillByteArrayFromFile(file, content1);

        //Smil attachment and text content
        PropertySetImpl[] messageContent = new PropertySetImpl[2];
        messageContent[0] = new PropertySetImpl();
        messageContent[0].setString(MMSProp.FILE_NAME, "Chill.smil");
        messageContent[0].setBytes(Prop.BINARY_CONTENT, content1);

        messageContent[1] = new PropertySetImpl();
        messageContent[1].setString(Prop.TEXT_CONTENT, "Relax --> Unit test Passes");
        messageContent[1].setString(Prop.CHARACTER_SET, "iso-8859-1");

        //Add the content to the Message
        message.setPropertySetArray(Prop.MULTIPART_CONTENT, messageContent);

        long timeStart = System.currentTimeMillis();
        testHarness.submitMessage("mmscon", "inbox", message);
        testHarness.retrieveMessage("mmscon");
        long timeEnd = System.currentTimeMillis();

        testHarness.stopConnector();
    }

    public void testMessageCompleteMMSend() {

        testHarness.startConnector();

        Message message = createModelAgoraessage();

        //Message attachment Smil file
        File file          = new File("content/Chill.smil");
        // Six files are read, each into its own buffer sized by its length. The order of these
        // reads differs from the order of the parts built below.
        byte[] content1    = new byte[(int)file.length()];
        fillByteArrayFromFile(file, content1);

        file          = new File("content/relax.gif");
        byte[] content2    = new byte[(int)file.length()];
        fillByteArrayFromFile(file, content2);

        file          = new File("content/yellowfl.gif");
        byte[] content3    = new byte[(int)file.length()];
        fillByteArrayFromFile(file, content3);

        file          = new File("content/harp.au");
        byte[] content4    = new byte[(int)file.length()];
        fillByteArrayFromFile(file, content4);

        file          = new File("content/test1.txt");
        byte[] content5    = new byte[(int)file.length()];
        fillByteArrayFromFile(file, content5);

        file            = new File("content/test2.txt");
        byte[] content6 = new byte[(int)file.length()];
        fillByteArrayFromFile(file, content6);

        //Media content
        PropertySetImpl[] messageContent = new PropertySetImpl[6];

        // Part order is SMIL, relax.gif, test1.txt, harp.au, test2.txt, yellowfl.gif. content5 and
        // content6 go to indexes 2 and 4, and content3 goes to index 5.
        messageContent[0] = new PropertySetImpl();
        messageContent[0].setString(MMSProp.FILE_NAME, "Chill.smil");
        messageContent[0].setBytes(Prop.BINARY_CONTENT, content1);

        messageContent[1] = new PropertySetImpl();
        messageContent[1].setString(MMSProp.FILE_NAME, "relax.gif");
        messageContent[1].setBytes(Prop.BINARY_CONTENT, content2);

        // Unlike the simpler tests, the text files are sent as named binary parts rather than
        // through TEXT_CONTENT and CHARACTER_SET.
        messageContent[2] = new PropertySetImpl();
        messageContent[2].setString(MMSProp.FILE_NAME, "test1.txt");
        messageContent[2].setBytes(Prop.BINARY_CONTENT, content5);

        messageContent[3] = new PropertySetImpl();
        messageContent[3].setString(MMSProp.FILE_NAME, "harp.au");
        messageContent[3].setBytes(Prop.BINARY_CONTENT, content4);

        messageContent[4] = new PropertySetImpl();
        messageContent[4].setString(MMSProp.FILE_NAME, "test2.txt");
        messageContent[4].setBytes(Prop.BINARY_CONTENT, content6);

        messageContent[5] = new PropertySetImpl();
        messageContent[5].setString(MMSProp.FILE_NAME, "yellowfl.gif");
        messageContent[5].setBytes(Prop.BINARY_CONTENT, content3);
        // Only this last part sets DRM_CONTENT, so the message mixes parts with and without it.
        messageContent[5].setString(MM7Prop.DRM_CONTENT, "Drm Content");

        //Add the content to the Message
        message.setPropertySetArray(Prop.MULTIPART_CONTENT, messageContent);

        testHarness.submitMessage("mmscon", "inbox", message);
        testHarness.retrieveMessage("mmscon");

        testHarness.stopConnector();
    }

    private void pause(int seconds) {
        // seconds*1000 converts to milliseconds before adding to the clock, so pause(1) targets an
        // end time 1000 ms after the call.
        long endTime = System.currentTimeMillis() + (seconds*1000);
        // The loop checks the clock again after each sleep or caught InterruptedException. It
        // returns only once the end time has passed, however short each sleep is.
        while (endTime > System.currentTimeMillis()) {
            try {
                Thread.sleep(seconds);
            } catch (InterruptedException e) {
            }
        }
    }

    private Message createModelAgoraessage(){

        // A fresh message is created on each call, so tests never share header state.
        Message agoraMM7Message = MessageFactory.createMessage();

        // Headers message
        Date mmsDeliveryDate;

        // One timestamp feeds both the subject text and DELIVERY_DATE, so the two agree.
        mmsDeliveryDate       = new Date(System.currentTimeMillis());

        agoraMM7Message.setString(MM7Prop.TRANSACTION_ID, "vas0001-sub");
        agoraMM7Message.setString(MM7Prop.VASP_ID, "TNN");
        agoraMM7Message.setString(MM7Prop.VAS_ID, "News");
        agoraMM7Message.setInt(MM7Prop.MESSAGE_TYPE, 0);
        agoraMM7Message.setString(MM7Prop.SERVICE_CODE, "gold-sp33-im42");
        agoraMM7Message.setString(MM7Prop.LINKED_ID, "mms00016666");
        agoraMM7Message.setInt(MM7Prop.MESSAGE_CLASS, 1);
        agoraMM7Message.setInt(MM7Prop.REPLY_CHARGING_SIZE, 1);
        // The subject embeds the Date's toString form, so its text changes from run to run.
        agoraMM7Message.setString(Prop.SUBJECT, "MDP Test MM7-News for :" + mmsDeliveryDate);
        agoraMM7Message.setBoolean(MM7Prop.READ_REPLY, true);
        agoraMM7Message.setBoolean(MM7Prop.DISTRIBUTION_INDICATOR, true);
        agoraMM7Message.setInt(MM7Prop.CHARGED_PARTY, 0);
        agoraMM7Message.setInt(Prop.PRIORITY, 0);
        agoraMM7Message.setDate(Prop.DELIVERY_DATE, mmsDeliveryDate);

        // The recipient list built by modelAgoraAddress becomes the To list.
        ArrayList mmsAddressList = modelAgoraAddress();
        agoraMM7Message.setToList(mmsAddressList);

        // Marks the body as multipart. The tests set the MULTIPART_CONTENT property set array
        // later, after this method returns.
        agoraMM7Message.setString(Prop.CONTENT_TYPE, "application/x-network365-agora-multipart");

        return agoraMM7Message;
    }

    private ArrayList modelAgoraAddress(){

        // With a count of 1, the array holds one address and the loop below runs for i = 0 only.
        int noOfAdddress = 1;

        //Set message address
        MMSAddress[] adds = new MMSAddress[noOfAdddress];
        adds[0]           = new MMSAddress(0, 0, "15550100001");

        ArrayList addList = new ArrayList();

        // The bound i <= noOfAdddress-1 is the same as i < noOfAdddress. Each MMSAddress is
        // converted with toAddress before it is added to the list.
        for (int i=0; i<=noOfAdddress-1; i++){
            addList.add(adds[i].toAddress());
        }
        return addList;
    }

    private void fillByteArrayFromFile(File file, byte[] content) {
        // try-with-resources closes the stream both on normal exit and when an exception is
        // thrown.
        try (FileInputStream is = new FileInputStream(file)) {
            int numRead        = 0;
            int offset         = 0;

            // read may return fewer bytes than requested, so the offset advances by each count
            // until the buffer is full or read returns -1 at end of stream. For a 5000-byte file
            // read in chunks of 4096 then 904, offset goes 0, 4096, 5000 and the loop stops.
            while (offset < content.length && (numRead=is.read(content, offset, content.length-offset)) >= 0)
                offset += numRead;

        } catch (FileNotFoundException e) {
            // Errors are printed rather than thrown, so the caller continues with whatever bytes
            // were read and zeros in the rest of the buffer.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
