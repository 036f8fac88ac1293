package network365.agora.unittest.framework.message;

/**
 * A test message created without an address factory and with no content set.
 *
 */
public class EmptyMessage extends TestMessage {

	public EmptyMessage() {
		// No address factory is given, so this class calls no address getter.
		super(null);
	}
}
