package network365.agora.unittest.connector.fileconnector;

import java.io.File;
import java.util.LinkedList;
import java.util.Vector;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.connector.fileconnector.FileConnector;
import network365.agora.unittest.framework.connector.ConnectorTestHarness;
import network365.agora.unittest.framework.message.EmptyMessage;
import network365.agora.unittest.framework.message.SimpleTextMessage;
import network365.agora.unittest.framework.message.SmsAddressFactory;
import network365.agora.unittest.framework.message.TestMessage;

import org.apache.log4j.Category;

public class FileConnectorTest extends TestCase {
   private static final Category log = Category.getInstance(FileConnectorTest.class);	

   private FileConnector          fileConnector;
   private ConnectorTestHarness   testHarness;
   private SmsAddressFactory      smsAddressFactory;
   private FileConnectorSimulation simulator;
      
   public FileConnectorTest(String name) {
      super(name);
   }
 
   /**
    * Runs every public method whose name starts with "test".
    */
   public static void main(String[] args) {
      TestRunner.run(new TestSuite(FileConnectorTest.class));
   }
   
   public void setUp() {
      this.testHarness = ConnectorTestHarness.getInstance();

      this.testHarness.addAccount      ("smscon", "password");
      this.testHarness.addMessageQueue("smscon",  "inbox");
      
      this.fileConnector = new FileConnector();
      this.fileConnector.setAccountName("smscon");
      this.fileConnector.setAccountPassword("password");
      this.fileConnector.setQueueName("inbox");
      this.fileConnector.setInboundDirName("in");
      this.fileConnector.setOutboundDirName("out");
      this.testHarness.setProtocolConnector(fileConnector);
      smsAddressFactory = new SmsAddressFactory();
      
      // The simulator writes into "in", where the connector reads, and reads from "out", where the
      // connector writes.
      simulator = new FileConnectorSimulation();
      simulator.initialize ("out", "in", null); //in and out directory names are swapped for the simulator, which sits on the other side of the connector
      
   }
   
   /**
    * Deletes the account and both directories so that every test starts with empty directories and
    * a fresh queue.
    */
   public void tearDown() {
      testHarness.deleteAccount("smscon");

      //delete the files in the 'out' and 'in' directories and the directories themselves
      boolean inDelete  = cascadeDeleteDir(new File(this.fileConnector.getOutboundAbsoluteDirName()));
      boolean outDelete = cascadeDeleteDir(new File(this.fileConnector.getInboundAbsoluteDirName()));

      // A failed delete only logs a warning; later tests such as testRespondBadMessage may then
      // fail on leftover files.
      if (!(inDelete && outDelete)) {
         log.warn("tearDown() failed to delete directories. Tests may fail.");
      }
      fileConnector = null;
   }
   
   /**
    * 
    * Utility method.
    * 
    * Deletes the directory specified and any files
    * in the directory.
    * 
    * @param dirFile Directory to delete
    * 
    * @return boolean true if the directory was deleted or is not a directory
    */
   private boolean cascadeDeleteDir(File dirFile) {
      if(dirFile != null) {
         if (dirFile.isDirectory()) {
            File[] files = dirFile.listFiles();
            for (int i = 0; i < files.length; i++) {
               files[i].delete();
            }
            return dirFile.delete();
         }
      }
      return true;
   }   
   
   /**
    * prove that the file connector can be started and stopped
    */
   public void testStartStop() {
      log.info(this.getClass().getName() + ".testStartStop()");
      
      testHarness.startConnector();

      //the connector should start - prove this by stopping it.
      pause(1);
      testHarness.stopConnector();
      
   }

   /**
    * Waits until the wall clock passes the end time, so the total wait is about `seconds` seconds
    * even though each sleep lasts only `seconds` milliseconds. For example, pause(5) ends about
    * 5000 ms after the call, sleeping 5 ms per turn. An interrupt is swallowed and the loop keeps
    * waiting.
    */
   private void pause(int seconds) {
      long endTime = System.currentTimeMillis()+seconds*1000;
      while(endTime>System.currentTimeMillis())
      {
         try {
            Thread.sleep(seconds);
         } catch (InterruptedException e) {
         }
      }
   }
   
   
   /**
    * 
    * Prove that a simple message submitted to the connector is
    * processed and the correct meassge is written to file.
    * 
    * We prove this by using the 'simulator' which should have found
    * the message.
    * 
    */
   public void testInitiateSimpleMessage() {
      log.info(this.getClass().getName() + ".testInitiateSimpleMessage()");
      
      testHarness.startConnector();
      
      smsAddressFactory.reset();
      TestMessage testMessage = new SimpleTextMessage (smsAddressFactory, 45);
      testHarness.submitMessage("smscon", "inbox", testMessage.asMessage());
      
      // Gives the connector time to write the file before the simulator checks the out directory.
      pause(5);
      
      Vector testMessages = new Vector();
      testMessages.add(testMessage);
      simulator.expect(testMessages);
      
      testHarness.stopConnector();
   }
   
   /*
    * A message written for other addresses, with the same text, is not taken
    * for the one expected.
    */
   public void testInitiateMessageForOtherAddresses() {
      log.info(this.getClass().getName() + ".testInitiateMessageForOtherAddresses()");

      testHarness.startConnector();

      smsAddressFactory.reset();
      TestMessage sentMessage = new SimpleTextMessage (smsAddressFactory, 45);
      TestMessage expectedMessage = new SimpleTextMessage (smsAddressFactory, 45);
      testHarness.submitMessage("smscon", "inbox", sentMessage.asMessage());

      pause(5);

      Vector testMessages = new Vector();
      testMessages.add(expectedMessage);
      boolean matched = false;
      try {
         simulator.expect(testMessages);
         matched = true;
      }
      catch (AssertionFailedError expected) {
      }
      testHarness.stopConnector();
      if (matched) fail("A message for other addresses matched the expected message");
   }

   /*
    * Prove that a Bad message submitted to the connector is
    * processed and no message is written to file.
    * 
    * We prove this by using the 'simulator' which should find
    * no messages.
    */
   public void testInitiateBadMessage() {
      log.info(this.getClass().getName() + ".testInitiateBadMessage()");
 
      
      testHarness.startConnector();
      
      smsAddressFactory.reset();
      TestMessage testMessage = new EmptyMessage ();
      testHarness.submitMessage("smscon", "inbox", testMessage.asMessage());
      
      pause(1);
      
      Vector testMessages = new Vector();
      // An empty expectation means the simulator should find no file, because an empty message
      // must produce no output.
      simulator.expect(testMessages);
      
      testHarness.stopConnector();
   }   
   
   
   /**
    * Prove that simple message formats can be successfully processed multiple 
    * times
    * 
    * We prove this by using the 'simulator' which should have found
    * the messages.
    * 
    */
   public void testInitiateMultipleMessages() {
      log.info(this.getClass().getName() + ".testInitiateMultipleMessages()");
      
      final int NO_OF_MSGS = 50;
      
      testHarness.startConnector();
      
      smsAddressFactory.reset();
      Vector testMessages = new Vector();
      for (int i=0; i<NO_OF_MSGS; i++) {
         TestMessage testMessage = new SimpleTextMessage (smsAddressFactory, 45);
         testHarness.submitMessage("smscon", "inbox", testMessage.asMessage());
         testMessages.add(testMessage);         
      }
      
      // Longer wait, so that all 50 submitted messages can reach the out directory before the
      // check.
      pause(20);
      
      simulator.expect(testMessages);
      
      testHarness.stopConnector();
   }   
   
   /**
    * 
    * Prove that a simple message with charset UTF-16BE can be
    * processed by the connector and the correct
    * message is written to file.
    * 
    * We prove this by using the 'simulator' which should have found
    * the message.
    * 
    */
   public void testInitiateMessageWithCharsetUTF16BE() {
      log.info(this.getClass().getName() + ".testInitiateMessageWithCharsetUTF16BE()");
      
      String charSet = "UTF-16BE";
      // The simulator's reader charset must match the connector's writer charset, or the text it
      // reads back will not match the message that was sent.
      this.simulator.setReaderCharset(charSet);   //set to be the opposite as the connector's 
      this.fileConnector.setWriterCharset(charSet); //set to be the opposite as the simulator's
      this.fileConnector.setReaderCharset(charSet); //set to be the opposite as the simulator's
      // Registers the connector again after its charsets have changed and before it is started.
      this.testHarness.setProtocolConnector(this.fileConnector);
      
      
      testHarness.startConnector();
      
      smsAddressFactory.reset();
      TestMessage testMessage = new SimpleTextMessage (smsAddressFactory, 160);
      testHarness.submitMessage("smscon", "inbox", testMessage.asMessage());
      
      pause(5);
      
      Vector testMessages = new Vector();
      testMessages.add(testMessage);
      simulator.expect(testMessages);
      
      testHarness.stopConnector();
   }
   
   /**
    * 
    * Prove that a simple message with charset iso-2022-jp can be
    * processed by the connector and the correct
    * message is written to file.
    * 
    * We prove this by using the 'simulator' which should have found
    * the message.
    * 
    */
   public void testInitiateMessageWithCharsetISO2022JP() {
      log.info(this.getClass().getName() + ".testInitiateMessageWithCharsetISO2022JP()");
      
      String charSet = "iso-2022-jp";
      // Same pairing as the UTF-16BE test: the simulator reads in the charset the connector
      // writes.
      this.simulator.setReaderCharset(charSet);
      this.fileConnector.setWriterCharset(charSet);
      this.fileConnector.setReaderCharset(charSet);
      this.testHarness.setProtocolConnector(this.fileConnector);
      
      
      testHarness.startConnector();
      
      smsAddressFactory.reset();
      TestMessage testMessage = new SimpleTextMessage (smsAddressFactory, 160);
      testHarness.submitMessage("smscon", "inbox", testMessage.asMessage());
      
      pause(5);
      
      Vector testMessages = new Vector();
      testMessages.add(testMessage);
      simulator.expect(testMessages);
      
      testHarness.stopConnector();
   }   
   
   /**
    * 
    * Prove that a simple message can be read from file and placed onto the
    * agora queue.
    * 
    * The simulator creates a message then puts it into a temporary file,
    * and calls atomic move (.rename) to get the file moved into the directory
    * 
    * The connector should process the file, delete it and put the message on
    * the queue.
    * 
    */
   public void testRespondSimpleMessage() {
      log.info(this.getClass().getName() + ".testResponderSimpleMessage()");
      
      testHarness.startConnector();
      
      smsAddressFactory.reset();
      LinkedList toList = new LinkedList();
      LinkedList fromList = new LinkedList();
      TestMessage testMessage = new SimpleTextMessage (smsAddressFactory, 160);
      try {
         testMessage.asMessage().getToList(toList);
         testMessage.asMessage().getFromList(fromList);
         String body = testMessage.asMessage().getString(Prop.TEXT_CONTENT);
         simulator.writeMessage((Address)fromList.getFirst(), (Address)toList.getFirst(), body, false);
      } catch (Exception e) {
         fail("Unexpected exception writing message to file system: " + e.toString());
      }
      
      // Gives the connector time to pick up the renamed file and queue the message before it is
      // retrieved.
      pause(10);
      
      Message received = testHarness.retrieveMessage("smscon");
      testMessage.compareTo(received);
      
      testHarness.stopConnector();
   }
   
   /**
    * 
    * Prove that a 'bad' message is not read from file or placed onto the
    * agora queue.
    * 
    * The simulator creates a message then puts it into a temporary file,
    * and then 'dies'.
    * As the message has failed to be committed by the simulator (i.e. the final 
    * .rename() call) ...the connector should not process the file so
    * the 'in' directory should still have a file in it.
    * Nothing should have been put on the queue
    */
   public void testRespondBadMessage() {
      log.info(this.getClass().getName() + ".testResponderSimpleMessage()");
      
      // Resolved against the working directory, so this must be the same place the connector reads
      // from through its inbound name "in".
      File inDirFile = new File("in");
      
      testHarness.startConnector();
      
      smsAddressFactory.reset();
      LinkedList toList = new LinkedList();
      LinkedList fromList = new LinkedList();
      TestMessage testMessage = new SimpleTextMessage (smsAddressFactory, 160);
      
      // Passes only if the previous test's tearDown emptied and removed the directory and the
      // connector has recreated it. If "in" does not exist, listFiles() returns null and this line
      // throws instead of failing the assertion.
      try {
      assertTrue("'in' directory not empty at the beginning", (inDirFile.listFiles().length == 0));
      
      try {
         testMessage.asMessage().getToList(toList);
         testMessage.asMessage().getFromList(fromList);
         String body = testMessage.asMessage().getString(Prop.TEXT_CONTENT);
         //Fail immediately after the writing of the temporary file
         simulator.writeMessage((Address)fromList.getFirst(), (Address)toList.getFirst(), body, true);
      } catch (Exception e) {
         fail("Unexpected exception writing message to file system: " + e.toString());
      }
      
      pause(10);
      
      //make sure the 'in' directory has a file (temporary) in it.
      assertTrue("'in' directory should still have the temporary file", (inDirFile.listFiles().length > 0));
      } finally {
         testHarness.stopConnector();
      }
   }   
   
   /**
    * 
    * Prove that multiple messages can be read from file and placed onto the
    * agora queue.
    * 
    * The simulator creates a message then puts it into a temporary file,
    * and calls atomic move (.rename) to get the file moved into the directory
    * 
    * The connector should process the files and put the messages on
    * the queue.
    * 
    */
   public void AtestRespondMultipleMessages() {
      final int NO_OF_MSGS = 50;
      
      
      log.info(this.getClass().getName() + ".testRespondMultipleMessages()");
      
      testHarness.startConnector();
      
      smsAddressFactory.reset();
      TestMessage[] testMessages = new TestMessage[NO_OF_MSGS];
      for (int i=0;i<NO_OF_MSGS;i++) {
         LinkedList toList = new LinkedList();
         LinkedList fromList = new LinkedList();
         // Each message gets a different second argument, from 25 up to 74 for 50 messages.
         TestMessage testMessage = new SimpleTextMessage (smsAddressFactory, (25+i));
         testMessages[i] = testMessage;
         try {
            testMessage.asMessage().getToList(toList);
            testMessage.asMessage().getFromList(fromList);
            String body = testMessage.asMessage().getString(Prop.TEXT_CONTENT);
            // Uses the last address of each list, where the other respond tests use the first.
            simulator.writeMessage((Address)fromList.getLast(), (Address)toList.getLast(), body, false);
         } catch (Exception e) {
            fail("Unexpected exception writing message to file system: " + e.toString());
         }
      }
      pause(20);
      
      Message[] received = testHarness.getAllMessages("smscon");
      assertEquals("Did not receive the expected no. of messages", NO_OF_MSGS, received.length);
      // Assumes the harness returns messages in the same order the simulator wrote the files.
      for (int i=0;i<NO_OF_MSGS;i++) {
         testMessages[i].compareTo(received[i]);
      }
      
      testHarness.stopConnector();
   }   
   
   /**
    * 
    * Prove that a simple response message with charset UTF-16BE can be processed 
    * by the connector and the correct message is read from file.
    * 
    * The simulator creates a message then puts it into a temporary file,
    * and calls atomic move (.rename) to get the file moved into the directory
    * 
    * The connector should process the file and put the message on
    * the queue.
    * 
    */
   public void testRespondMessageWithCharsetUTF16BE() {
      log.info(this.getClass().getName() + ".testRespondMessageWithCharsetUTF16BE()");
      
      String charSet = "UTF-16BE";     
      // The simulator's writer charset must match the connector's reader charset, so the file
      // decodes back to the original body.
      this.simulator.setWriterCharset(charSet);   // set to be the opposite as the connector's
      this.fileConnector.setWriterCharset(charSet); // set to be the opposite as the simulator's
      this.fileConnector.setReaderCharset(charSet); // set to be the opposite as the simulator's
      this.testHarness.setProtocolConnector(this.fileConnector);
      
      
      testHarness.startConnector();
      
      smsAddressFactory.reset();
      LinkedList toList = new LinkedList();
      LinkedList fromList = new LinkedList();
      TestMessage testMessage = new SimpleTextMessage (smsAddressFactory, 160);
      try {
         testMessage.asMessage().getToList(toList);
         testMessage.asMessage().getFromList(fromList);
         String body = testMessage.asMessage().getString(Prop.TEXT_CONTENT);
         simulator.writeMessage((Address)fromList.getFirst(), (Address)toList.getFirst(), body, false);
      } catch (Exception e) {
         fail("Unexpected exception writing message to file system: " + e.toString());
      }
      
      // After this wait, exactly one message is expected on the queue.
      pause(10);

      Message[] received = testHarness.getAllMessages("smscon");
      assertEquals("Received number of messages is not the expected value ", 1, received.length);
      testMessage.compareTo(received[0]);
      
      testHarness.stopConnector();
   }   
   
   /**
    * Only logs a line and makes no assertions, so it always passes.
    */
   public void testBug_7896() {
      log.info(this.getClass().getName() + ".testBug_7896() - Dummy Test");
   }

   
}
