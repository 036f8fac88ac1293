package network365.agora.unittest.framework.messagefilter;

import network365.agora.api.Message;

/**
 * A summary for storing and retrieving the arguments given to
 * calls to the sendMessage() methods in MessageFilterContext.
 */
public class MessageSummary {
	
	/**
	 * Holds the reference given to sendMessage(), not a copy.
	 */
	private final Message message;
	private final int options;
	
	public MessageSummary(Message message, int options) {
		this.message = message;
		this.options = options;
	}
	
	public Message getMessage() { return message; }
	public int getOptions() { return options; }
}
