/*
 * Exercises LocalSession's transaction handling against in-memory MessageQueue instances. Sends
 * must stay invisible on the target queue until commit. Messages taken by receive must go back to
 * their queue on rollback or close. Each test builds its own queues and session, so no state
 * carries between tests. Send-side checks read a queue with getAllMessages, which lists every node
 * whatever its state. Receive-side checks use retreiveMessageNoWait, which returns null once no
 * deposited message is left. Every caught ConnectionException becomes a JUnit failure carrying the
 * exception's message.
 */
package network365.agora.unittest.framework.connector;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.ConnectionException;
import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.connector.Session;

/**
 * Code Coverage class: LocalSession
 * 
 * This class tests all the different public interfaces of the LocalSession
 * class. It makes sure to test the commit/rollback combinations to ensure
 * that the messages are handled properly when a commit or rollback is used
 * instead of a close. Transactions are managed on the sending and receiving
 * of messages. The close() method should always rollback.
 */
public class LocalSessionTest
	extends TestCase
{
    /**
     * JUnit passes the name of the test method to run, so each instance runs exactly one test
     * case.
     */
    public LocalSessionTest(String name) {
        super(name);
    }

    public static void main(String args[]) {
        // Builds a suite from every public test* method in this class and runs it with the text
        // runner, reporting to the console.
        TestRunner.run(new TestSuite(LocalSessionTest.class));
    }

	//
	// TEST CASES
	//
	public void 	testInitialization() {}

	/**
	 * Tests the session send() method.
	 */
	public void 	testSend() 
	{
		MessageQueue	inboundQueue	= new MessageQueue();
		// Only a target queue is given and the source queue is null, so this session is used
		// purely for sending.
		Session			session			= new LocalSession(1, inboundQueue, null);
		Message[]		testMsgs		= new Message[2];
		
		testMsgs[0] = MessageFactory.createMessage();
		testMsgs[1] = MessageFactory.createMessage();
		
		// Send the messages
		try
		{
			session.send(testMsgs[0]);
			session.send(testMsgs[1]);
		}
		catch (ConnectionException e)
		{
			// Builds the failure text from a fixed prefix and the exception message; a null
			// message is appended as the text "null" by StringBuffer.
			String 	failure = new StringBuffer(128)
								.append("Unexpected exception sending messages. ")
								.append(e.getMessage())
								.toString();
			// fail() throws, so the test stops here and the later queue assertions never run.
			fail(failure);
		}
		Message[]	history	= inboundQueue.getAllMessages();
		// getAllMessages lists nodes in every state, so an empty result proves the uncommitted
		// sends reached the queue in no form at all.
		assertEquals("Incorrect message count in queue.", 0, history.length);
		
		// Commit the messages
		try
		{
			session.commit();
		}
		catch (ConnectionException e)
		{
			String 	failure = new StringBuffer(128)
								.append("Unexpected exception committing session. ")
								.append(e.getMessage())
								.toString();
			fail(failure);
		}
		
		// Make sure messages delivered to inbound queue.
		history	= inboundQueue.getAllMessages();
		// Commit must deliver both pending sends at once; a count of 1 would mean the session
		// buffered only its last send.
		assertEquals("Incorrect message count in queue.", 2, history.length);
		
		// Check the messages
		assertEquals("Incorrect messages retrieved from queue.", testMsgs[0], history[0]);
		assertEquals("Incorrect messages retrieved from queue.", testMsgs[1], history[1]);
	}
	
	/**
	 * Tests the session send() and rollback() methods.
	 */
	public void 	testSendRollback() 
	{
		MessageQueue	inboundQueue	= new MessageQueue();
		Session			session			= new LocalSession(1, inboundQueue, null);
		Message[]		testMsgs		= new Message[2];
		
		testMsgs[0] = MessageFactory.createMessage();
		testMsgs[1] = MessageFactory.createMessage();
		
		// Send the messages
		try
		{
			session.send(testMsgs[0]);
			// Rollback right after the first send must drop that message before it ever reaches
			// the queue.
			session.rollback();
		}
		catch (ConnectionException e)
		{
			String 	failure = new StringBuffer(128)
								.append("Unexpected exception during sending/rollback. ")
								.append(e.getMessage())
								.toString();
			fail(failure);
		}
		Message[]	history	= inboundQueue.getAllMessages();
		assertEquals("Incorrect message count in queue.", 0, history.length);

		// Sending second message and commit
		try
		{
			// The same session must stay usable after a rollback; this send starts a fresh
			// transaction.
			session.send(testMsgs[1]);
			session.commit();
		}
		catch (ConnectionException e)
		{
			String 	failure = new StringBuffer(128)
								.append("Unexpected exception sending message. ")
								.append(e.getMessage())
								.toString();
			fail(failure);
		}
		
		// Make sure messages delivered to inbound queue.
		history	= inboundQueue.getAllMessages();
		// Exactly one message proves the rolled-back send was discarded, not kept and replayed by
		// the later commit.
		assertEquals("Incorrect message count in queue.", 1, history.length);
		
		// Check the message
		assertEquals("Incorrect message retrieved from queue.", testMsgs[1], history[0]);
	}
	
	/**
	 * Tests the session receive() method.
	 */
	public void 	testReceive() 
	{
		MessageQueue	outboundQueue	= new MessageQueue();
		// The session is built the other way round from the send tests: no target queue, only a
		// source queue to receive from.
		Session			session			= new LocalSession(2, null, outboundQueue);
		Message			testMsg			= MessageFactory.createMessage();
		Message			outboundMsg		= null;
		
		// Depositing signals the queue's semaphore once, so receive finds a message at once
		// instead of blocking on an empty queue.
		outboundQueue.depositMessage(testMsg);
		
		// Get the message.
		try
		{
			outboundMsg = session.receive();
		}
		catch (ConnectionException e)
		{
			String 	failure = new StringBuffer(128)
								.append("Unexpected exception receiving message. ")
								.append(e.getMessage())
								.toString();
			fail(failure);
		}
		// Receive must hand back the same object that was deposited; assertEquals falls back to
		// identity unless Message overrides equals.
		assertEquals("Incorrect message received by session.", testMsg, outboundMsg);
		
		// Make sure message is no longer available.
		assertNull("Message still available on outbound queue.", outboundQueue.retreiveMessageNoWait());
		
		// Commit the message.
		try
		{
			// After commit the message must stay unavailable. Committing moves a retrieved node to
			// RETRIEVED_COMMITTED, a state the retrieval loops skip.
			session.commit();
		}
		catch (ConnectionException e)
		{
			String 	failure = new StringBuffer(128)
								.append("Unexpected exception committing session. ")
								.append(e.getMessage())
								.toString();
			fail(failure);
		}

		// Make sure message is no longer available.
		assertNull("Message still available on outbound queue.", outboundQueue.retreiveMessageNoWait());
	}
	
	
	/**
	 * Tests the session receive() and rollback() methods.
	 */
	public void 	testReceiveRollback() 
	{
		MessageQueue	outboundQueue	= new MessageQueue();
		Session			session			= new LocalSession(2, null, outboundQueue);
		Message[]		testMsg			= new Message[3];
		Message			outboundMsg		= null;
		
		testMsg[0] = MessageFactory.createMessage();
		testMsg[1] = MessageFactory.createMessage();
		testMsg[2] = MessageFactory.createMessage();
		// depositMessages appends the three nodes in array order and signals the semaphore once
		// per message, three times in all.
		outboundQueue.depositMessages(testMsg);
		
		// Get the message.
		try
		{
			outboundMsg = session.receive();
			assertEquals("Incorrect message received by session.", testMsg[0], outboundMsg);

			// Commits testMsg[0], so that message must never come back.
			session.commit();
		}
		catch (ConnectionException e)
		{
			String 	failure = new StringBuffer(128)
								.append("Unexpected exception during receive/commit. ")
								.append(e.getMessage())
								.toString();
			fail(failure);
		}
		
		// Get the second message.
		try
		{
			outboundMsg = session.receive();
			assertEquals("Incorrect message received by session.", testMsg[1], outboundMsg);

			// Rolling back returns testMsg[1] to DEPOSITED and signals the semaphore once more.
			session.rollback();
		}
		catch (ConnectionException e)
		{
			String 	failure = new StringBuffer(128)
								.append("Unexpected exception during receive/rollback. ")
								.append(e.getMessage())
								.toString();
			fail(failure);
		}
		
		// Retrieval scans from the list head for the first DEPOSITED node. The list holds msg0
		// (committed), msg1 (deposited again) and msg2 (deposited), so msg1 comes back before
		// msg2.
		try
		{
			outboundMsg = session.receive();
			assertEquals("Incorrect message received by session.", testMsg[1], outboundMsg);
			outboundMsg = session.receive();
			assertEquals("Incorrect message received by session.", testMsg[2], outboundMsg);
			
			session.commit();
		}
		catch (ConnectionException e)
		{
			String 	failure = new StringBuffer(128)
								.append("Unexpected exception during receive/commit. ")
								.append(e.getMessage())
								.toString();
			fail(failure);
		}
	}

	/**
	 * Tests multiple sending & receiving, with commit
	 */
	
	public void 	testSendReceive() 
	{
		MessageQueue	inboundQueue	= new MessageQueue();
		MessageQueue	outboundQueue	= new MessageQueue();
		// The session is given both queues, so one transaction spans receives from the source
		// queue and sends to the target queue.
		Session			session			= new LocalSession(3, inboundQueue, outboundQueue);
		Message[]		outboundMsgs	= new Message[2];
		
		outboundMsgs[0] = MessageFactory.createMessage();
		outboundMsgs[1] = MessageFactory.createMessage();
		outboundQueue.depositMessages(outboundMsgs);
		
		// Get the messages
		try
		{
			Message		testMsg;
			
			testMsg = session.receive();
			assertEquals("Incorrect message received by session.", outboundMsgs[0], testMsg);
			testMsg = session.receive();
			assertEquals("Incorrect message received by session.", outboundMsgs[1], testMsg);
		}
		catch (ConnectionException e)
		{
			String 	failure = new StringBuffer(128)
								.append("Unexpected exception during receive. ")
								.append(e.getMessage())
								.toString();
			fail(failure);
		}
		
		// Send some messages
		Message[]	inboundMsgs		= new Message[2];
		inboundMsgs[0] = MessageFactory.createMessage();
		inboundMsgs[1] = MessageFactory.createMessage();
		try
		{
			session.send(inboundMsgs[0]);
			session.send(inboundMsgs[1]);
		}
		catch (ConnectionException e)
		{
			String 	failure = new StringBuffer(128)
								.append("Unexpected exception during send. ")
								.append(e.getMessage())
								.toString();
			fail(failure);
		}
		Message[]	history	= inboundQueue.getAllMessages();
		// The receives above are uncommitted and the sends must stay pending; the target queue
		// must still be empty.
		assertEquals("Incorrect message count on inbound queue.", 0, history.length);
		
		// Commit
		try
		{
			// One commit must settle both sides: it delivers the two sends and marks the two
			// received messages as committed.
			session.commit();
		}
		catch (ConnectionException e)
		{
			String 	failure = new StringBuffer(128)
								.append("Unexpected exception during session commit. ")
								.append(e.getMessage())
								.toString();
			fail(failure);
		}
		
		// Verifications
		assertNull("Message still available on outbound queue.", outboundQueue.retreiveMessageNoWait());
		// Committed sends must now sit on the target queue, in send order.
		history	= inboundQueue.getAllMessages();
		assertEquals("Incorrect message count on inbound queue.", 2, history.length);
		assertEquals("Unexpected message on inbound queue.", inboundMsgs[0], history[0]);
		assertEquals("Unexpected message on inbound queue.", inboundMsgs[1], history[1]);

		// The source queue still lists both received messages, because MessageQueue never unlinks
		// a node; commit only changes its state, so getAllMessages keeps returning it.
		history	= outboundQueue.getAllMessages();
		assertEquals("Incorrect message count on outnbound queue.", 2, history.length);
		assertEquals("Unexpected message on outbound queue.", outboundMsgs[0], history[0]);
		assertEquals("Unexpected message on outbound queue.", outboundMsgs[1], history[1]);
	}
	
	/**
	 * Tests multiple sending & receiving, with rollback
	 */
	public void 	testSendReceiveRollback()
	{
		MessageQueue	inboundQueue	= new MessageQueue();
		MessageQueue	outboundQueue	= new MessageQueue();
		Session			session			= new LocalSession(3, inboundQueue, outboundQueue);
		Message[]		outboundMsgs	= new Message[2];
		
		outboundMsgs[0] = MessageFactory.createMessage();
		outboundMsgs[1] = MessageFactory.createMessage();
		outboundQueue.depositMessages(outboundMsgs);
		
		// Get the messages
		try
		{
			Message		testMsg;
			
			testMsg = session.receive();
			assertEquals("Incorrect message received by session.", outboundMsgs[0], testMsg);
			testMsg = session.receive();
			assertEquals("Incorrect message received by session.", outboundMsgs[1], testMsg);
		}
		catch (ConnectionException e)
		{
			String 	failure = new StringBuffer(128)
								.append("Unexpected exception during receive. ")
								.append(e.getMessage())
								.toString();
			fail(failure);
		}
		
		// Send some messages
		Message[]	inboundMsgs		= new Message[2];
		inboundMsgs[0] = MessageFactory.createMessage();
		inboundMsgs[1] = MessageFactory.createMessage();
		try
		{
			session.send(inboundMsgs[0]);
			session.send(inboundMsgs[1]);
		}
		catch (ConnectionException e)
		{
			String 	failure = new StringBuffer(128)
								.append("Unexpected exception during send. ")
								.append(e.getMessage())
								.toString();
			fail(failure);
		}
		Message[]	history	= inboundQueue.getAllMessages();
		assertEquals("Incorrect message count on inbound queue.", 0, history.length);
		
		// Rollback
		try
		{
			// One rollback must undo both sides: the pending sends are dropped and the received
			// messages go back to DEPOSITED.
			session.rollback();
		}
		catch (ConnectionException e)
		{
			String 	failure = new StringBuffer(128)
								.append("Unexpected exception during session rollback. ")
								.append(e.getMessage())
								.toString();
			fail(failure);
		}
		
		// Verifications
		assertEquals("Incorrect message available on queue.", outboundMsgs[0], outboundQueue.retreiveMessageNoWait());
		// The rolled-back messages are available again in their original order, because rollback
		// posts one semaphore signal per restored node and retrieval scans from the head.
		assertEquals("Incorrect message available on queue.", outboundMsgs[1], outboundQueue.retreiveMessageNoWait());
		history	= inboundQueue.getAllMessages();
		// The dropped sends must never reach the target queue, even after the rollback.
		assertEquals("Incorrect message count on inbound queue.", 0, history.length);
		history	= outboundQueue.getAllMessages();
		// The source queue keeps its two nodes in place; being retrieved again above only changed
		// their state, so the count is still 2.
		assertEquals("Incorrect message count on outnbound queue.", 2, history.length);
		assertEquals("Unexpected message on outbound queue.", outboundMsgs[0], history[0]);
		assertEquals("Unexpected message on outbound queue.", outboundMsgs[1], history[1]);
	}

	/**
	 * Tests multiple sending & receiving, with close
	 */
	public void 	testRollbackOnClose()
	{
		MessageQueue	inboundQueue	= new MessageQueue();
		MessageQueue	outboundQueue	= new MessageQueue();
		// Same setup as the commit and rollback tests, so close() can be checked against the same
		// expectations as an explicit rollback.
		Session			session			= new LocalSession(3, inboundQueue, outboundQueue);
		Message[]		outboundMsgs	= new Message[2];
		
		outboundMsgs[0] = MessageFactory.createMessage();
		outboundMsgs[1] = MessageFactory.createMessage();
		outboundQueue.depositMessages(outboundMsgs);
		
		// Get the messages
		try
		{
			Message		testMsg;
			
			testMsg = session.receive();
			assertEquals("Incorrect message received by session.", outboundMsgs[0], testMsg);
			testMsg = session.receive();
			assertEquals("Incorrect message received by session.", outboundMsgs[1], testMsg);
		}
		catch (ConnectionException e)
		{
			String 	failure = new StringBuffer(128)
								.append("Unexpected exception during receive. ")
								.append(e.getMessage())
								.toString();
			fail(failure);
		}
		
		// Send some messages
		Message[]	inboundMsgs		= new Message[2];
		inboundMsgs[0] = MessageFactory.createMessage();
		inboundMsgs[1] = MessageFactory.createMessage();
		try
		{
			session.send(inboundMsgs[0]);
			session.send(inboundMsgs[1]);
		}
		catch (ConnectionException e)
		{
			String 	failure = new StringBuffer(128)
								.append("Unexpected exception during send. ")
								.append(e.getMessage())
								.toString();
			fail(failure);
		}
		Message[]	history	= inboundQueue.getAllMessages();
		// Sends are still pending here, so the target queue is empty before close.
		assertEquals("Incorrect message count on inbound queue.", 0, history.length);
		
		// Close
		session.close();
		
		// Verifications
		assertEquals("Incorrect message available on queue.", outboundMsgs[0], outboundQueue.retreiveMessageNoWait());
		// Close must act as a rollback: both received messages can be retrieved again, in order.
		assertEquals("Incorrect message available on queue.", outboundMsgs[1], outboundQueue.retreiveMessageNoWait());
		history	= inboundQueue.getAllMessages();
		// No pending send may be delivered by close, so the target queue stays empty.
		assertEquals("Incorrect message count on inbound queue.", 0, history.length);
		history	= outboundQueue.getAllMessages();
		// The source queue still holds both nodes, exactly as after an explicit rollback.
		assertEquals("Incorrect message count on outnbound queue.", 2, history.length);
		assertEquals("Unexpected message on outbound queue.", outboundMsgs[0], history[0]);
		assertEquals("Unexpected message on outbound queue.", outboundMsgs[1], history[1]);
	}
}
