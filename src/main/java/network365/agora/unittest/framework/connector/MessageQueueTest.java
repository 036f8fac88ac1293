package network365.agora.unittest.framework.connector;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Message;
import network365.agora.api.MessageFactory;

/**
 * 	Class to test MessageQueue.
 *
 */

public class MessageQueueTest extends TestCase {

	/**
	 * JUnit 3 uses this name to pick the single test method an instance runs; the TestSuite built
	 * in main creates one instance per test method.
	 */
	public MessageQueueTest(String name) {
		super(name);
	}

	/**
	 * Runs every test method of this class with the text runner.
	 */
	public static void main(String[] args) {
		TestRunner.run(new TestSuite(MessageQueueTest.class));
	}
	
	/**
	 * An empty queue must answer a non-blocking retrieve with null and report its history as an
	 * empty array rather than null.
	 */
	public void testInitialization() {
		MessageQueue msgq = new MessageQueue();
		Message outMsg;
		
		//test that the queue initialized correctly
		outMsg = msgq.retreiveMessageNoWait();
		assertNull("Message returned by empty queue.", outMsg);
		
		Message[] history = msgq.getAllMessages();
		assertNotNull("Null returned for empty history.", history);
		assertEquals("Incorrect number of messages in history.", 0, history.length);
	}
	
	public void testDepositRetrieve() {
		MessageQueue msgq = new MessageQueue();
		Message inMsg;
		Message outMsg;
		
		//run through a single message
		inMsg = MessageFactory.createMessage();
		msgq.depositMessage(inMsg);
		
		// Retrieval must return a message equal to the one deposited.
		outMsg = msgq.retreiveMessageNoWait();
		assertNotNull("Message not deposited on queue", outMsg);
		assertEquals("Incorrect message returned.", inMsg, outMsg);
		
		//test that the queue is now empty to emulate processing
		outMsg = msgq.retreiveMessageNoWait();
		assertNull("Unexpected message returned from the queue", outMsg);
		
		//commit the message
		msgq.commitRetrieved(new Message[]{inMsg});
		
		//check that the queue has the expected message in history
		Message[] history = msgq.getAllMessages();
		assertNotNull("Null returned for message history.", history);
		assertEquals("Incorrect number of messages in history.", 1, history.length);
		assertEquals("Incorrect message in history.", inMsg, history[0]);
	}
	
	/**
	 * A message the queue already holds is refused with IllegalArgumentException, both while it
	 * waits and after it is retrieved but not committed; the history still holds one copy.
	 */
	public void testSingleDuplicate() {
		MessageQueue msgq = new MessageQueue();
		Message inMsg;
		Message outMsg;
		
		//run through a single message
		inMsg = MessageFactory.createMessage();
		msgq.depositMessage(inMsg);
		
		try {
			msgq.depositMessage(inMsg);
			fail("Duplicate message added before retrieve.");
		} catch(IllegalArgumentException e) {
			//to be expected
		}
		
		outMsg = msgq.retreiveMessageNoWait();
		assertNotNull("Message not deposited on queue", outMsg);
		assertEquals("Incorrect message returned.", inMsg, outMsg);
		
		try {
			msgq.depositMessage(inMsg);
			fail("Duplicate message added after retrieve.");
		} catch(IllegalArgumentException e) {
			//to be expected
		}
		
		//check that the queue has the expected message in history
		Message[] history = msgq.getAllMessages();
		assertNotNull("Null returned for message history.", history);
		assertEquals("Incorrect number of messages in history.", 1, history.length);
		assertEquals("Incorrect message in history.", inMsg, history[0]);
	}

	/**
	 * History lists messages in deposit order, and depositMessages keeps the array order, so one
	 * bulk call behaves like the same single deposits made in turn.
	 */
	public void testDepositMultiRetrieve() {
		MessageQueue msgq = new MessageQueue();
		Message inMsg1;
		Message[] inMsgs2and3;
		Message inMsg4;
		
		Message outMsg;
		
		//create the messages
		inMsg1 = MessageFactory.createMessage();
		inMsgs2and3 = new Message[]{MessageFactory.createMessage(),
									MessageFactory.createMessage()};
		inMsg4 = MessageFactory.createMessage();

		//deposit messages
		msgq.depositMessage(inMsg1); //1
		msgq.depositMessages(inMsgs2and3); //2 and 3
		msgq.depositMessage(inMsg4); //4
		
		//check that the queue has the expected messages in history
		Message[] history = msgq.getAllMessages();
		// History already includes messages that are still waiting and have never been retrieved.
		assertNotNull("Null returned for message history.", history);
		assertEquals("Incorrect number of messages in history.", 4, history.length);
		assertEquals("Incorrect message in history.", inMsg1, history[0]);
		assertEquals("Incorrect message in history.", inMsgs2and3[0], history[1]);
		assertEquals("Incorrect message in history.", inMsgs2and3[1], history[2]);
		assertEquals("Incorrect message in history.", inMsg4, history[3]);
		
		//check the messages are returned in the correct order
		outMsg = msgq.retreiveMessageNoWait();
		assertEquals("Incorrect message returned.", inMsg1, outMsg);
		outMsg = msgq.retreiveMessageNoWait();
		assertEquals("Incorrect message returned.", inMsgs2and3[0], outMsg);
		outMsg = msgq.retreiveMessageNoWait();
		assertEquals("Incorrect message returned.", inMsgs2and3[1], outMsg);
		outMsg = msgq.retreiveMessageNoWait();
		assertEquals("Incorrect message returned.", inMsg4, outMsg);
		
		//test that the queue is now empty to emulate processing
		outMsg = msgq.retreiveMessageNoWait();
		assertNull("Unexpected message returned from the queue", outMsg);
		
		//commit the messages
		msgq.commitRetrieved(new Message[]{inMsg1, inMsgs2and3[0], inMsgs2and3[1], inMsg4});
		
		//check that the queue has the expected messages in history
		history = msgq.getAllMessages();
		// Committing leaves the history unchanged in length and order.
		assertNotNull("Null returned for message history.", history);
		assertEquals("Incorrect number of messages in history.", 4, history.length);
		assertEquals("Incorrect message in history.", inMsg1, history[0]);
		assertEquals("Incorrect message in history.", inMsgs2and3[0], history[1]);
		assertEquals("Incorrect message in history.", inMsgs2and3[1], history[2]);
		assertEquals("Incorrect message in history.", inMsg4, history[3]);
	}
	
	/**
	 * depositMessages is all or nothing: an array mixing two new messages with two already queued
	 * is refused, and neither new message is added.
	 */
	public void testMutipleDuplicates() {
		Message[] inMsgs = new Message[] {
				MessageFactory.createMessage(),
				MessageFactory.createMessage(),
				MessageFactory.createMessage(),
				MessageFactory.createMessage()};
				
		MessageQueue msgq = new MessageQueue();
		
		//deposit messages
		msgq.depositMessage(inMsgs[2]); //1
		msgq.depositMessage(inMsgs[3]); //2
				
		//check that the queue has the expected messages in history
		Message[] history = msgq.getAllMessages();
		assertNotNull("Null returned for message history.", history);
		assertEquals("Incorrect number of messages in history.", 2, history.length);
		assertEquals("Incorrect message in history.", inMsgs[2], history[0]);
		assertEquals("Incorrect message in history.", inMsgs[3], history[1]);
		
		//attempt to deposit the original 4 messages
		try {
			msgq.depositMessages(inMsgs);
			fail("Duplicate message added after retrieve.");
		} catch(IllegalArgumentException e) {
			//to be expected
		}
		
		//check that nothing has been added to the queue
		history = msgq.getAllMessages();
		assertNotNull("Null returned for message history.", history);
		assertEquals("Incorrect number of messages in history.", 2, history.length);
		assertEquals("Incorrect message in history.", inMsgs[2], history[0]);
		assertEquals("Incorrect message in history.", inMsgs[3], history[1]);
	}
	
	/**
	 * Null is refused with IllegalArgumentException, whether deposited alone or inside an array.
	 */
	public void testNullMessages() {
		MessageQueue msgq = new MessageQueue();
		
		//deposit a null message
		try {
			msgq.depositMessage(null);
			fail("Failed to detect single null message.");
		} catch(IllegalArgumentException e) {
			//to be expected
		}
		
		//deposit a single valid message
		Message inMsg = MessageFactory.createMessage();
		msgq.depositMessage(inMsg);
		
		//check that the queue has the expected messages in history
		Message[] history = msgq.getAllMessages();
		assertNotNull("Null returned for message history.", history);
		assertEquals("Incorrect number of messages in history.", 1, history.length);
		assertEquals("Incorrect message in history.", inMsg, history[0]);
		
		//deposit an array that has one element set to null
		Message[] inMsgs = new Message[] {
				MessageFactory.createMessage(),
				MessageFactory.createMessage(),
				null,
				MessageFactory.createMessage()};
		
		//attempt to deposit the original 4 messages
		try {
			// The two valid messages ahead of the null must not be added either, so the whole
			// array is checked before anything is queued.
			msgq.depositMessages(inMsgs);
			fail("Failed to detect null message in array.");
		} catch(IllegalArgumentException e) {
			//to be expected
		}
		
		//check that nothing has been added to the queue
		history = msgq.getAllMessages();
		assertNotNull("Null returned for message history.", history);
		assertEquals("Incorrect number of messages in history.", 1, history.length);
		assertEquals("Incorrect message in history.", inMsg, history[0]);
	}
	
	/**
	 * Rolled-back messages go back to the head of the queue in the order given, ahead of the
	 * never-retrieved fourth message; a committed message is not handed out again.
	 */
	public void testRollback() {
		Message[] inMsgs = new Message[] {
				MessageFactory.createMessage(),
				MessageFactory.createMessage(),
				MessageFactory.createMessage(),
				MessageFactory.createMessage()};
						
		MessageQueue msgq = new MessageQueue();
		
		//deposit message array
		msgq.depositMessages(inMsgs); //1,2,3,4
		
		Message outMsg = msgq.retreiveMessageNoWait();
		assertEquals("Incorrect message returned.", inMsgs[0], outMsg);
		outMsg = msgq.retreiveMessageNoWait();
		assertEquals("Incorrect message returned.", inMsgs[1], outMsg);
		outMsg = msgq.retreiveMessageNoWait();
		assertEquals("Incorrect message returned.", inMsgs[2], outMsg);
		
		//commit element 1
		msgq.commitRetrieved(new Message[] {inMsgs[1]}); 
		
		//rollback elements 0 and 2
		msgq.rollbackRetrieved(new Message[] {inMsgs[0],inMsgs[2]});
		
		//re-check that elements 0 and 2 are now on the queue
		//in expected order
		outMsg = msgq.retreiveMessageNoWait();
		assertEquals("Incorrect message returned.", inMsgs[0], outMsg);
		outMsg = msgq.retreiveMessageNoWait();
		assertEquals("Incorrect message returned.", inMsgs[2], outMsg);;
		outMsg = msgq.retreiveMessageNoWait();
		assertEquals("Incorrect message returned.", inMsgs[3], outMsg);
		
		//ensure the queue is now empty
		outMsg = msgq.retreiveMessageNoWait();
		assertNull("Unexpected message returned from the queue", outMsg);
		
		//now commit elements 0, 2, 3
		msgq.commitRetrieved(new Message[] {inMsgs[0], inMsgs[2], inMsgs[3]});
		
		//check that the queue has the expected messages in history
		Message[] history = msgq.getAllMessages();
		// History stays in deposit order, whatever order the commits and rollbacks came in.
		assertNotNull("Null returned for message history.", history);
		assertEquals("Incorrect number of messages in history.", 4, history.length);
		assertEquals("Incorrect message in history.", inMsgs[0], history[0]);
		assertEquals("Incorrect message in history.", inMsgs[1], history[1]);
		assertEquals("Incorrect message in history.", inMsgs[2], history[2]);
		assertEquals("Incorrect message in history.", inMsgs[3], history[3]);
	}
}
