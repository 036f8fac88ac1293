package network365.agora.unittest.framework.messagefilter;

import java.util.Iterator;
import java.util.LinkedList;

import junit.framework.TestCase;

import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.PropertySet;
import network365.agora.api.server.MessageFilter;
import network365.agora.api.server.MessageFilterContext;

import org.apache.log4j.Category;

/**
 * Extends JUnit's TestCase to add features needed for testing the
 * interface of MessageFilter to the Agora production environment.
 */
public class MessageFilterTestCase extends TestCase implements MessageFilterContext {
	
	/**
	 * This class is its own MessageFilterContext. The filter's callbacks are recorded in the
	 * fields below for the assertions to inspect.
	 */
	private MessageFilter messageFilter;
	private String messageFilterClassName;
	private Category messageFilterLog;
	private int actionCode;
	private Message filteredMessage;
	private LinkedList sentMessages = new LinkedList();
	private LinkedList loggedCharges = new LinkedList();
	
	protected MessageFilterTestCase(String name) {
		super(name);
	}
	
	/**
	 * Called by tests to set the MessageFilter being tested.
	 * Must be called before passMessageToActiveFilter() is
	 * called.
	 */
	protected void setActiveFilter(MessageFilter filter) {
		if (filter == null) {
			// fail() throws, so a null filter is never stored.
			fail("Filter parameter is null.");
		}
		
		messageFilter = filter;
		messageFilterClassName = messageFilter.getClass().getName();
		// The log4j category is named after the filter class, so logEvent() output appears under
		// that class.
		messageFilterLog = Category.getInstance(messageFilterClassName);
	}
	
	/**
	 * Called by tests to pass a Message to the filter being tested.
	 * The incoming Message will be copied before passing it to the
	 * filter so that you can use Message.compareTo() to see if the
	 * filter modified the Message or not. The results of the filtering
	 * as well as the Message returned by the filter will be
	 * available using the accessors getXXX() and assertXXX().
	 */
	protected void passMessageToActiveFilter(Message message) {
		if (messageFilter == null) {
			fail("No filter registered with the test case.");
		}
		
		// copy the incoming message so that the original argument
		// is unmodified in the calling test case.
		filteredMessage = MessageFactory.createMessage();
		// The filter works on a fresh copy, so the caller's message stays unmodified for later
		// comparison.
		message.copyTo(filteredMessage);
		
		// Reset before each call so that results cover this call only. If onMessage() throws, the
		// action code stays at -1 instead of keeping an earlier value.
		actionCode = -1;
		sentMessages.clear();
		loggedCharges.clear();
		
		// pass the copied message to the MessageFilter
		actionCode = messageFilter.onMessage(filteredMessage, this);
	}
	
	/**
	 * Returns the current active filter's int return value from
	 * its onMessage() method.
	 */
	protected int getFilterActionCode() {
		if (messageFilter == null) {
			fail("No filter registered with the test case.");
		}
		return actionCode;
	}
	
	/**
	 * Returns the Message as filtered by the current active
	 * filter. This is the copy that was passed to the filter.
	 */
	protected Message getFilteredMessage() {
		if (messageFilter == null) {
			fail("No filter registered with the test case.");
		}
		return filteredMessage;
	}
	
	/**
	 * Returns the list of MessageSummary instances created
	 * by the active filter for all sendMessage() calls it made.
	 * Returns an empty array if no sendMessage() were made.
	 */
	protected MessageSummary[] getMessagesSentByFilter() {
		if (messageFilter == null) {
			fail("No filter registered with the test case.");
		}
		
		// The array follows insertion order, which is the order in which the filter called
		// sendMessage().
		MessageSummary[] msgs = new MessageSummary[sentMessages.size()];
		int i = 0;
		Iterator iter = sentMessages.iterator();
		while (iter.hasNext()) {
			msgs[i++] = (MessageSummary)iter.next();
		}
		return msgs;
	}
	
	/**
	 * Returns the list of ChargeLogSummary instances created
	 * by the active filter for all logCharge() calls it made.
	 * Returns an empty array if no logCharge() were made.
	 */
	protected ChargeLogSummary[] getChargesLoggedByFilter() {
		if (messageFilter == null) {
			fail("No filter registered with the test case.");
		}
		
		ChargeLogSummary[] charges = new ChargeLogSummary[loggedCharges.size()];
		int i = 0;
		Iterator iter = loggedCharges.iterator();
		while (iter.hasNext()) {
			charges[i++] = (ChargeLogSummary)iter.next();
		}
		return charges;
	}
	
	/**
	 * Test that the int returned by the active filter's onMessage()
	 * is the same as the expected one.
	 */
	protected void assertActionCodeEquals(String msg, int expectedCode) {
		if (messageFilter == null) {
			fail("No filter registered with the test case.");
		}
		assertEquals(msg, expectedCode, actionCode);
	}
	
	/**
	 * Test that the number of messages sent by the active filter
	 * equals the expected count.
	 */
	protected void assertSentMessageCountEquals(String msg, int expectedCount) {
		if (messageFilter == null) {
			fail("No filter registered with the test case.");
		}
		assertEquals(msg, expectedCount, sentMessages.size());
	}
	
	/**
	 * Test that the number of charges logged by the active filter
	 * equals the expected count.
	 */
	protected void assertLoggedChargeCountEquals(String msg, int expectedCount) {
		if (messageFilter == null) {
			fail("No filter registered with the test case.");
		}
		assertEquals(msg, expectedCount, loggedCharges.size());
	}
	
	//
	// implementation of MessageFilterContext interface
	//
	
	public void sendMessage(Message msg, int options) {
		// The message is stored as passed, not copied.
		sentMessages.addLast(new MessageSummary(msg, options));
	}
	
	public void logCharge(
		int serviceId, String serviceName, int category, int units, 
		PropertySet user, String info, PropertySet extendedInfo) {
		
		loggedCharges.addLast(
			new ChargeLogSummary(
				serviceId, serviceName, category, units, 
				user, info, extendedInfo));
	}
	
    /**
     * Uses messageFilterLog, which is assigned only in setActiveFilter(). That method must
     * therefore run before the filter can log.
     */
    public void logEvent(int severity, Object message) {
    	
    	// Agora log severity levels mapped to log4j as follows:
    	// 1-3: debug, 4: info, 5: warn, 6-7: error, 8: fatal, others ignored
    	
		switch (severity) {
		case 1:
			// fall through...
		case 2:
			// fall through...
		case 3:
			messageFilterLog.debug(message);
			break;
			
		case 4:
			messageFilterLog.info(message);
			break;
			
		case 5:
			messageFilterLog.warn(message);
			break;
			
		case 6:
			// fall through...
		case 7:
			messageFilterLog.error(message);
			break;
			
		case 8:
			messageFilterLog.fatal(message);
			break;
			
		default:
			break;
		}
    }
	
	/**
	 * A filter that calls this overload always fails the test.
	 */
	public void logEvent(int severity, int category, Object message) {
		// deprecated Agora API, not worth mapping to log4j
		fail("MessageFilterContext.logEvent() with category is deprecated.");
	}
}
