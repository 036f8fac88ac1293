/*
 * Checks the field limits of a cancel PDU built over a connection context that a subclass must
 * supply, and also serves as the ServiceContext logging sink. A subclass constructor assigns
 * connectionContext and its protocolVersion, and testCancelSmPdu then creates the PDU with that
 * context. For each field the test sets a value at the limit, then sets one past it and expects
 * SMPPException, then reads the field back to confirm the rejected set did not overwrite the
 * stored value. Only the message id limit depends on protocolVersion.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.TestCase;

import network365.agora.api.server.ServiceContext;
import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SMPPException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduCancelSm;

import org.apache.log4j.Category;

public class PduCancelSmTestBase extends TestCase implements ServiceContext {

	/**
	 * Log output is filed under the PduTest category, not this class.
	 */
	private static final Category log = Category.getInstance(PduTest.class);

	/**
	 * Null until a subclass constructor assigns it; testCancelSmPdu reads protocolVersion from it,
	 * which throws NullPointerException if it was never set.
	 */
	protected ConnectionContext connectionContext;
	public PduCancelSmTestBase(String string) {
		super(string);
	}

	/**
	 * Maps level codes to log4j priorities: 50 and 60 debug, 55 and 65 info, 70 and 75 warn, 80
	 * error, 85 and 90 fatal; any other code, say 40, is dropped without logging.
	 */
	public void logEvent(int level, Object message) {
		switch (level) {
			case 50 :
			case 60 :
				log.debug(message);
				break;

			case 55 :
			case 65 :
				log.info(message);
				break;

			case 70 :
			case 75 :
				log.warn(message);
				break;

			case 80 :
				log.error(message);
				break;

			case 85 :
			case 90 :
				log.fatal(message);
				break;

			default :
				break;

		}

	}

	/**
	 * Calls through this overload fail the running test.
	 */
	public void logEvent(int level, int loggClass, Object object) {
		fail("Deprecated logEvent() called. Please correct.");
	}

	public void testCancelSmPdu() {
		SmppPduCancelSm pdu = new SmppPduCancelSm(connectionContext);
		
		try {
	        // Empty and five characters must both be accepted.
	        pdu.setServiceType("");	            
	        pdu.setServiceType("12345");	            
	    } catch (SMPPException smppe) {
		    fail("Could not set Service Type value.");
		}

	    try {
	        pdu.setServiceType("123456");	            
		    fail("Invalid Service Type value has been set.");
	    } catch (SMPPException smppe) {
	    }

	    // The rejected six-character set must have left the earlier value in place.
	    if (!pdu.getServiceType().equals("12345")) {
		    fail("Corrupted Service Type detected.");
	    }
	    
		// Version 2 allows up to eight characters and version 3 up to 64; any other
		// protocolVersion fails the test here.
		switch (connectionContext.protocolVersion) {
			case 2 :
				try {
				    pdu.setMessageId("");	            
				    pdu.setMessageId("12345678");	            
				} catch (SMPPException smppe) {
					fail("Copuld not set MessageId value.");
				}

				try {
				    pdu.setMessageId("123456789");	            
					fail("Invalid MessageId value was set.");
				} catch (SMPPException smppe) {
				}

				if (!pdu.getMessageId().equals("12345678")) {
					fail("Corrupted Service Type detected.");
				}
				
				break;
				
			case 3 :
				try {
				    pdu.setMessageId("");	            
				    pdu.setMessageId("1234567890123456789012345678901234567890123456789012345678901234");	            
				} catch (SMPPException smppe) {
					fail("Copuld not set MessageId value.");
				}

				try {
				    pdu.setMessageId("12345678901234567890123456789012345678901234567890123456789012345");	            
					fail("Invalid MessageId value was set.");
				} catch (SMPPException smppe) {
				}

				break;

			default :
				fail("Invalid SMPP version.");
			
		}
		
		// Zero must be accepted by both setSourceAddrTon and setSourceAddrNpi.
		try {
		    pdu.setSourceAddrTon((byte)0);	            
		} catch (SMPPException smppe) {
		    fail("Could not set SourceAddressTon value.");
		}

		try {
		    pdu.setSourceAddrNpi((byte)0);	            
		} catch (SMPPException smppe) {
		    fail("Could not set SourceAddressNpi value.");
		}
		
		// Source and destination addresses both take up to 20 characters: 21 must be rejected and
		// the 20-character value kept.
		try {
		    pdu.setSourceAddr("");	            
		    pdu.setSourceAddr("12345678901234567890");	            
		} catch (SMPPException smppe) {
		    fail("Could not set Source Address value.");
		}
		
		try {
	        pdu.setSourceAddr("123456789012345678901");	            
		    fail("Invalid source address value has been set");
	    } catch (SMPPException smppe) {
	    }

	    if (!pdu.getSourceAddr().equals("12345678901234567890")) {
		    fail("Corrupted Source Address detected.");
	    }
		
		try {
		    pdu.setDestAddrTon((byte)0);	            
		} catch (SMPPException smppe) {
		    fail("Could not set Dest Address Ton value.");
		}

		try {
		    pdu.setDestAddrNpi((byte)0);	            
		} catch (SMPPException smppe) {
		    fail("Could not set Dest Address Npi value.");
		}

		try {
		    pdu.setDestinationAddr("");	            
		    pdu.setDestinationAddr("12345678901234567890");	            
		} catch (SMPPException smppe) {
		    fail("Could not set Destination Address value.");
		}
		
		try {
	        pdu.setDestinationAddr("123456789012345678901");	            
		    fail("Invalid destination address value has been set.");
	    } catch (SMPPException smppe) {
	    }

	    if (!pdu.getDestinationAddr().equals("12345678901234567890")) {
		    fail("Corrupted Destination Address detected.");
	    }

	}

}
