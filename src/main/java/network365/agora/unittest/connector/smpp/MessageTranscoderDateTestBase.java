/*
 * Shared fixture fields and three data-driven tests for SMPPMessageTranscoder date handling. A
 * subclass must set transcoder and all three maps before the tests run, since each test reads them
 * without checks. testMessageDateDecode checks decodeDate for each key, testDateEncode checks
 * encodeDate, and testMessageDateTranscode chains decodeDate into encodeDate. The class also logs
 * ServiceContext events to log4j.
 */
package network365.agora.unittest.connector.smpp;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import junit.framework.TestCase;

import network365.agora.api.server.ServiceContext;
import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SMPPDecodingException;
import network365.agora.connector.smsc.smpp.SMPPMessageTranscoder;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppConnectorConfig;

import org.apache.log4j.Category;

public class MessageTranscoderDateTestBase extends TestCase implements ServiceContext {

	private static final Category log = Category.getInstance(PduTest.class);
	
    protected ConnectionContext connectionContext;
    protected SmppConnectorConfig smppConnectorConfig;
    protected SMPPMessageTranscoder transcoder;
    /**
     * Keys are SMPP time strings, and values are the expected Dates, or null for input that must
     * not decode to a Date.
     */
    protected HashMap stringToDate;
    protected HashMap dateToString;
    protected HashMap stringToString;

    /**
     * Constructor.
     * @param name the name of the JUnit test case.
     */
    public MessageTranscoderDateTestBase(String name) {
        super(name);
    }
    
    /** Implementation of {@link ServiceContext} to provide unit test logging. */
    public void logEvent(int logLevel, Object eventObject) {
        switch (logLevel) {
        case 50:
		case 60:
		    log.debug(eventObject);
		    break;
		case 55:
		case 65:
		    log.info(eventObject);
		    break;
		case 70:
        case 75:
		    log.warn(eventObject);
			break;
		case 80:
            log.error(eventObject);
		    break;
		case 85:
        case 90:
            log.fatal(eventObject);
		    break;
        }
    }

    /** Deprecated */
    public void logEvent(int logLevel, int eventType, Object eventObject) {
        fail("Deprecated logEvent() called. Please correct.");
    }
        
    public void testMessageDateDecode() {
        // HashMap order is not fixed, and the first failing assertion ends the loop, so the cases
        // after it go unchecked in that run.
        for (Iterator iterator = stringToDate.keySet().iterator(); iterator.hasNext();) {
            String in = (String) iterator.next();
            Date expected = (Date) stringToDate.get(in);
            try {
                Date out = transcoder.decodeDate(in);
                assertEquals("Expected and resulting Date objects don't match fro String[" + in + "]. ", expected, out);            
            } catch (SMPPDecodingException smppde) {
                if (expected != null) {
                    fail("Could not decode the String to date. String: [" + in + "]. Exception: [" + smppde + "].");
                }
            }
        }
    }

    public void testDateEncode() {
        for (Iterator iterator = dateToString.keySet().iterator(); iterator.hasNext();) {
            Date in = (Date) iterator.next();
            String expected = (String) dateToString.get(in);
            String out = transcoder.encodeDate(in);
            assertEquals("Expected and resulting values don't match.", expected, out);            
        }
    }

    public void testMessageDateTranscode() {
        for (Iterator iterator = stringToString.keySet().iterator(); iterator.hasNext();) {
            String in = (String) iterator.next();
            String expected = (String) stringToString.get(in);
            try {
                Date out = transcoder.decodeDate(in);
                
                String out2 = transcoder.encodeDate(out);
                // Comparing the final string shows whether the offset and tenths survive the round
                // trip, which a Date comparison alone would not show.
                assertEquals("Expected and resulting Date objects don't match. Intermediate Date: [" + out + "].", expected, out2);
            } catch (SMPPDecodingException smppde) {
                if (expected != null) {
                    fail("Could not decode the String to date. String: [" + in + "]. Exception: [" + smppde + "].");
                }
            }
        }
    }
}
