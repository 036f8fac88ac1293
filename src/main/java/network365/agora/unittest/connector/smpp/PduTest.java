/*
 * JUnit 3 tests that check SMPP PDU objects enforce length limits on their fields and allow some
 * fields only for certain protocol versions. setUp gives each test two fresh connection contexts,
 * one with protocolVersion 2 and one with protocolVersion 3. Each test builds one PDU on one
 * context and calls its setters with values that should be accepted and values that should be
 * rejected. After a rejection, getters confirm the last accepted value is still stored. Bind and
 * bind-response checks are shared through private helpers. The class also implements the
 * ServiceContext logging callbacks by passing events to log4j, and main runs the suite from the
 * command line.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.TestCase;
import junit.framework.TestSuite;

import network365.agora.api.server.ServiceContext;
import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SMPPException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindReceiver;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindReceiverResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindRequest;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindResponse;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindTransceiver;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindTransceiverResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindTransmitter;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindTransmitterResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppProtocolException;

import org.apache.log4j.Category;

/**
 * Test case and ServiceContext in one class; the version suffix on each test method names the
 * connection context it uses.
 */
public class PduTest extends TestCase implements ServiceContext
{
    /**
     * One log4j category for the whole class, so every logEvent call writes to the same logger.
     */
    static private final Category log = Category.getInstance(PduTest.class);
    
    /**
     * Context used by every test ending in 33; setUp gives it protocolVersion 2.
     */
    private ConnectionContext connectionContext33;
    /**
     * Context used by every test ending in 34; setUp gives it protocolVersion 3, and the tests
     * expect PDUs built on it to accept fields the other context rejects.
     */
    private ConnectionContext connectionContext34;
    
    /**
     * JUnit 3 needs this constructor: the name passed in picks which test method a TestCase
     * instance runs.
     */
    public PduTest(String InName)
    {
        super(InName);
    }
    
    /**
     * JUnit calls this before every test method, so each test gets new contexts and none sees
     * changes left by another test.
     */
    public void setUp()
    {
        // The constructor receives null; after that only protocolVersion is set, and the two
        // contexts differ only in that value.
        connectionContext33 = new ConnectionContext(null);
        connectionContext33.protocolVersion = 2;
        
        connectionContext34 = new ConnectionContext(null);
        connectionContext34.protocolVersion = 3;
    }
    
    /**
     * ServiceContext logging callback: the event type picks the log4j level, and the event data
     * object is passed to log4j unchanged.
     */
    public void logEvent(int InEventType, Object InEventData)
    {
        // event levels are mapped onto log4j priorities; unknown levels are dropped
        switch(InEventType)
        {
            case 50:
            case 60:
	            log.debug(InEventData);
                break;
            
            case 55:
            case 65:
	            log.info(InEventData);
                break;
            
            case 70:
            case 75:
	            log.warn(InEventData);
                break;
            
            case 80:
	            log.error(InEventData);
                break;
            
            case 85:
            case 90:
	            log.fatal(InEventData);
                break;
            
            // Any code not listed above, for example 51 or 100, is dropped without output and
            // without failing the test.
            default:
                break;
        }
    }
    
    /**
     * Three-argument variant: if any PDU code calls it during a test, fail throws at once and the
     * running test is reported as failed.
     */
    public void logEvent(int InFacility, int InEventType, Object InEventData)
    {
        fail("Deprecated logEvent() called. Please correct.");
    }
    
    /**
     * Transmitter bind on the protocolVersion 2 context. The constructor can throw
     * SmppProtocolException, which becomes a test failure. fail throws, so verifyBindPdu is never
     * reached with a null bind.
     */
    public void testBindTransmitterPdu33()
    {
        SmppPduBindTransmitter bind = null;
        
        try { bind = new SmppPduBindTransmitter(connectionContext33); } catch(SmppProtocolException InExc)
	    { fail("Failed to create bind PDU. Exception: " + InExc); }
        
        verifyBindPdu(bind);
    }
    
    /**
     * Same checks on the protocolVersion 3 context: the bind field limits are expected to be the
     * same in both versions.
     */
    public void testBindTransmitterPdu34()
    {
        SmppPduBindTransmitter bind = null;
        
        try { bind = new SmppPduBindTransmitter(connectionContext34); } catch(SmppProtocolException InExc)
	    { fail("Failed to create bind PDU. Exception: " + InExc); }
        
        verifyBindPdu(bind);
    }
    
    /**
     * There is no try around this constructor, so any exception it throws ends the test as an
     * error rather than a failure.
     */
    public void testBindTransmitterRespPdu33()
    {
        SmppPduBindTransmitterResp bindResp = new SmppPduBindTransmitterResp(connectionContext33);
        
        verifyBindRespPdu33(bindResp);
    }
    
    /**
     * Version-3 response check; it differs from the version-2 one only in whether
     * ScInterfaceVersion may be set.
     */
    public void testBindTransmitterRespPdu34()
    {
        SmppPduBindTransmitterResp bindResp = new SmppPduBindTransmitterResp(connectionContext34);
        
        verifyBindRespPdu34(bindResp);
    }
    
    /**
     * Receiver bind goes through the same shared helper as the transmitter, since all bind classes
     * are passed as SmppPduBindRequest.
     */
    public void testBindReceiverPdu33()
    {
        SmppPduBindReceiver bind = null;
        
        try { bind = new SmppPduBindReceiver(connectionContext33); } catch(SmppProtocolException InExc)
	    { fail("Failed to create bind PDU. Exception: " + InExc); }
        
        verifyBindPdu(bind);
    }
    
    public void testBindReceiverPdu34()
    {
        SmppPduBindReceiver bind = null;
        
        try { bind = new SmppPduBindReceiver(connectionContext34); } catch(SmppProtocolException InExc)
	    { fail("Failed to create bind PDU. Exception: " + InExc); }
        
        verifyBindPdu(bind);
    }
    
    /**
     * Receiver response on the version-2 context: ScInterfaceVersion must be refused.
     */
    public void testBindReceiverRespPdu33()
    {
        SmppPduBindReceiverResp bindResp = new SmppPduBindReceiverResp(connectionContext33);
        
        verifyBindRespPdu33(bindResp);
    }
    
    public void testBindReceiverRespPdu34()
    {
        SmppPduBindReceiverResp bindResp = new SmppPduBindReceiverResp(connectionContext34);
        
        verifyBindRespPdu34(bindResp);
    }
    
    /**
     * Transceiver bind, the third subclass checked by verifyBindPdu, with the same limits.
     */
    public void testBindTransceiverPdu33()
    {
        SmppPduBindTransceiver bind = null;
        
        try { bind = new SmppPduBindTransceiver(connectionContext33); } catch(SmppProtocolException InExc)
	    { fail("Failed to create bind PDU. Exception: " + InExc); }
        
        verifyBindPdu(bind);
    }
    
    public void testBindTransceiverPdu34()
    {
        SmppPduBindTransceiver bind = null;
        
        try { bind = new SmppPduBindTransceiver(connectionContext34); } catch(SmppProtocolException InExc)
	    { fail("Failed to create bind PDU. Exception: " + InExc); }
        
        verifyBindPdu(bind);
    }
    
    /**
     * Transceiver response follows the same version rule as the transmitter and receiver
     * responses.
     */
    public void testBindTransceiverRespPdu33()
    {
        SmppPduBindTransceiverResp bindResp = new SmppPduBindTransceiverResp(connectionContext33);
        
        verifyBindRespPdu33(bindResp);
    }
    
    public void testBindTransceiverRespPdu34()
    {
        SmppPduBindTransceiverResp bindResp = new SmppPduBindTransceiverResp(connectionContext34);
        
        verifyBindRespPdu34(bindResp);
    }
    
    /**
     * submit_sm on the protocolVersion 2 context. Mandatory fields must accept in-range values and
     * reject values that are too long. Every optional setter, from setUserMessageReference on,
     * must throw SMPPException even when given 0 or an empty array.
     */
    public void testSubmitSmPdu33()
    {
        SmppPduSubmitSm submitSm = new SmppPduSubmitSm(connectionContext33);
        
        // An empty service type must be accepted; the same empty-string case is tested for each
        // string field below.
        try { submitSm.setServiceType(""); } catch(SMPPException smppe)
	    { fail("Could not set Service Type value."); }
        
        try { submitSm.setServiceType("12345"); } catch(SMPPException smppe)
	    { fail("Could not set Service Type value."); }
        
        // Rejection pattern: if the setter returns normally, fail reports the test as failed; if
        // it throws SMPPException, the catch swallows it and the test goes on. Here 5 characters
        // pass and 6 must be rejected.
        try { submitSm.setServiceType("123456");
            fail("Invalid Service Type value has been set."); } catch(SMPPException ignored) { }
        // A rejected set must leave the field as it was, so the getter must still return the
        // 5-character value accepted just before.
        if (!submitSm.getServiceType().equals("12345"))
        {
            fail("Corrupted Service Type detected.");
        }
        
        // The TON and NPI setters are only checked with zero here; they have no rejection case.
        try { submitSm.setSourceAddrTon((byte) 0); } catch(SMPPException smppe)
	    { fail("Could not set Source Address Ton value."); }
        
        try { submitSm.setSourceAddrNpi((byte) 0); } catch(SMPPException smppe)
	    { fail("Could not set Source Address Npi value."); }
        
        try { submitSm.setSourceAddr(""); } catch(SMPPException smppe)
	    { fail("Could not set Source Address value."); }
        
        // The address limit is checked at its edge: 20 digits pass, and 21 digits, one more, must
        // throw.
        try { submitSm.setSourceAddr("12345678901234567890"); } catch(SMPPException smppe)
	    { fail("Could not set Source Address value."); }
        
        try { submitSm.setSourceAddr("123456789012345678901");
            fail("Invalid source address value has been set"); } catch(SMPPException ignored) { }
        // Confirms that the 21-digit attempt did not overwrite or cut down the stored 20-digit
        // value.
        if (!submitSm.getSourceAddr().equals("12345678901234567890"))
        {
            fail("Corrupted Source Address detected.");
        }
        
        try { submitSm.setDestAddrTon((byte) 0); } catch(SMPPException smppe)
	    { fail("Could not set Dest Address Ton value."); }
        
        try { submitSm.setDestAddrNpi((byte) 0); } catch(SMPPException smppe)
	    { fail("Could not set Dest Address Npi value."); }
        
        try { submitSm.setDestinationAddr(""); } catch(SMPPException smppe)
	    { fail("Could not set Destination Address value."); }
        
        // The destination address has the same 20-character limit as the source address.
        try { submitSm.setDestinationAddr("12345678901234567890"); } catch(SMPPException smppe)
	    { fail("Could not set Destination Address value."); }
        
        try { submitSm.setDestinationAddr("123456789012345678901");
            fail("Invalid destination address value has been set."); } catch(SMPPException ignored) { }
        if (!submitSm.getDestinationAddr().equals("12345678901234567890"))
        {
            fail("Corrupted Destination Address detected.");
        }
        
        try { submitSm.setEsmClass((byte) 0); } catch(SMPPException smppe)
	    { fail("Could not set EsmClass value."); }
        
        try { submitSm.setProtocolId((byte) 0); } catch(SMPPException smppe)
	    { fail("Could not set ProtocolId value."); }
        
        // The priority flag setter takes an int, unlike the byte setters around it; only 0 is
        // tried.
        try { submitSm.setPriorityFlag(0); } catch(SMPPException smppe)
	    { fail("Could not set Priority Flag value."); }
        
        // Schedule delivery time allows either an empty string or exactly 16 characters. A short
        // non-empty value such as "123" must be rejected, so the rule is not just a maximum
        // length.
        try { submitSm.setScheduleDeliveryTime(""); } catch(SMPPException smppe)
	    { fail("Could not set Schedule Delivery Time."); }
        
        try { submitSm.setScheduleDeliveryTime("1234567890123456"); } catch(SMPPException smppe)
	    { fail("Could not set Schedule Delivery Time."); }
        
        try { submitSm.setScheduleDeliveryTime("123");
            fail("Invalid schedule delivery time value was set."); } catch(SMPPException ignored) { }
        // The getter must return the accepted 16-character string after the 3-character attempt
        // fails.
        if (!submitSm.getScheduleDeliveryTime().equals("1234567890123456"))
        {
            fail("Corrupted Destination Address detected.");
        }
        
        // Validity period follows the same empty-or-16 rule; here the rejected value has 7
        // characters.
        try { submitSm.setValidityPeriod(""); } catch(SMPPException smppe)
	    { fail("Could not set Validity Period value."); }
        
        try { submitSm.setValidityPeriod("1234567890123456"); } catch(SMPPException smppe)
	    { fail("Could not set Validity Period value."); }
        
        try { submitSm.setValidityPeriod("1234567");
            fail("Invalid validity period value was set."); } catch(SMPPException ignored) { }
        if (!submitSm.getValidityPeriod().equals("1234567890123456"))
        {
            fail("Corrupted Destination Address detected.");
        }
        
        try { submitSm.setRegisteredDelivery((byte) 0); } catch(SMPPException smppe)
	    { fail("Could not set Registered Delivery value."); }
        
        try { submitSm.setReplaceIfPresentFlag(0); } catch(SMPPException smppe)
	    { fail("Could not set Repace If Present value."); }
        
        try { submitSm.setDataCoding((byte) 0); } catch(SMPPException smppe)
	    { fail("Could not set Data Coding value."); }
        
        // "".getBytes() gives a zero-length array, so an empty short message must be accepted.
        try { submitSm.setShortMessage("".getBytes()); } catch(SMPPException smppe)
	    { fail("Could not set Short Message value."); }
        
        // On this context 160 bytes must fit while 255 bytes must be refused; the version-3 test
        // allows up to 254.
        try { submitSm.setShortMessage(new byte[160]); } catch(SMPPException smppe)
	    { fail("Could not set Short Message value."); }
        
        try { submitSm.setShortMessage(new byte[255]);
            fail("Invalid short message value was set."); } catch(SMPPException ignored) { }
        
        // From here on, every optional field setter is expected to throw on this context. Calling
        // fail inside the try means a setter that returns normally fails the test.
        try { submitSm.setUserMessageReference(0); fail("UserMessageReference value was set.");
        } catch(SMPPException ignore) { }
        
        try { submitSm.setSourcePort(0); fail("SourcePort value was set."); } catch(SMPPException ignore) { }
        
        try { submitSm.setSourceAddrSubunit(0); fail("SourceAddressSubunit value was set."); }
        catch(SMPPException ignore) { }
        
        // This rejection case and the next share the SourceAddressSubunit message even though they
        // call other setters, so look at the call, not the message, when one fails.
        try { submitSm.setDestinationPort(0); fail("SourceAddressSubunit value was set."); }
        catch(SMPPException ignore) { }
        
        try { submitSm.setDestAddrSubunit(0); fail("SourceAddressSubunit value was set.");
        } catch(SMPPException ignore) { }
        
        try { submitSm.setSarMsgRefNum(0); fail("SarMsgRefNum value was set.");
        } catch(SMPPException ignore) { }
        
        try { submitSm.setSarTotalSegments(0); fail("SarTotalSegments value was set.");
        } catch(SMPPException ignore) { }
        
        try { submitSm.setSarSegmentSeqnum(0); fail("SarSegmentSeqnum value was set.");
        } catch(SMPPException ignore) { }
        
        try { submitSm.setMoreMessagesToSend(0); fail("MoreMessagesToSend value was set.");
        } catch(SMPPException ignore) { }
        
        try { submitSm.setPayloadType(0); fail("PayloadType value was set."); }
        catch(SMPPException ignore) { }
        
        // Even a zero-length payload must be refused here, so the rejection depends on the field
        // itself and not on its size.
        try { submitSm.setMessagePayload(new byte[0]); fail("MessagePayload value was set.");
        } catch(SMPPException ignore) { }
        
        try { submitSm.setPrivacyIndicator(0); fail("PrivacyIndicator value was set.");
        } catch(SMPPException ignore) { }
        
        // A 4-byte callback number is accepted on the version-3 context but must be rejected here.
        try { submitSm.setCallbackNum(new byte[4]); fail("CallbackNum value was set."); }
        catch(SMPPException ignored) { }
        
        try { submitSm.setCallbackNumPresInd((byte) 0); fail("CallbackNum value was set.");
        } catch(SMPPException ignored) { }
        
        try { submitSm.setCallbackNumAtag(new byte[2]); fail("CallbackNumAtag value was set.");
        } catch(SMPPException ignored) { }
        
        try { submitSm.setSourceSubaddress(new byte[2]); fail("SourceSubaddress value was set.");
        } catch(SMPPException ignored) { }
        
        try { submitSm.setDestSubaddress(new byte[2]); fail("DestSubaddress value was set.");
        } catch(SMPPException ignored) { }
        
        try { submitSm.setUserResponseCode(0); fail("UserResponseCode value was set.");
        } catch(SMPPException ignore) { }
        
        try { submitSm.setDisplayTime(0); fail("DisplayTime value was set.");
        } catch(SMPPException ignore) { }
        
        try { submitSm.setSmsSignal((short) 0); fail("SmsSignal value was set.");
        } catch(SMPPException ignore) { }
        
        try { submitSm.setMsValidity(0); fail("MsValidity value was set.");
        } catch(SMPPException ignore) { }
        
        try { submitSm.setMsMsgWaitFacilities((byte) 0); fail("MsMsgWaitFacilities value was set.");
        } catch(SMPPException ignore) { }
        
        try { submitSm.setNumberOfMessages(0); fail("NumberOfMessages value was set.");
        } catch(SMPPException ignore) { }
        
        // setAlertOnMessageDelivery takes no argument; the call alone must be rejected on this
        // context.
        try { submitSm.setAlertOnMessageDelivery(); fail("AlertOnMessageDelivery value was set.");
        } catch(SMPPException ignore) { }
        
        try { submitSm.setLanguageIndicator(0); fail("Language Indicator value was set.");
        } catch(SMPPException ignored) { }
        
        try { submitSm.setItsReplyType(0); fail("ItsReplyType value was set.");
        } catch(SMPPException ignored) { }
        
        try { submitSm.setItsSessionInfo(new byte[0]); fail("ItsSessionInfo value was set.");
        } catch(SMPPException ignored) { }
        
        // The last optional setter; if all of them throw as expected, the method ends without an
        // assertion failure.
        try { submitSm.setUssdServiceOp(0); fail("UssdServiceOp value was set.");
        } catch(SMPPException ignored) { }
    }
    
    /**
     * submit_sm on the protocolVersion 3 context. The mandatory-field checks repeat the version-2
     * test except for the short message limit, and every optional setter must now succeed. Several
     * optional byte-array fields also get length-bound checks.
     */
    public void testSubmitSmPdu34()
    {
        SmppPduSubmitSm submitSm = new SmppPduSubmitSm(connectionContext34);
        
        try { submitSm.setServiceType(""); } catch(SMPPException smppe)
	    { fail("Could not set Service Type value."); }
        
        try { submitSm.setServiceType("12345"); } catch(SMPPException smppe)
	    { fail("Could not set Service Type value."); }
        
        try { submitSm.setServiceType("123456");
            fail("Invalid Service Type value has been set."); } catch(SMPPException ignored) { }
        if (!submitSm.getServiceType().equals("12345"))
        {
            fail("Corrupted Service Type detected.");
        }
        
        try { submitSm.setSourceAddrTon((byte) 0); } catch(SMPPException smppe)
	    { fail("Could not set Source Address Ton value."); }
        
        try { submitSm.setSourceAddrNpi((byte) 0); } catch(SMPPException smppe)
	    { fail("Could not set Source Address Npi value."); }
        
        try { submitSm.setSourceAddr(""); } catch(SMPPException smppe)
	    { fail("Could not set Source Address value."); }
        
        try { submitSm.setSourceAddr("12345678901234567890"); } catch(SMPPException smppe)
	    { fail("Could not set Source Address value."); }
        
        try { submitSm.setSourceAddr("123456789012345678901");
            fail("Invalid source address value has been set"); } catch(SMPPException ignored) { }
        if (!submitSm.getSourceAddr().equals("12345678901234567890"))
        {
            fail("Corrupted Source Address detected.");
        }
        
        try { submitSm.setDestAddrTon((byte) 0); } catch(SMPPException smppe)
	    { fail("Could not set Dest Address Ton value."); }
        
        try { submitSm.setDestAddrNpi((byte) 0); } catch(SMPPException smppe)
	    { fail("Could not set Dest Address Npi value."); }
        
        try { submitSm.setDestinationAddr(""); } catch(SMPPException smppe)
	    { fail("Could not set Destination Address value."); }
        
        try { submitSm.setDestinationAddr("12345678901234567890"); } catch(SMPPException smppe)
	    { fail("Could not set Destination Address value."); }
        
        try { submitSm.setDestinationAddr("123456789012345678901");
            fail("Invalid destination address value has been set."); } catch(SMPPException ignored) { }
        if (!submitSm.getDestinationAddr().equals("12345678901234567890"))
        {
            fail("Corrupted Destination Address detected.");
        }
        
        try { submitSm.setEsmClass((byte) 0); } catch(SMPPException smppe)
	    { fail("Could not set EsmClass value."); }
        
        try { submitSm.setProtocolId((byte) 0); } catch(SMPPException smppe)
	    { fail("Could not set ProtocolId value."); }
        
        try { submitSm.setPriorityFlag(0); } catch(SMPPException smppe)
	    { fail("Could not set Priority Flag value."); }
        
        try { submitSm.setScheduleDeliveryTime(""); } catch(SMPPException smppe)
	    { fail("Could not set Schedule Delivery Time."); }
        
        try { submitSm.setScheduleDeliveryTime("1234567890123456"); } catch(SMPPException smppe)
	    { fail("Could not set Schedule Delivery Time."); }
        
        try { submitSm.setScheduleDeliveryTime("123");
            fail("Invalid schedule delivery time value was set."); } catch(SMPPException ignored) { }
        if (!submitSm.getScheduleDeliveryTime().equals("1234567890123456"))
        {
            fail("Corrupted Destination Address detected.");
        }
        
        try { submitSm.setValidityPeriod(""); } catch(SMPPException smppe)
	    { fail("Could not set Validity Period value."); }
        
        try { submitSm.setValidityPeriod("1234567890123456"); } catch(SMPPException smppe)
	    { fail("Could not set Validity Period value."); }
        
        try { submitSm.setValidityPeriod("1234567");
            fail("Invalid validity period value was set."); } catch(SMPPException ignored) { }
        if (!submitSm.getValidityPeriod().equals("1234567890123456"))
        {
            fail("Corrupted Destination Address detected.");
        }
        
        try { submitSm.setRegisteredDelivery((byte) 0); } catch(SMPPException smppe)
	    { fail("Could not set Registered Delivery value."); }
        
        try { submitSm.setReplaceIfPresentFlag(0); } catch(SMPPException smppe)
	    { fail("Could not set Repace If Present value."); }
        
        try { submitSm.setDataCoding((byte) 0); } catch(SMPPException smppe)
	    { fail("Could not set Data Coding value."); }
        
        try { submitSm.setShortMessage("".getBytes()); } catch(SMPPException smppe)
	    { fail("Could not set Short Message value."); }
        
        // Here 254 bytes must be accepted, against 160 in the version-2 test; 255 is still
        // rejected in both.
        try { submitSm.setShortMessage(new byte[254]); } catch(SMPPException smppe)
	    { fail("Could not set Short Message value."); }
        
        try { submitSm.setShortMessage(new byte[255]);
            fail("Invalid short message value was set."); } catch(SMPPException ignored) { }
        
        // Opposite pattern from the version-2 test: the setter must return normally, and a thrown
        // SMPPException fails the test.
        try { submitSm.setUserMessageReference(0); } catch(SMPPException ignored)
	    { fail("Could not set UserMessageReference value."); }
        
        try { submitSm.setSourcePort(0); } catch(SMPPException ignored)
	    { fail("Could not set SourcePort value."); }
        
        try { submitSm.setSourceAddrSubunit(0); } catch(SMPPException ignored)
	    { fail("Could not set SourceAddressSubunit value."); }
        
        try { submitSm.setDestinationPort(0); } catch(SMPPException ignored)
	    { fail("Could not set SourceAddressSubunit value."); }
        
        try { submitSm.setDestAddrSubunit(0); } catch(SMPPException ignored)
	    { fail("Could not set SourceAddressSubunit value."); }
        
        // The same accept check written on one line; the SAR setters that follow are checked the
        // same way.
        try { submitSm.setSarMsgRefNum(0); } catch(SMPPException ignored) { fail("Could not set SarMsgRefNum value."); }
        
        try { submitSm.setSarTotalSegments(0); } catch(SMPPException ignored)
	    { fail("Could not set SarTotalSegments value."); }
        
        try { submitSm.setSarSegmentSeqnum(0); } catch(SMPPException ignored)
	    { fail("Could not set SarSegmentSeqnum value."); }
        
        try { submitSm.setMoreMessagesToSend(0); } catch(SMPPException ignored)
	    { fail("Could not set MoreMessagesToSend value."); }
        
        try { submitSm.setPayloadType(0); } catch(SMPPException ignored)
	    { fail("Could not set PayloadType value."); }
        
        // A zero-length payload must be accepted on this context.
        try { submitSm.setMessagePayload(new byte[0]); } catch(SMPPException ignored)
	    { fail("Could not set MessagePayload value."); }
        
        try { submitSm.setPrivacyIndicator(0); } catch(SMPPException ignored)
	    { fail("Could not set PrivacyIndicator value."); }
        
        // Callback number length must be between 4 and 19 bytes: 4 and 19 pass, and 20 and 3, just
        // outside each end, must throw.
        try { submitSm.setCallbackNum(new byte[4]); } catch(SMPPException smppe)
	    { fail("Could not set Callback Num value."); }
        
        try { submitSm.setCallbackNum(new byte[19]); } catch(SMPPException smppe)
	    { fail("Could not set Callback Num value."); }
        
        try { submitSm.setCallbackNum(new byte[20]);
            fail("Invalid Callback Num value was set."); } catch(SMPPException ignored) { }
        // Lower-bound check: 3 bytes, one below the minimum, must be rejected.
        try { submitSm.setCallbackNum(new byte[3]);
            fail("Invalid Callback Num value was set."); } catch(SMPPException ignored) { }
        
        try { submitSm.setCallbackNumPresInd((byte) 0); } catch(SMPPException ignored)
	    { fail("Could not set CallbackNumPresInd value."); }
        
        // Callback number alpha tag must be between 2 and 65 bytes; 66 and an empty array must
        // both be rejected.
        try { submitSm.setCallbackNumAtag(new byte[2]); } catch(SMPPException smppe)
	    { fail("Could not set Callback Num Atag value."); }
        
        try { submitSm.setCallbackNumAtag(new byte[65]); } catch(SMPPException smppe)
	    { fail("Could not set Callback Num Atag value."); }
        
        try { submitSm.setCallbackNumAtag(new byte[66]);
            fail("Invalid Callback Num Atag value was set."); } catch(SMPPException ignored) { }
        // A zero-length tag must be rejected on this context, while a zero-length payload is
        // accepted above.
        try { submitSm.setCallbackNumAtag(new byte[0]);
            fail("Invalid Callback Num Atag value was set."); } catch(SMPPException ignored) { }
        
        // Source subaddress must be between 2 and 23 bytes. The failure messages on these two
        // accept cases name the callback tag, but the setter being checked is setSourceSubaddress.
        try { submitSm.setSourceSubaddress(new byte[2]); } catch(SMPPException smppe)
	    { fail("Invalid Callback Num Atag value was set."); }
        
        try { submitSm.setSourceSubaddress(new byte[23]); } catch(SMPPException smppe)
	    { fail("Invalid Callback Num Atag value was set."); }
        
        try { submitSm.setSourceSubaddress(new byte[24]);
            fail("Invalid Source Subaddress value was set."); } catch(SMPPException ignored) { }
        // One byte, just below the minimum of 2, must be rejected.
        try { submitSm.setSourceSubaddress(new byte[1]);
            fail("Invalid Source Subaddress value was set."); } catch(SMPPException ignored) { }
        
        // Destination subaddress uses the same 2-to-23 byte range as the source subaddress.
        try { submitSm.setDestSubaddress(new byte[2]); } catch(SMPPException smppe)
	    { fail("Could not set Dest Subaddress value."); }
        
        try { submitSm.setDestSubaddress(new byte[23]); } catch(SMPPException smppe)
	    { fail("Could not set Dest Subaddress value."); }
        
        try { submitSm.setDestSubaddress(new byte[24]);
            fail("Invalid Destination Subaddress value was set."); } catch(SMPPException ignored) { }
        try { submitSm.setDestSubaddress(new byte[1]);
            fail("Invalid Destination Subaddress value was set."); } catch(SMPPException ignored) { }
        
        // Only 2 bytes are tested as valid and 3 as invalid, so this field is checked at a single
        // allowed length.
        try { submitSm.setItsSessionInfo(new byte[2]); } catch(SMPPException smppe)
	    { fail("Could not set the Session Info value."); }
        try { submitSm.setItsSessionInfo(new byte[3]);
            fail("Invalid Its Session Info value was set."); } catch(SMPPException ignored) { }
        
        // USSD service op is accepted here and rejected in the version-2 test.
        try { submitSm.setUssdServiceOp(0); } catch(SMPPException ignored)
	    { fail("Could not set UssdServiceOp value."); }
    }
    
    /**
     * Shared by the three bind request tests. Each string field is checked at empty, at a maximum
     * accepted length and one length longer, and the getter must keep the accepted value: system
     * id 14 and 16, password 8 and 9, system type 12 and 13, address range 40 and 41.
     */
    private final void verifyBindPdu(SmppPduBindRequest bind)
    {
        try { bind.setSystemId(""); } catch(SMPPException smppe)
	    { fail("Could not set System Id value."); }
        
        try { bind.setSystemId("12345678012345"); } catch(SMPPException smppe)
	    { fail("Could not set System Id value."); }
        
        // The accepted system id has 14 characters and the rejected one has 16, so these cases do
        // not show which of the two the limit lies between.
        try { bind.setSystemId("1234567890123456");
            fail("Invalid System Id value was set."); } catch(SMPPException ignored) { }
        if (!bind.getSystemId().equals("12345678012345"))
        {
            fail("Corrupted System Id detected.");
        }
        
        try { bind.setPassword(""); } catch(SMPPException smppe)
	    { fail("Could not set Password value."); }
        
        try { bind.setPassword("12345678"); } catch(SMPPException smppe)
	    { fail("Could not set Password value."); }
        
        try { bind.setPassword("123456789");
            fail("Invalid Password value was set."); } catch(SMPPException ignored) { }
        // Checks that the 9-character password attempt left the 8-character one stored.
        if (!bind.getPassword().equals("12345678"))
        {
            fail("Corrupted Password detected.");
        }
        
        try { bind.setSystemType(""); } catch(SMPPException smppe)
	    { fail("Could not set System Type value."); }
        
        try { bind.setSystemType("123456789012"); } catch(SMPPException smppe)
	    { fail("Could not set System Type value."); }
        
        try { bind.setSystemType("1234567890123");
            fail("Invalid System Type value was set."); } catch(SMPPException ignored) { }
        if (!bind.getSystemType().equals("123456789012"))
        {
            fail("Corrupted System Type detected.");
        }
        
        try { bind.setAddressRange(""); } catch(SMPPException smppe)
	    { fail("Could not set Address Range value."); }
        
        // 40 characters must be accepted as the address range; the next case adds one character
        // and must be rejected.
        try { bind.setAddressRange("1234567890123456789012345678901234567890");
        } catch(SMPPException smppe) { fail("Could not set Address Range value."); }
        
        try { bind.setAddressRange("12345678901234567890123456789012345678901");
            fail("Invalid address range value was set."); } catch(SMPPException ignored) { }
        if (!bind.getAddressRange().equals("1234567890123456789012345678901234567890"))
        {
            fail("Corrupted Address Range detected.");
        }
    }
    
    /**
     * Shared by both response helpers: system id must accept an empty string and 15 characters and
     * reject 16. Unlike the bind request helper, it does not read the value back after the
     * rejection.
     */
    private final void verifyBindRespPdu(SmppPduBindResponse bindResp)
    {
        try { bindResp.setSystemId(""); } catch(SMPPException smppe)
	    { fail("Could not set System Id value."); }
        
        try { bindResp.setSystemId("123456789012345"); } catch(SMPPException smppe)
	    { fail("Could not set System Id value."); }
        
        try { bindResp.setSystemId("1234567890123456");
            fail("Invalid System Id value was set."); } catch(SMPPException ignored) { }
    }
    
    /**
     * Version-2 response check: after the shared system id checks, setting ScInterfaceVersion at
     * all must throw SMPPException.
     */
    private final void verifyBindRespPdu33(SmppPduBindResponse bindResp)
    {
        verifyBindRespPdu(bindResp);
        
        try { bindResp.setScInterfaceVersion((byte) 0x33);
            fail("Invalid ScInterfaceVersion value was set."); } catch(SMPPException ignored) { }
    }
    
    /**
     * Version-3 response check: the same ScInterfaceVersion value must now be accepted, and a
     * thrown SMPPException fails the test.
     */
    private final void verifyBindRespPdu34(SmppPduBindResponse bindResp)
    {
        verifyBindRespPdu(bindResp);
        
        try { bindResp.setScInterfaceVersion((byte) 0x33); } catch(SMPPException smppe)
	    { fail("Could not set ScInterfaceVersion value."); }
    }
    
    /**
     * Runs every test method of this class with JUnit's text runner. TestSuite finds public
     * methods whose names start with "test" by reflection.
     */
    public static void main(String[] args)
    {
        junit.textui.TestRunner.run(new TestSuite(network365.agora.unittest.connector.smpp.PduTest.class));
    }
}
