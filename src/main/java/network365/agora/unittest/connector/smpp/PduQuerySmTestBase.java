/*
 * Shared JUnit test for the query_sm PDU: testQuerySmPdu builds the PDU from the connectionContext
 * a subclass assigns, checks message_id length limits chosen by protocolVersion, then round-trips
 * the source TON, NPI and address fields. Each check sets a value, expects SMPPException only
 * where a value is over its limit, and compares the getter result. The class also implements
 * ServiceContext, mapping logEvent categories to log4j levels, and fails the test if the
 * deprecated three-argument logEvent is called. connectionContext must be set before the test
 * method runs.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.TestCase;

import network365.agora.api.server.ServiceContext;
import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduQuerySm;

import org.apache.log4j.Category;

public class PduQuerySmTestBase extends TestCase implements ServiceContext {

    /** protocol connectionContext **/
    protected ConnectionContext connectionContext;

    /**
     * PduTest names the log category.
     */
    private static final Category log = Category.getInstance(PduTest.class);


    public PduQuerySmTestBase(String name) {
        super(name);
    }


    /**
     * Category numbers are grouped onto log4j levels, e.g. 65 goes to info and 75 to warn; numbers
     * outside the listed cases are ignored.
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

    /**
     * Fails the running test so any caller of this deprecated overload shows up.
     */
    public void logEvent(int level, int category, java.lang.Object message){
        fail("Deprecated logEvent() called. Please correct.");
    }


    /** Test keeping and modifying query_sm PDU in memory. **/
    public void testQuerySmPdu(){

        SmppPduQuerySm pdu = new SmppPduQuerySm(connectionContext);

        // The version picks the message_id limit: 8 characters for 2, 64 for 3; any other value
        // falls to default and fails.
        switch(connectionContext.protocolVersion){
            case 2:
                // message_id.
                try{
                    pdu.setMessageId("");
                    pdu.setMessageId("12345678");
                }
                catch(network365.agora.connector.smsc.smpp.SMPPException e){
                    fail("Copuld not set MessageId value.");
                }
                try{
                    // One character over the version 2 limit must throw SMPPException; fail()
                    // throws AssertionFailedError, which escapes the SMPPException catch below.
                    pdu.setMessageId("123456789");
                    fail("Invalid MessageId value was set.");
                }
                catch(network365.agora.connector.smsc.smpp.SMPPException e){
                }
                // Proves a rejected set does not overwrite the stored 12345678.
                if(!pdu.getMessageId().equals("12345678"))
                    fail("Corrupted Service Type detected.");
            break;
            case 3:
                // message_id.
                try{
                    pdu.setMessageId("");
                    pdu.setMessageId("1234567890123456789012345678901234567890123456789012345678901234");
                }
                catch(network365.agora.connector.smsc.smpp.SMPPException e){
                    fail("Copuld not set MessageId value.");
                }
                try{
                    // 65 characters, one past the version 3 limit, must be rejected.
                    pdu.setMessageId("12345678901234567890123456789012345678901234567890123456789012345");
                    fail("Invalid MessageId value was set.");
                }
                catch(network365.agora.connector.smsc.smpp.SMPPException e){
                }
            break;
            default:
                fail("Invalid SMPP version.");
        }

        // source_addr_ton.
        try{
            // TON and NPI are only round-tripped with value 1; no invalid value is tried for
            // either.
            pdu.setSourceAddrTon((byte)1);
        }
        catch(network365.agora.connector.smsc.smpp.SMPPException e){
            fail("Could not set SourceAddressTon value.");
        }
        if(pdu.getSourceAddrTon() != 1)
            fail("SourceAddrTon value has been corrupted.");

        // source_addr_npi.
        try{
            pdu.setSourceAddrNpi((byte)1);
        }
        catch(network365.agora.connector.smsc.smpp.SMPPException e){
            fail("Could not set SourceAddressNpi value.");
        }
        if(pdu.getSourceAddrNpi() != 1)
            fail("SourceAddrNpi value has been corrupted.");

        // source_addr.
        try{
            // Empty and 20-character addresses must be accepted; no over-length address is tried
            // here.
            pdu.setSourceAddr("");
            pdu.setSourceAddr("12345678901234567890");
        }
        catch(network365.agora.connector.smsc.smpp.SMPPException e){
            fail("Could not set Source Address value.");
        }
        if(!pdu.getSourceAddr().equals("12345678901234567890"))
            fail("SourceAddr value has been corrupted.");
    }
}
