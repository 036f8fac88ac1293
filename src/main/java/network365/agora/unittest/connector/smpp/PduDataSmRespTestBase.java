/*
 * Checks the optional fields of an SmppPduDataSmResp built over a connection context that a
 * subclass supplies, and also serves as the ServiceContext logging sink. A subclass constructor
 * sets connectionContext and its protocolVersion before JUnit runs testDataSmPdu. The test walks
 * five fields in a fixed order, each with its own switch on protocolVersion. Under version 2 every
 * setter call must throw SMPPException. Under version 3, values within each limit must be
 * accepted, values past it rejected, and stored values read back unchanged.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.TestCase;

import network365.agora.api.server.ServiceContext;
import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SMPPException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduDataSmResp;

import org.apache.log4j.Category;

public class PduDataSmRespTestBase extends TestCase implements ServiceContext {

	/**
	 * Log output is filed under the PduTest category, not this class.
	 */
	private static final Category log = Category.getInstance(PduTest.class);

	/**
	 * Null until a subclass constructor assigns it; the first switch in testDataSmPdu would then
	 * throw NullPointerException.
	 */
	protected ConnectionContext connectionContext;
	public PduDataSmRespTestBase(String string) {
		super(string);
	}

	/**
	 * Maps level codes to log4j priorities: 50 and 60 debug, 55 and 65 info, 70 and 75 warn, 80
	 * error, 85 and 90 fatal; any other code is ignored.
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
	 * Any call through this overload fails the running test.
	 */
	public void logEvent(int level, int loggClass, Object object) {
		fail("Deprecated logEvent() called. Please correct.");
	}

	/**
	 * The PDU is created once and every switch below sets fields on that same instance, so values
	 * from earlier steps stay set.
	 */
	public void testDataSmPdu() {
		SmppPduDataSmResp pdu = new SmppPduDataSmResp(connectionContext);
	    
	    // Version 2 rejects even an empty message id; version 3 accepts empty through 64
	    // characters and rejects 65.
	    switch (connectionContext.protocolVersion) {
	        case 2 :
	    	    try {
	    	        pdu.setMessageId("");	            
	    		    fail("Invalid setMessageId value was set.");
	    	    } catch (SMPPException smppe) {
	    	    }
	    	    
	    		break;
	    		
	        case 3 :
	    	    try {
	    		    pdu.setMessageId("");	            
	    		    pdu.setMessageId("1234567890123456789012345678901234567890123456789012345678901234");	            
	    		} catch (SMPPException smppe) {
					fail("Could not set MessageId value.");
	    	    }
	    	    
	    		try {
	    		    pdu.setMessageId("12345678901234567890123456789012345678901234567890123456789012345");	            
	    			fail("Invalid MessageId value was set.");
	    		} catch (SMPPException smppe) {
	    		}
	    	    
	    		break;
	    		
	        // fail throws, so an unknown protocolVersion stops the test at this first default and
	        // the later switches never run.
	        default :
				fail("Invalid SMPP version detected.");
	    }

	    // Version 3 must store 1 and return it from getDeliveryFailureReason; version 2 must
	    // refuse it.
	    switch (connectionContext.protocolVersion) {
	        case 2 :
	    	    try {
	    	        pdu.setDeliveryFailureReason(1);	            
	    		    fail("Invalid DeliveryFailureReason value was set.");
	    	    } catch (SMPPException smppe) {
	    	    }
	    	    
	    		break;
	    		
	        case 3 :
	    	    try {
	    		    pdu.setDeliveryFailureReason(1);	            
	    		} catch (SMPPException smppe) {
					fail("Could not set DeliveryFailureReason value.");
	    	    }
	    	    
	    	    if (pdu.getDeliveryFailureReason() != 1) {
		    	   	fail("DeliveryFailureReason value has been corrupted.");
	    	    }
	    		
				break;
	    		
	        default :
				fail("Invalid SMPP version detected.");
	    }

	    switch (connectionContext.protocolVersion) {
	        case 2 :
	    	    try {
	    	        pdu.setNetworkErrorCode(new byte[3]);	            
	    		    fail("Invalid setNetworkErrorCode value was set.");
	    	    } catch (SMPPException smppe) {
	    	    }
	    	    
	    		break;
	    		
	        // A three-byte array must be accepted and a two-byte array rejected.
	        case 3 :
	    	    try {
	    		    pdu.setNetworkErrorCode(new byte[3]);	            
	    		} catch (SMPPException smppe) {
					fail("Could not set the NetworkErrorCode value.");
	    	    }

	    	    try {
	    	        pdu.setNetworkErrorCode(new byte[2]);	            
	    		    fail("Invalid NetworkErrorCode value was set.");
	    	    } catch (SMPPException smppe) {
	    	    }
	    	    
				break;
	    		
	        default :
				fail("Invalid SMPP version detected.");
	    }

	    switch (connectionContext.protocolVersion) {
	        case 2 :
	    	    try {
	    	        pdu.setAdditionalStatusInfoText("");	            
	    		    fail("Invalid AdditionalStatusInfoText value was set.");
	    	    } catch (SMPPException smppe) {
	    	    }
	    	    
	    		break;
	    		
	        // Empty and the long string must both be accepted, a string one character longer must
	        // throw, and the stored text must still equal the accepted long string.
	        case 3 :
	    	    try {
	    		    pdu.setAdditionalStatusInfoText("");	            
	    		    pdu.setAdditionalStatusInfoText("123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345");	            
	    		} catch (SMPPException smppe) {
					fail("Could not set ReceiptedMessageId value.");
	    	    }
	    	    
	    		try {
	    		    pdu.setAdditionalStatusInfoText("1234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456");	            
	    			fail("Invalid ReceiptedMessageId value was set.");
	    		} catch (SMPPException smppe) {
	    		}

	    		if (!pdu.getAdditionalStatusInfoText().equals("123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345")) {
					fail("MessageId value has been corrupted.");
				}
				
				break;
	    		
	        default :
				fail("Invalid SMPP version detected.");
	    }

	    // Same pattern for the dpf result: version 2 rejects 1, while version 3 stores it and
	    // returns it.
	    switch (connectionContext.protocolVersion) {
	        case 2 :
	    	    try {
	    	        pdu.setDpfResult(1);	            
	    		    fail("Invalid DpfResult value was set.");
	    	    } catch (SMPPException smppe) {
	    	    }
	    	    
	    		break;
	    		
	        case 3 :
	    	    try {
	    		    pdu.setDpfResult(1);	            
	    		} catch (SMPPException smppe) {
					fail("Could not set DpfResult value.");
	    	    }
	    	    
				if (pdu.getDpfResult() != 1) {
	    	        fail("DpfResult value has been corrupted.");
				}
	    		
				break;
	    		
	        default :
				fail("Invalid SMPP version detected.");
	    }
	}

}
