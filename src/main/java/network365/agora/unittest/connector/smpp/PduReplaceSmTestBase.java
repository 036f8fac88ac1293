/*
 * Shared JUnit test for the replace_sm PDU: testReplaceSmPdu builds the PDU from the
 * connectionContext a subclass assigns and, field by field, sets valid boundary values, tries an
 * invalid one and reads the stored value back. The message_id and short_message limits depend on
 * protocolVersion (2 or 3). The source address, time fields, registered_delivery and default
 * message id are checked the same way for both versions. The class also implements ServiceContext,
 * mapping logEvent categories to log4j levels, and the three-argument logEvent fails the test.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.TestCase;

import network365.agora.api.server.ServiceContext;
import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduReplaceSm;

import org.apache.log4j.Category;

public class PduReplaceSmTestBase extends TestCase implements ServiceContext {

    /** protocol connectionContext **/
    protected ConnectionContext connectionContext;

    /**
     * PduTest names the log category shared with the other PDU tests.
     */
    private static final Category log = Category.getInstance(PduTest.class);


    public PduReplaceSmTestBase(String name) {
        super(name);
    }


    /**
     * Category numbers map in pairs to log4j levels, e.g. 55 or 65 gives info and 85 or 90 gives
     * fatal; unlisted numbers fall through every case and nothing is logged.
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
     * Any call to this deprecated overload fails the running test instead of logging.
     */
    public void logEvent(int level, int category, java.lang.Object message){
        fail("Deprecated logEvent() called. Please correct.");
    }


    /** Test constructing replace_sm PDU in memory. **/
    public void testReplaceSmPdu(){

        SmppPduReplaceSm pdu = new SmppPduReplaceSm(connectionContext);

        // Throws NullPointerException if the subclass left connectionContext unset; version 2
        // allows 8 message_id characters, version 3 allows 64, and anything else fails at default.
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
                    // Must throw SMPPException; fail() raises AssertionFailedError, which is not
                    // an SMPPException and so escapes the empty catch when the setter wrongly
                    // accepts the value.
                    pdu.setMessageId("123456789");
                    fail("Invalid MessageId value was set.");
                }
                catch(network365.agora.connector.smsc.smpp.SMPPException e){
                }
                // The read-back shows the rejected 9-character id did not replace 12345678.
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
                    // 65 characters, one past the version 3 limit.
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
            pdu.setSourceAddr("");
            // 20 characters is the longest source address accepted; the 21-character try below
            // must fail, and the read-back proves it left the 20-character value stored.
            pdu.setSourceAddr("12345678901234567890");
        }
        catch(network365.agora.connector.smsc.smpp.SMPPException e){
            fail("Could not set Source Address value.");
        }
        try{
            pdu.setSourceAddr("123456789012345678901");
            fail("Invalid source address value has been set");
        }
        catch(network365.agora.connector.smsc.smpp.SMPPException e){
        }
        if(!pdu.getSourceAddr().equals("12345678901234567890"))
            fail("Corrupted Source Address detected.");

        // schedule_delivery_time.
        try{
            pdu.setScheduleDeliveryTime("");
            // Empty and 16 characters are accepted, but a non-empty shorter value, here 3
            // characters, must be rejected, so the check is not just a maximum length.
            pdu.setScheduleDeliveryTime("1234567890123456");
        }
        catch(network365.agora.connector.smsc.smpp.SMPPException e){
            fail("Could not set Schedule Delivery Time.");
        }
        try{
            pdu.setScheduleDeliveryTime("123");
            fail("Invalid schedule delivery time value was set.");
        }
        catch(network365.agora.connector.smsc.smpp.SMPPException e){
        }
        if(!pdu.getScheduleDeliveryTime().equals("1234567890123456"))
            fail("Corrupted Destination Address detected.");

        // validity_period.
        try{
            pdu.setValidityPeriod("");
            // Same rule as schedule_delivery_time: empty or 16 characters pass, and a 7-character
            // value must be rejected.
            pdu.setValidityPeriod("1234567890123456");
        }
        catch(network365.agora.connector.smsc.smpp.SMPPException e){
            fail("Could not set Validity Period value.");
        }
        try{
            pdu.setValidityPeriod("1234567");
            fail("Invalid validity period value was set.");
        }
        catch(network365.agora.connector.smsc.smpp.SMPPException e){
        }
        if(!pdu.getValidityPeriod().equals("1234567890123456"))
            fail("Corrupted Destination Address detected.");

        // registered_delivery.
        try{
            // Only value 1 is round-tripped; no invalid registered_delivery is tried.
            pdu.setRegisteredDelivery((byte)1);
        }
        catch(network365.agora.connector.smsc.smpp.SMPPException e){
            fail("Could not set Registered Delivery value.");
        }
        if(pdu.getRegisteredDelivery() != 1)
            fail("RegisteredDelivery value has been corrupted.");

        // default_message_id.
        try{
            // The default message id is set as an int rather than a byte cast, and only value 1 is
            // checked.
            pdu.setSmDefaultMessageId(1);
        }
        catch(network365.agora.connector.smsc.smpp.SMPPException e){
            fail("Could not set SmDefaultMessageId value.");
        }
        if(pdu.getSmDefaultMessageId() != 1)
            fail("SmDefaultMessageId value has been corrupted.");

        // short_message.
        switch(connectionContext.protocolVersion){
            // short_message limits are in bytes: version 2 accepts an empty array and 160 bytes
            // but rejects 161; version 3 accepts up to 254 and rejects 255. The arrays hold zero
            // bytes, since only length is checked.
            case 2:
                try{
                    pdu.setShortMessage("".getBytes());
                    pdu.setShortMessage(new byte[160]);
                }
                catch(network365.agora.connector.smsc.smpp.SMPPException e){
                    fail("Could not set Short Message value.");
                }
                try{
                    pdu.setShortMessage(new byte[161]);
                    fail("Invalid short message value was set.");
                }
                catch(network365.agora.connector.smsc.smpp.SMPPException e){
                }
            break;
            case 3:
                try{
                    pdu.setShortMessage("".getBytes());
                    pdu.setShortMessage(new byte[254]);
                }
                catch(network365.agora.connector.smsc.smpp.SMPPException e){
                    fail("Could not set Short Message value.");
                }
                try{
                    pdu.setShortMessage(new byte[255]);
                    fail("Invalid short message value was set.");
                }
                catch(network365.agora.connector.smsc.smpp.SMPPException e){
                }
            break;
            default:
                // Reached only for a protocolVersion other than 2 or 3, which the first switch has
                // already failed on.
                fail("Invalid SMPP version.");
        }
    }
}
