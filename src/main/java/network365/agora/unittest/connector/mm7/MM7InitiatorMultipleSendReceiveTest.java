/*
 * Drives an MM7Initiator connector through a ConnectorTestHarness. setUp registers an account and
 * an inbox queue with the shared harness, then configures the initiator with that same account and
 * queue plus the MMSC settings, and tearDown deletes the account again. Each send/receive round
 * starts the connector and builds a message with createModelAgoraessage. It then attaches six
 * content files read by fillByteArrayFromFile, submits the message to the "mmscon"/"inbox" queue,
 * retrieves a message for "mmscon" and checks its type and transaction ID before stopping the
 * connector. testMultipleMessageSendReceive repeats that round three times with distinct
 * transaction IDs, so every pass starts and stops the connector once.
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

public class MM7InitiatorMultipleSendReceiveTest extends TestCase {

	/**
	 * Passed to setMmscPort in setUp as a boxed Integer.
	 */
	public static final int MM7_SIMULATION_PORT = 4096;
	private MM7Initiator mm7Initiator;
	private ConnectorTestHarness testHarness;

	public MM7InitiatorMultipleSendReceiveTest(String name) {
		super(name);
	}

	public static void main(String[] args) {
		junit.textui.TestRunner.run(new TestSuite(MM7InitiatorMultipleSendReceiveTest.class));
	}

	/**
	 * Runs before every test; the account "mmscon" and queue "inbox" registered here are the same
	 * names given to the initiator below and to submitMessage and retrieveMessage, so a change to
	 * one must be made to all of them.
	 */
	public void setUp() {
		testHarness = ConnectorTestHarness.getInstance();
		testHarness.addAccount("mmscon", "password");
		testHarness.addMessageQueue("mmscon", "inbox");

		mm7Initiator = new MM7Initiator();
		mm7Initiator.setAccountName("mmscon");
		mm7Initiator.setAccountPassword("password");
		mm7Initiator.setAccountQueue("inbox");

		mm7Initiator.setMmscHostURL("http://mmsc.example:8080/mm7");
		mm7Initiator.setMmscUsername("15550000000");
		mm7Initiator.setMmscPassword("<MMSC_PASSWORD>");
		mm7Initiator.setMmscPort(new Integer(MM7_SIMULATION_PORT));
		testHarness.setProtocolConnector(mm7Initiator);
	}

	/**
	 * Deleting the account after each test lets the next setUp add "mmscon" again on the same
	 * harness object that getInstance returns.
	 */
	public void tearDown() {
		testHarness.deleteAccount("mmscon");
		mm7Initiator = null;
	}

	public void testStartStop() {
		testHarness.startConnector();
		pause(1);
		testHarness.stopConnector();
	}

	/**
	 * The loop runs i = 1, 2, 3 and builds the transaction IDs "vas0001-sub", "vas0002-sub" and
	 * "vas0003-sub", and each round starts and stops the connector by itself.
	 */
	public void testMultipleMessageSendReceive() {
		int noOfMessages = 3;

		long startTime = System.currentTimeMillis();
		for (int i = 1; i <= noOfMessages; i++) {
			String MessageTransactionID = "vas000" + i + "-sub";
			completeMMSendAndReceive(MessageTransactionID);
		}
		long endTime = System.currentTimeMillis();
	}

	/**
	 * The connector is started before the message is built and stopped only after the assertions,
	 * so each call is one complete round; the retrieved message must carry message type 1, while
	 * the submitted one is set to 0, and it must echo the caller's transaction ID.
	 */
	public void completeMMSendAndReceive(String MessageTransactionID) {
		testHarness.startConnector();
		Message agoraMM7Message = createModelAgoraessage(MessageTransactionID);

		File file = null;
		byte[] smil = null, pic1 = null, pic2 = null, audio = null, text1 = null, text2 = null;

		// Paths are resolved against the working directory; each array is sized from
		// File.length(), which returns 0 for a missing file, and that gives an empty part.
		file = new File("content/Chill.smil");
		smil = new byte[(int) file.length()];
		fillByteArrayFromFile(file, smil);

		file = new File("content/relax.gif");
		pic1 = new byte[(int) file.length()];
		fillByteArrayFromFile(file, pic1);

		file = new File("content/yellowfl.gif");
		pic2 = new byte[(int) file.length()];
		fillByteArrayFromFile(file, pic2);

		file = new File("content/harp.au");
		audio = new byte[(int) file.length()];
		fillByteArrayFromFile(file, audio);

		file = new File("content/test1.txt");
		text1 = new byte[(int) file.length()];
		fillByteArrayFromFile(file, text1);

		file = new File("content/test2.txt");
		text2 = new byte[(int) file.length()];
		fillByteArrayFromFile(file, text2);

		// Parts go into MULTIPART_CONTENT in index order with the SMIL part first, each pairing a
		// FILE_NAME with its bytes as BINARY_CONTENT; this order differs from the order the files
		// were loaded above.
		PropertySetImpl[] messageContent = new PropertySetImpl[6];

		messageContent[0] = new PropertySetImpl();
		messageContent[0].setString(network365.agora.api.extensions.mm7.MMSProp.FILE_NAME, "Chill.smil");
		messageContent[0].setBytes(network365.agora.api.Prop.BINARY_CONTENT, smil);

		messageContent[1] = new PropertySetImpl();
		messageContent[1].setString(network365.agora.api.extensions.mm7.MMSProp.FILE_NAME, "relax.gif");
		messageContent[1].setBytes(network365.agora.api.Prop.BINARY_CONTENT, pic1);

		messageContent[2] = new PropertySetImpl();
		messageContent[2].setString(network365.agora.api.extensions.mm7.MMSProp.FILE_NAME, "test1.txt");
		messageContent[2].setBytes(network365.agora.api.Prop.BINARY_CONTENT, text1);

		messageContent[3] = new PropertySetImpl();
		messageContent[3].setString(network365.agora.api.extensions.mm7.MMSProp.FILE_NAME, "harp.au");
		messageContent[3].setBytes(network365.agora.api.Prop.BINARY_CONTENT, audio);

		messageContent[4] = new PropertySetImpl();
		messageContent[4].setString(network365.agora.api.extensions.mm7.MMSProp.FILE_NAME, "test2.txt");
		messageContent[4].setBytes(network365.agora.api.Prop.BINARY_CONTENT, text2);

		messageContent[5] = new PropertySetImpl();
		messageContent[5].setString(network365.agora.api.extensions.mm7.MMSProp.FILE_NAME, "yellowfl.gif");
		messageContent[5].setBytes(network365.agora.api.Prop.BINARY_CONTENT, pic2);
		
		agoraMM7Message.setPropertySetArray(network365.agora.api.Prop.MULTIPART_CONTENT, messageContent);
		
		testHarness.submitMessage("mmscon", "inbox", agoraMM7Message);

		Message retrieveMessage = testHarness.retrieveMessage("mmscon");

		try {
			// A missing property raises PropertyNotFoundException, which the catch turns into a
			// test failure carrying the exception text.
			int recmsgtype = retrieveMessage.getInt(MM7Prop.MESSAGE_TYPE);
			assertEquals(1, (retrieveMessage.getInt(MM7Prop.MESSAGE_TYPE)));
			assertEquals(MessageTransactionID, (retrieveMessage.getString(MM7Prop.TRANSACTION_ID)));
		} catch (PropertyNotFoundException e1) {
			fail(e1.toString());
		}
		testHarness.stopConnector();
	}

	/**
	 * Sets each MM7 header to a fixed value except the transaction ID and the delivery date, which
	 * is the current time and is also appended to the subject, so each message gets a different
	 * subject. Recipients come from modelAgoraAddress, and CONTENT_TYPE marks the body as the
	 * multipart set the caller attaches afterwards.
	 */
	private Message createModelAgoraessage(String transactionID) {
		Message agoraMM7Message = MessageFactory.createMessage();
		java.util.Date mmsDeliveryDate = new Date(System.currentTimeMillis());

		agoraMM7Message.setString(MM7Prop.TRANSACTION_ID, transactionID);
		agoraMM7Message.setString(MM7Prop.VASP_ID, "TNN");
		agoraMM7Message.setString(MM7Prop.VAS_ID, "News");
		agoraMM7Message.setInt(MM7Prop.MESSAGE_TYPE, 0);
		agoraMM7Message.setString(MM7Prop.SERVICE_CODE, "gold-sp33-im42");
		agoraMM7Message.setString(MM7Prop.LINKED_ID, "mms00016666");
		agoraMM7Message.setInt(MM7Prop.MESSAGE_CLASS, 1);
		agoraMM7Message.setInt(MM7Prop.REPLY_CHARGING_SIZE, 1);
		agoraMM7Message.setString(network365.agora.api.Prop.SUBJECT, "MDP Test MM7-News for :" + mmsDeliveryDate);
		agoraMM7Message.setBoolean(MM7Prop.READ_REPLY, true);
		agoraMM7Message.setBoolean(MM7Prop.DISTRIBUTION_INDICATOR, true);
		agoraMM7Message.setInt(MM7Prop.CHARGED_PARTY, 0);
		agoraMM7Message.setInt(network365.agora.api.Prop.PRIORITY, 0);
		agoraMM7Message.setDate(network365.agora.api.Prop.DELIVERY_DATE, mmsDeliveryDate);

		ArrayList mmsAddressList = modelAgoraAddress();
		agoraMM7Message.setToList(mmsAddressList);
		agoraMM7Message.setString(network365.agora.api.Prop.CONTENT_TYPE, "application/x-network365-agora-multipart");

		return agoraMM7Message;
	}

	/**
	 * Builds a one-entry recipient list: the loop bound noOfAdddress - 1 is 0, so the loop runs
	 * once and adds messageAddress[0].toAddress().
	 */
	private ArrayList modelAgoraAddress() {
		int noOfAdddress = 1;
		MMSAddress[] messageAddress = new MMSAddress[noOfAdddress];
		messageAddress[0] = new MMSAddress(0, 0, "94700000000");
		ArrayList mmsAddressList = new ArrayList();
		for (int i = 0; i <= noOfAdddress - 1; i++) {
			mmsAddressList.add(messageAddress[i].toAddress());
		}
		return mmsAddressList;
	}

	/**
	 * Reads from the start of the file into content until offset reaches content.length or read
	 * returns -1 at end of stream; for a 10-byte array with reads returning 6 and then 4, offset
	 * goes to 6 and then 10 and the loop ends. A missing file or read error prints a stack trace
	 * and leaves the unfilled bytes at zero.
	 */
	private void fillByteArrayFromFile(File file, byte[] content) {

		int offset = 0;
		int numRead = 0;
		try (FileInputStream is = new FileInputStream(file)) {

			// Read in the bytes
			while (offset < content.length && (numRead = is.read(content, offset, content.length - offset)) >= 0) {
				offset += numRead;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Waits until the wall clock passes now plus seconds * 1000 ms, checking again after each
	 * short sleep; interrupts are swallowed, so the wait always lasts until the deadline.
	 */
	private void pause(int seconds) {
		long endTime = System.currentTimeMillis() + (seconds * 1000);
		while (endTime > System.currentTimeMillis()) {
			try {
				Thread.sleep(seconds);
			} catch (InterruptedException ignored) {
			}
		}
	}
}
