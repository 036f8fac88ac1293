/*
 * Shared JUnit test for the query_sm_resp PDU: it builds the PDU from the connectionContext a
 * subclass assigns, then checks that each setter accepts values at its length limit, rejects
 * longer ones with SMPPException, and that getters return what was stored. The class also
 * implements ServiceContext, sending logEvent calls to a log4j category, while the three-argument
 * logEvent fails the running test. A subclass must set connectionContext before testQuerySmRespPdu
 * runs, because the test reads its protocolVersion to pick the message_id limits.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.TestCase;

import network365.agora.api.server.ServiceContext;
import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduQuerySmResp;

import org.apache.log4j.Category;

public class PduQuerySmRespTestBase extends TestCase implements ServiceContext {

    /** protocol connectionContext **/
    protected ConnectionContext connectionContext;

    /**
     * The PduTest class names the log category.
     */
    private static final Category log = Category.getInstance(PduTest.class);

    public PduQuerySmRespTestBase(String name) {
        super(name);
    }


    /**
     * Maps category numbers onto log4j levels in pairs, e.g. 50 or 60 goes to debug and 80 alone
     * to error; any number not listed matches no case and the message is dropped.
     */
    public void logEvent(int logCategory, java.lang.Object message){
        switch(logCategory){
            case 50:
            case 60:
                log.debug(message);
                break;
            case 55:
            case 65:
                log.info(message);
                break;
            case 70:
            case 75:
                log.warn(message);
                break;
            case 80:
                log.error(message);
                break;
            case 85:
            case 90:
                log.fatal(message);
                break;
        }
    }

    public void logEvent(int level, int category, java.lang.Object message){
        // Calling this overload makes the current test fail, so code that still uses it is
        // reported as a failure instead of being logged.
        fail("Deprecated logEvent() called. Please correct.");
    }


    /** Test keeping and modifying query_sm_resp PDU in memory. **/
    public void testQuerySmRespPdu(){
        SmppPduQuerySmResp pdu = new SmppPduQuerySmResp(connectionContext);

        // Reading protocolVersion throws NullPointerException if no subclass assigned
        // connectionContext; values other than 2 and 3 reach default and fail.
        switch(connectionContext.protocolVersion){
            case 2:
                // message_id.
                try{
                    // Both the empty id and an 8-character id must be accepted under version 2.
                    pdu.setMessageId("");
                    pdu.setMessageId("12345678");
                }
                catch(network365.agora.connector.smsc.smpp.SMPPException e){
                    fail("Copuld not set MessageId value.");
                }
                try{
                    // A 9-character id must throw SMPPException; the fail() after it throws
                    // AssertionFailedError, which this catch does not intercept, so an accepted
                    // value fails the test.
                    pdu.setMessageId("123456789");
                    fail("Invalid MessageId value was set.");
                }
                catch(network365.agora.connector.smsc.smpp.SMPPException e){
                }
                // Shows the rejected 9-character set left the last accepted value, 12345678, in
                // place.
                if(!pdu.getMessageId().equals("12345678"))
                    fail("Corrupted Service Type detected.");
            break;
            case 3:
                // message_id.
                try{
                    pdu.setMessageId("");
                    // 64 characters is the longest id version 3 must accept; the next try uses 65.
                    pdu.setMessageId("1234567890123456789012345678901234567890123456789012345678901234");
                }
                catch(network365.agora.connector.smsc.smpp.SMPPException e){
                    fail("Copuld not set MessageId value.");
                }
                try{
                    pdu.setMessageId("12345678901234567890123456789012345678901234567890123456789012345");
                    fail("Invalid MessageId value was set.");
                }
                catch(network365.agora.connector.smsc.smpp.SMPPException e){
                }
            break;
            default:
                fail("Invalid SMPP version.");
        }

        // final_date.
        try{
            // final_date gets the same check under both versions: empty and 16 characters are
            // accepted and the 16-character value reads back unchanged.
            pdu.setFinalDate("");
            pdu.setFinalDate("1234567890123456");
        }
        catch(network365.agora.connector.smsc.smpp.SMPPException e){
            fail("Could not set FinalDate value.");
        }
        if(!pdu.getFinalDate().equals("1234567890123456"))
            fail("FinalDate value has been corrupted.");

        // message_state.
        try{
            // Only a round trip of 1 is checked for message_state and error_code; no out-of-range
            // value is tried.
            pdu.setMessageState(1);
        }
        catch(network365.agora.connector.smsc.smpp.SMPPException e){
            fail("Could not set MessageState value.");
        }
        if(pdu.getMessageState() != 1)
            fail("MessageState value has been corrupted.");

        // error_code.
        try{
            pdu.setErrorCode(1);
        }
        catch(network365.agora.connector.smsc.smpp.SMPPException e){
            fail("Could not set ErrorCode value.");
        }
        if(pdu.getErrorCode() != 1)
            fail("ErrorCode value has been corrupted.");
    }
}
