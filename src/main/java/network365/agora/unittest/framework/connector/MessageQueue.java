package network365.agora.unittest.framework.connector;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import network365.agora.api.Message;
import network365.agora.utils.Semaphore;

/**
 * MessageQueue provides a common message delivery point for the testing 
 * infrastructure.
 */
public class MessageQueue
{
	/*
	 * PRIVATE CLASSES
	 */
	private static class MessageNode
	{
		public MessageNode(Message message)
		{
			this.message	= message;
			// Every node starts DEPOSITED, and only DEPOSITED nodes can be retrieved. Retrieve
			// moves a node to RETRIEVED. Commit then moves it to RETRIEVED_COMMITTED, or rollback
			// returns it to DEPOSITED.
			state			= State.DEPOSITED;
		}
		
		public	Message		message;
		public	int			state;
		
		public interface State
		{
			public static final int DEPOSITED			= 0;
			public static final int RETRIEVED			= 1;
			public static final int RETRIEVED_COMMITTED	= 2;
		}
	}
	/*
	 * PRIVATE MEMBERS
	 */
	private Semaphore		messagesPending;
	/**
	 * Nodes are never removed from this list, so it keeps deposit order and a rolled-back message
	 * regains its original place.
	 */
	private LinkedList		messageQueue;
	/**
	 * Keyed by message, so a node can be found on commit or rollback and a duplicate deposit can
	 * be refused.
	 */
	private Hashtable		messageMap;

	/*
	 * PUBLIC INTERFACE
	 */
	public MessageQueue()
	{
		// The count tracks DEPOSITED nodes. It starts at 0, so retrieveMessage blocks on an empty
		// queue.
		this.messagesPending = new Semaphore(0);
		this.messageQueue	= new LinkedList();
		this.messageMap		= new Hashtable();
	}
	
	public void depositMessage(Message message)
		throws IllegalArgumentException
	{
		if (message == null)
		{
			throw new IllegalArgumentException("message parameter is null");
		}
		
		MessageNode		queuedMessage	= new MessageNode(message);
		
		//
		// Can only process one submitter at a time.
		//
		synchronized (this.messageQueue)
		{
			if (this.messageMap.containsKey(message))
			{
				throw new IllegalArgumentException("message already present in queue");
			}

			this.messageMap.put(message, queuedMessage);
			this.messageQueue.addLast(queuedMessage);
		}
		// Signalled only after the node is in the list, so a woken retriever finds it.
		this.messagesPending.semSignal();
		
		return;
	}
	
	public void depositMessages(Message[] messages)
		throws IllegalArgumentException
	{
		// A null array throws NullPointerException here. An empty array adds and signals nothing.
		// Every entry is checked before any is added, so a null or already-queued message rejects
		// the whole batch.
		MessageNode[]	queuedMessages	= new MessageNode[messages.length];
		
		//
		// Pre-process the messages to ensure that they are not null & ensure that we can create
		// the message wrappers that we need
		//
		for (int i=0; i<messages.length; i++)
		{
			if (messages[i] == null)
			{
				throw new IllegalArgumentException("null message in array");
			}
			
			if (this.messageMap.containsKey(messages[i]))
			{
				throw new IllegalArgumentException("message already present in queue");
			}
			
			queuedMessages[i] = new MessageNode(messages[i]);
		}
		
		//
		// Post the messages in the queue.  This involves a sequence of queue operations,
		// so it needs to be synchronized
		//
		synchronized(this.messageQueue)
		{
			Hashtable	batchMap	= new Hashtable();
			
			for (int i=0; i<queuedMessages.length; i++)
			{
				if (this.messageMap.containsKey(messages[i]) ||
					batchMap.put(messages[i], queuedMessages[i]) != null)
				{
					throw new IllegalArgumentException("message already present in queue");
				}
			}
			
			for (int i=0; i<queuedMessages.length; i++)
			{
				this.messageMap.put(messages[i], queuedMessages[i]);
				this.messageQueue.addLast(queuedMessages[i]);
			}
		}
		// One signal per added message, so the count matches the new DEPOSITED nodes.
		for (int i=0; i<queuedMessages.length; i++)
		{
			this.messagesPending.semSignal();
		}
		
		return;
	}
	
	public Message retrieveMessage()
		throws InterruptedException
	{
		Message		message	= null;
		
		// The scan starts at the head, so the oldest DEPOSITED message is taken first, including
		// one restored by rollback.
		this.messagesPending.semWait();
		synchronized(this.messageQueue)
		{
			ListIterator	listIterator;
			
			//
			// Find the first deposited message node in the list and set its state to retrieved.
			// We're not going to remove it from the list.
			//
			listIterator = this.messageQueue.listIterator();
			while (listIterator.hasNext())
			{
				MessageNode		node	= (MessageNode)listIterator.next();
				
				if (node.state == MessageNode.State.DEPOSITED)
				{
					node.state	= MessageNode.State.RETRIEVED;
					message		= node.message;
					break;
				}
			}
		}
		
		return message;
	}
	
	public Message retreiveMessageNoWait()
	{
		// Returns null without blocking when semPoll reports nothing pending.
		Message		message	= null;
		
		//
		// Don't wait for messages
		//
		if (this.messagesPending.semPoll())
		{
			synchronized(this.messageQueue)
			{
				ListIterator 	listIterator;
				
				listIterator = this.messageQueue.listIterator();
				while (listIterator.hasNext())
				{
					MessageNode		node	= (MessageNode)listIterator.next();
					
					if (node.state == MessageNode.State.DEPOSITED)
					{
						node.state	= MessageNode.State.RETRIEVED;
						message		= node.message;
						break;
					}
				}
			}
		}
		
		return message;
	}
	
	public void commitRetrieved(Message[] messages)
	{
		//
		// Set the messages to the committed state.
		//
		synchronized(this.messageQueue)
		{
			for (int i=0; i<messages.length; i++)
			{
				Message		message	= messages[i];
				
				if (message != null)
				{
					// Null entries are skipped. Only RETRIEVED nodes change; a node that is
					// DEPOSITED or already committed is left as it is.
					MessageNode		node	= (MessageNode)this.messageMap.get(message);
					
					if (node.state == MessageNode.State.RETRIEVED)
					{
						node.state	= MessageNode.State.RETRIEVED_COMMITTED;
					}
				}
			}
		}

		return;
	}

	public void rollbackRetrieved(Message[] messages)
	{
		//
		// Return the retrieved messages to the deposited state.
		//
		int 		messagesRolledback	= 0;
		
		synchronized(this.messageQueue)
		{
			for (int i=0; i<messages.length; i++)
			{
				Message		message	= messages[i];
				
				if (message != null)
				{
					MessageNode		node	= (MessageNode)this.messageMap.get(message);
					
					// Committed messages are not touched, so a rollback after a commit cannot
					// bring them back.
					if (node.state == MessageNode.State.RETRIEVED)
					{
						node.state			= MessageNode.State.DEPOSITED;
						messagesRolledback++;
					}
				}
			}
		}
		
		//
		// Post a semaphore signal for every message that has been rolled back to DEPOSITED state.
		// 
		while (messagesRolledback-- > 0)
		{
			// Signalled after the lock is released, one per node restored to DEPOSITED.
			this.messagesPending.semSignal();
		}

		return;
	}
	
	public Message[] getAllMessages()
	{
		Message[]	messages;
		
		synchronized (this.messageQueue)
		{
			// Holds every message ever deposited, whatever its state, in deposit order.
			messages = new Message[this.messageQueue.size()];
			
			int		messageCount	= 0;
			Iterator	it				= this.messageQueue.iterator();
			
			while (it.hasNext())
			{
				MessageNode		node	= (MessageNode)it.next();
				
				messages[messageCount++] = node.message;
			}
		}
		
		return messages;
	}
}
