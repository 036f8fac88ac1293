package network365.agora.unittest.connector.smpp;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.api.server.ServiceContext;
import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SMPPMessageSplitter;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppConnectorConfig;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPdu;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitMulti;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitMultiResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitSmResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppProtocolException;
import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.DeliveryStatusRecipientsMessage;
import network365.agora.unittest.framework.message.HandoverStatusRecipientsSelectedMessage;
import network365.agora.unittest.framework.message.InvalidPartialRecipientsMessage;
import network365.agora.unittest.framework.message.InvalidRecipientsMessage;
import network365.agora.unittest.framework.message.MixedAddressFactory;
import network365.agora.unittest.framework.message.MixedAddressTypeMessage;
import network365.agora.unittest.framework.message.MultiRecipientMessage;
import network365.agora.unittest.framework.message.MultipartAlternativeBinaryMessage;
import network365.agora.unittest.framework.message.MultipartAlternativeTextMessage;
import network365.agora.unittest.framework.message.NestedMessage;
import network365.agora.unittest.framework.message.SmsAddressFactory;
import network365.agora.unittest.framework.message.TestMessage;

import org.apache.log4j.Category;

/**
 * Unit test for SMPP Message Splitter.
 */
public class SMPPMessageSplitterTest extends TestCase implements ServiceContext {

    /**
     * Category for logging for this class.
     */
    private static final Category log = Category.getInstance( SMPPMessageSplitterTest.class );

    /**
     * Connector config class for use by tests.
     */
    private SmppConnectorConfig smppConnectorConfig;

    /**
     * Connection context class for use by tests.
     */
    private ConnectionContext connectionContext;

    /**
     * Message splitter class for use by tests.
     */
    private SMPPMessageSplitter messageSplitter;


// Constructors


    /**
     * Create an instance of the named test.
     *
     * @param name  Name of this instance of this test.
     */
    public SMPPMessageSplitterTest( String name ) {
        super( name );
    }


// fulfill ServiceContext contract.


    /**
     * Log an event message.
     *
     * @param eventLevel    Level/severity of event.
     * @param eventMsg      The event message itself.
     */
    public void logEvent( int eventLevel, Object eventMsg ) {

        // Log in accordance with severity level.
        switch ( eventLevel ) {
        // Levels are matched exactly. Any value not listed, including ones between these cases, is
        // dropped silently, so a new level needs its own case to show up in the test log.
        case 50:
        case 60:
            log.debug( eventMsg );
            break;

        case 55:
        case 65:
            log.info( eventMsg );
            break;

        case 70:
        case 75:
            log.warn( eventMsg );
            break;

        case 80:
            log.error( eventMsg );
            break;

        case 85:
        case 90:
            log.fatal( eventMsg );
            break;

        default:
        // Log nothing...
        }
    }


    /**
     * Log an event message.
     * This is a legacy method and is deprecated.
     *
     * @param eventLevel    Level/severity of event.
     * @param eventCode     Code for this class of event.
     * @param eventMsg      The event message itself.
     */
    public void logEvent( int eventLevel, int eventCode, Object eventMsg ) {

        // In a unit test this should never get called.
        fail( "Deprecated logEvent() called. Please correct." );
    }


// Create and destroy the fixtures of this test case.


    /**
     * Set up the fixtures of this test case.
     */
    public void setUp() {

        // Set the SMPP connector configuration to use the standard test config.
        this.smppConnectorConfig = new SmppConnectorConfig();
        // The charset set here must match the "us-ascii" decoding in
        // testSubmitMultipartAlternativeText, or the short-message comparison fails. setUp runs
        // before every test, so batch sizes set inside one test do not carry over to the next. The
        // test itself is the ServiceContext handed to the connection context, so events from the
        // splitter reach logEvent.
        this.smppConnectorConfig.setSmscDefaultCharset( "us-ascii" );

        // We'll also need a test connection context for the splitter to use...
        this.connectionContext = new ConnectionContext( this );

        // And we'll need to set the protocol version of the SMSC...
        this.connectionContext.protocolVersion = 3;

        // Now, we can create the splitter itself.
        this.messageSplitter = new SMPPMessageSplitter( this.smppConnectorConfig, this.connectionContext );
    }


// Unit test methods


    /**
     * Test splitting a message with an unsupported content type.
     */
    public void testUnsupportedContentType() {
        // Generate a message with a unsupported content type.
        AddressFactory addrFactory = new SmsAddressFactory();
        // The nested content type is the case the splitter cannot encode. Zero PDUs and a single
        // unroutable NDR are expected.
        TestMessage testMsg = new NestedMessage( addrFactory );

        // Now, try to use this message to generate a submit_sm PDU...
        SmppPdu[] requests = this.messageSplitter.makeSubmitRequests( testMsg.asMessage() );

        // Verify that no PDUs were produced.
        assertEquals( "Incorrect count of messages returned. ", 0, requests.length );

        // Look for the status messages that we should have...
        Message[] statusMsgs = this.messageSplitter.getDeliveryStatusMessages();

        // Check out the array of returned status messages.
        assertEquals( "Status message array is incorrect length.", 3, statusMsgs.length );
        // The status array always has three slots: 0 for the handover status, 1 for the unroutable
        // NDR and 2 for the rejected NDR. A slot is null when no message of that kind was
        // produced.
        assertNull( "Unexpected handover status message returned.", statusMsgs[0] );
        assertNotNull( "No unroutable NDR returned.", statusMsgs[1] );
        assertNull( "Unexpected rejected NDR returned.", statusMsgs[2] );

        // Now take a look at that unroutable NDR!
        String[] unroutableRecipientTypes = { "SMS" };
        String[] unroutableRecipients = { "0862468001" };
        // The expected 'To' here is 50051 rather than the 50050 expected by the other NDR checks.
        // The failure is for the whole message, so the recipient lands in the unroutable NDR, not
        // the rejected one.
        verifyNonDeliveryMsg( statusMsgs[1], "50051", unroutableRecipientTypes, unroutableRecipients, 2 );
    }


    /**
     * Test splitting of a multipart/alternative text message.
     */
    public void testSubmitMultipartAlternativeText() {
        // Build test-case for this test.
        AddressFactory addrFactory = new SmsAddressFactory();
        TestMessage testMsg = new MultipartAlternativeTextMessage( addrFactory );

        // OK, ask the message splitter to do what it does best.
        SmppPdu[] requests = this.messageSplitter.makeSubmitRequests( testMsg.asMessage() );

        // Verify that the splitter produced what we expected...
        assertEquals( "Incorrect number of PDUs returned.", 1, requests.length );
        assertTrue( "Message splitter returned incorrect request PDU.", requests[0] instanceof SmppPduSubmitSm );

        // We simply check the content of the message pdu.
        String shortMsg = null;
        try {
            SmppPduSubmitSm pdu = (SmppPduSubmitSm) requests[0];
            // The bytes are decoded with the same charset the config names, so they compare
            // directly with the plain text below.
            shortMsg = new String( pdu.getShortMessage(), "us-ascii" );
        } catch ( UnsupportedEncodingException uee ) {
            String failMsg = new StringBuffer( 128 ).append( "Failed to decode short message as 'us-ascii'. " ) .append( uee.toString() ) .toString();
            fail( failMsg );
        }
        assertEquals( "Encoded message included incorrect content.", "Hello world.", shortMsg );
    }


    /**
     * Test splitting of a multipart/alternative binary message.
     */
    public void testSubmitMultipartAlternativeBinary() {
        // Build test-case for this test.
        AddressFactory addrFactory = new SmsAddressFactory();
        TestMessage testMsg = new MultipartAlternativeBinaryMessage( addrFactory );

        // OK, ask the message splitter to do what it does best.
        SmppPdu[] requests = this.messageSplitter.makeSubmitRequests( testMsg.asMessage() );

        // Verify that the splitter produced what we expected...
        assertEquals( "Incorrect number of PDUs returned.", 1, requests.length );
        assertTrue( "Message splitter returned incorrect request PDU.", requests[0] instanceof SmppPduSubmitSm );

        // We simply check the content of the message pdu.
        byte[] binaryContent = null;
        SmppPduSubmitSm pdu = (SmppPduSubmitSm) requests[0];
        binaryContent = pdu.getShortMessage();
        // The bytes are compared exactly, so the splitter must pass the binary alternative through
        // unchanged.
        assertTrue( "Encoded binary content is incorrect.", Arrays.equals( MultipartAlternativeBinaryMessage.GSM_BINARY, binaryContent ) );
    }


    /**
     * Test splitting of a message that contains recipients that cannot
     * be routed via SMPP.
     */
    public void testSubmitUnroutableRecipients() {
        // First, we'll create the message...
        MixedAddressFactory addrFactory = new MixedAddressFactory();
        TestMessage testMsg = new MixedAddressTypeMessage( addrFactory, new String[] { "SMS", "SMTP" } );

        // Set the recipient batch size for the connector.
        this.smppConnectorConfig.setRecipientBatchSize( 4 );

        // OK, ask the message splitter to do what it does best.
        SmppPdu[] requests = this.messageSplitter.makeSubmitRequests( testMsg.asMessage() );

        // Verify that the splitter produced what we expected...
        assertEquals( "Incorrect number of PDUs returned.", 1, requests.length );
        assertTrue( "Request PDU is of incorrect type.", requests[0] instanceof SmppPduSubmitSm );

        // We need to respond to the PDU.
        SmppPduSubmitSm ssmPdu = (SmppPduSubmitSm) requests[0];
        SmppPduSubmitSmResp ssmRespPdu = null;
        try {
            ssmRespPdu = ( SmppPduSubmitSmResp ) ssmPdu.getResponseInstance();
            ssmRespPdu.setStatus( 0 );
            // The message ID is set so the response counts as accepted. Slot 0 must still be null,
            // so an accepted recipient alone does not produce a handover status here.
            ssmRespPdu.setMessageId( "abcdefg-0000000" );
        } catch ( SmppProtocolException spe ) {
            String failMsg = new StringBuffer( 128 ).append( "Failed to generate submit_sm_resp PDU. " ) .append( spe.toString() ) .toString();
            fail( failMsg );
        }

        // Pass the response to the message splitter.
        this.messageSplitter.onSubmitSmResponse( ssmPdu, ssmRespPdu );

        // OK, let's check out any delivery status messages returned...
        Message[] statusMsgs = this.messageSplitter.getDeliveryStatusMessages();

        // Check out the array of returned status messages.
        assertEquals( "Status message array is incorrect length.", 3, statusMsgs.length );
        assertNull( "Unexpected handover status message returned.", statusMsgs[0] );
        // The SMTP recipient is reported as unroutable even though the only PDU succeeded, so
        // routing failures are kept apart from response handling.
        assertNotNull( "No unroutable NDR returned.", statusMsgs[1] );
        assertNull( "Unexpected rejected NDR returned.", statusMsgs[2] );

        // Now take a look at that unroutable NDR!
        String[] unroutableRecipientTypes = { "SMTP" };
        String[] unroutableRecipients = { "joe.bloggs@bloggsmail.com" };
        verifyNonDeliveryMsg( statusMsgs[1], "50050", unroutableRecipientTypes, unroutableRecipients, 2 );
    }


    /**
     * Test splitting of a message with an invalid recipient list.
     */
    public void testSubmitInvalidRecipientList() {
        // Generate a message with invalid recipients.
        SmsAddressFactory addrFactory = new SmsAddressFactory();
        TestMessage testMsg = new InvalidRecipientsMessage( addrFactory );

        // Now, try to use this message to generate a submit_sm PDU...
        SmppPdu[] requests = this.messageSplitter.makeSubmitRequests( testMsg.asMessage() );

        // Verify that no PDUs were produced.
        assertEquals( "Incorrect number of PDUs returned. ", 0, requests.length );

        // Look for the status messages that we should have...
        Message[] statusMsgs = this.messageSplitter.getDeliveryStatusMessages();

        // Check out the array of returned status messages.
        assertEquals( "Status message array is incorrect length.", 3, statusMsgs.length );
        assertNull( "Unexpected handover status message returned.", statusMsgs[0] );
        assertNotNull( "No unroutable NDR returned.", statusMsgs[1] );
        assertNull( "Unexpected rejected NDR returned.", statusMsgs[2] );

        // Now take a look at that unroutable NDR!
        String[] unroutableRecipientTypes = { "SMS", "SMS", "SMS", "SMS", "SMS" };
        // The empty address and the 65-digit address belong to the invalid set. The NDR must list
        // all five in message order, each with status 2, and no PDU is built.
        String[] unroutableRecipients = { "353862468100", "0862468101", "353862468102", "", "12345678911234567892123456789312345678941234567895123456789612345" };
        verifyNonDeliveryMsg( statusMsgs[1], "50050", unroutableRecipientTypes, unroutableRecipients, 2 );
    }


    /**
     * Test splitting of a message that contains some invalid recipients.
     */
    public void testSubmitPartialInvalidRecipientList() {
        // Generate a test to be split.
        SmsAddressFactory addrFactory = new SmsAddressFactory();
        TestMessage testMsg = new InvalidPartialRecipientsMessage( addrFactory );

        // Set the recipient batch size for the connector.
        this.smppConnectorConfig.setRecipientBatchSize( 4 );

        // Now, try to use this message to generate a submit_multi PDU...
        SmppPdu[] requests = this.messageSplitter.makeSubmitRequests( testMsg.asMessage() );

        // Verify that we got the PDU we were expecting.
        assertEquals( "Incorrect number of PDUs returned. ", 1, requests.length );
        assertTrue( "Incorrect submit PDU returned.",requests[0] instanceof SmppPduSubmitMulti );
        SmppPduSubmitMulti multiPdu1 = (SmppPduSubmitMulti) requests[0];

        // Verify the contents of the PDU.
        verifySubmitMultiPdu( multiPdu1, new String[] { "353862468000", "0862468001", "353862468002" } );

        // Send a response to the PDU.
        SmppPduSubmitMultiResp multiRespPdu = null;
        try {
            multiRespPdu = (SmppPduSubmitMultiResp) multiPdu1.getResponseInstance();
            multiRespPdu.setStatus( 0 );
            multiRespPdu.setMessageId( "abcdefg-0000000" );
        } catch ( SmppProtocolException spe ) {
            String failMsg = new StringBuffer( 128 ).append( "Failed to generate submit_sm_resp PDU. " ) .append( spe.toString() ) .toString();
            fail( failMsg );
        }
        this.messageSplitter.onSubmitMultiResponse( multiPdu1, multiRespPdu );

        // Look for the status messages that we should have...
        Message[] statusMsgs = this.messageSplitter.getDeliveryStatusMessages();

        // Check out the array of returned status messages.
        assertEquals( "Status message array is incorrect length.", 3, statusMsgs.length );
        assertNull( "Unexpected handover status message returned.", statusMsgs[0] );
        assertNotNull( "No unroutable NDR returned.", statusMsgs[1] );
        assertNull( "Unexpected rejected NDR returned.", statusMsgs[2] );

        // Now take a look at that unroutable NDR!
        String[] unroutableRecipientTypes = { "SMS", "SMS", "SMS" };
        String[] unroutableRecipients = { "353862468100", "0862468101", "353862468102" };
        verifyNonDeliveryMsg( statusMsgs[1], "50050", unroutableRecipientTypes, unroutableRecipients, 2 );
    }


    /**
     * Test splitting of a message that contains recipients for which some
     * succeed and some fail.
     */
    public void testSubmitSmPartialSuccess() {
        // First, we need to generate the test to be split.
        SmsAddressFactory addrFactory = new SmsAddressFactory();
        TestMessage testMsg = new MultiRecipientMessage( addrFactory );

        // Set the recipient batch size for the connector.
        this.smppConnectorConfig.setRecipientBatchSize( 1 );

        // Now, we can try to split the message into submit_sm requests.
        SmppPdu[] requests = this.messageSplitter.makeSubmitRequests( testMsg.asMessage() );

        // Verify that we got the PDUs we were expecting.
        assertEquals( "Incorrect number of PDUs returned. ", 2, requests.length );

        // OK, check out the first PDU.
        assertTrue( "Incorrect submit PDU returned. ", requests[0] instanceof SmppPduSubmitSm );
        SmppPduSubmitSm sendPdu1 = (SmppPduSubmitSm) requests[0];

        // Check out the second PDU...
        assertTrue( "Incorrect submit PDU returned. ", requests[1] instanceof SmppPduSubmitSm );
        SmppPduSubmitSm sendPdu2 = (SmppPduSubmitSm) requests[1];

        // Check the recipients of the two PDUs.
        assertEquals( "Incorrect recipient in first PDU.", "353862468000", sendPdu1.getDestinationAddr() );
        assertEquals( "Incorrect recipient in second PDU.", "0862468001", sendPdu2.getDestinationAddr() );

        // Generate responses to the PDUs.
        SmppPduSubmitSmResp respPdu1 = null;
        SmppPduSubmitSmResp respPdu2 = null;
        try {
            // First PDU...
            respPdu1 = (SmppPduSubmitSmResp) sendPdu1.getResponseInstance();
            respPdu1.setStatus( 0 );
            respPdu1.setMessageId( "abcdefg-0000000" );

            // Second PDU...
            respPdu2 = (SmppPduSubmitSmResp) sendPdu2.getResponseInstance();
            // A non-zero command status and no message ID mark this recipient as rejected. It must
            // appear in the rejected NDR (slot 2) with delivery status 6, not in the unroutable
            // one.
            respPdu2.setStatus( 8 );
        } catch ( SmppProtocolException spe ) {
            String failMsg = new StringBuffer( 128 ).append( "Failed to generate submit_sm_resp PDU. " ) .append( spe.toString() ) .toString();
            fail( failMsg );
        }
        this.messageSplitter.onSubmitSmResponse( sendPdu1, respPdu1 );
        this.messageSplitter.onSubmitSmResponse( sendPdu2, respPdu2 );

        // Look for the status messages that we should have...
        Message[] statusMsgs = this.messageSplitter.getDeliveryStatusMessages();

        // Check out the array of returned status messages.
        assertEquals( "Status message array is incorrect length.", 3, statusMsgs.length );
        assertNull( "Unexpected handover status message returned.", statusMsgs[0] );
        assertNull( "Unexpected unroutable NDR returned.", statusMsgs[1] );
        assertNotNull( "No rejected NDR returned.", statusMsgs[2] );

        // Now take a look at that rejected NDR!
        String[] rejectedRecipientTypes = { "SMS" };
        String[] rejectedRecipients = { "0862468001" };
        verifyNonDeliveryMsg( statusMsgs[2], "50050", rejectedRecipientTypes, rejectedRecipients, 6 );
    }


    /**
     * Test splitting of a message that contains recipients for which some
     * succeed and some fail using submit_multi.
     */
    public void testSubmitMultiPartialSuccess() {
        // First, we need to generate the test to be split.
        SmsAddressFactory addrFactory = new SmsAddressFactory();
        TestMessage testMsg = new MultiRecipientMessage( addrFactory );

        // Set the recipient batch size for the connector.
        this.smppConnectorConfig.setRecipientBatchSize( 4 );

        // Now, we can try to split the message into submit_multi requests.
        SmppPdu[] requests = this.messageSplitter.makeSubmitRequests( testMsg.asMessage() );

        // Verify that we got the PDU we were expecting.
        assertEquals( "Incorrect number of PDUs returned.", 1, requests.length );
        assertTrue( "Incorrect submit PDU returned.", requests[0] instanceof SmppPduSubmitMulti );
        SmppPduSubmitMulti multiPdu1 = (SmppPduSubmitMulti) requests[0];

        // Verify the contents of the PDU.
        verifySubmitMultiPdu( multiPdu1, new String[] { "353862468000", "0862468001" } );

        // Send a response to the PDU.
        SmppPduSubmitMultiResp multiRespPdu = null;
        try {
            multiRespPdu = (SmppPduSubmitMultiResp) multiPdu1.getResponseInstance();
            multiRespPdu.setStatus( 0 );
            multiRespPdu.setMessageId( "abcdefg-0000000" );
            // The response status stays 0 even though one destination is listed as unsuccessful.
            // The splitter must still report 0862468001 in the rejected NDR with status 6, while
            // 353862468000 is not reported.
            multiRespPdu.addUnsuccessfulDelivery( (byte) 2, (byte) 1, "0862468001", 255 );
        } catch ( SmppProtocolException spe ) {
            String failMsg = new StringBuffer( 128 ).append( "Failed to generate submit_sm_resp PDU. " ) .append( spe.toString() ) .toString();
            fail( failMsg );
        }
        this.messageSplitter.onSubmitMultiResponse( multiPdu1, multiRespPdu );

        // Look for the status messages that we should have...
        Message[] statusMsgs = this.messageSplitter.getDeliveryStatusMessages();

        // Check out the array of returned status messages.
        assertEquals( "Status message array is incorrect length.", 3, statusMsgs.length );
        assertNull( "Unexpected handover status message returned.", statusMsgs[0] );
        assertNull( "Unexpected unroutable NDR returned.", statusMsgs[1] );
        assertNotNull( "No rejected NDR returned.", statusMsgs[2] );

        // Now take a look at that rejected NDR!
        String[] rejectedRecipientTypes = { "SMS" };
        String[] rejectedRecipients = { "0862468001" };
        verifyNonDeliveryMsg( statusMsgs[2], "50050", rejectedRecipientTypes, rejectedRecipients, 6 );
    }


    /**
     * Test splitting a message with delivery status and using submit_multi.
     * This test is similar to a testSubmitMultiPartialSuccess() except that
     * the recipient list is longer and the batch size is greater. It checks
     * the recipients and the registered delivery parameter of each PDU.
     */
    public void testSubmitMultiDeliveryStatus() {
        // First, we need to generate the test to be split.
        SmsAddressFactory addrFactory = new SmsAddressFactory();
        TestMessage testMsg = new DeliveryStatusRecipientsMessage( addrFactory );

        // Set the recipient batch size for the connector.
        this.smppConnectorConfig.setRecipientBatchSize( 16 );

        // Now, we can try to split the message into multi submits.
        SmppPdu[] requests = this.messageSplitter.makeSubmitRequests( testMsg.asMessage() );

        // Verify that we got the PDUs we were expecting.
        assertEquals( "Incorrect number of PDUs returned. ", 2, requests.length );

        // OK, check out the first PDU.
        assertTrue( "First submit PDU is of incorrect type.", requests[0] instanceof SmppPduSubmitMulti );
        SmppPduSubmitMulti multiPdu1 = (SmppPduSubmitMulti) requests[0];

        // Check out the second PDU...
        assertTrue( "Second submit PDU is of incorrect type.", requests[1] instanceof SmppPduSubmitMulti );
        SmppPduSubmitMulti multiPdu2 = (SmppPduSubmitMulti) requests[1];

        // Verify that both PDUs contain the correct recipients...
        verifySubmitMultiPdu( multiPdu1, new String[] { "353862468000", "0862468001", "353862468002" } );
        verifySubmitMultiPdu( multiPdu2, new String[] { "0862468003", "353862468004", "0862468005" } );

        // Check the registered delivery parameter in the request pdus...
        assertEquals( "Incorrect registered delivery parameter in first PDU.", (byte) 1, multiPdu1.getRegisteredDelivery() );
        assertEquals( "Incorrect registered delivery parameter in second PDU.", (byte) 0, multiPdu2.getRegisteredDelivery() );
    }


    /**
     * Test splitting a message with handover status where we require exact
     * correlation.
     */
    public void testSubmitMultiHandoverStatusSuccess() {
        // First, we need to generate the test to be split.
        SmsAddressFactory addrFactory = new SmsAddressFactory();
        TestMessage testMsg = new HandoverStatusRecipientsSelectedMessage( addrFactory );

        // Set the recipient batch size for the connector.
        this.smppConnectorConfig.setRecipientBatchSize( 2 );

        // Now, we can try to split the message into multi submits.
        SmppPdu[] requests = this.messageSplitter.makeSubmitRequests( testMsg.asMessage() );

        // Verify that we got the PDUs we were expecting.
        assertEquals( "Incorrect number of PDUs returned. ", 3, requests.length );

        // OK, check out the first PDU.
        assertTrue( "First submit PDU is of incorrect type.", requests[0] instanceof SmppPduSubmitMulti );
        SmppPduSubmitMulti multiPdu1 = (SmppPduSubmitMulti) requests[0];

        // Check out the second PDU...
        assertTrue( "Second submit PDU is of incorrect type.", requests[1] instanceof SmppPduSubmitMulti );
        SmppPduSubmitMulti multiPdu2 = (SmppPduSubmitMulti) requests[1];

        // Check out the third PDU...
        assertTrue( "Third submit PDU is of incorrect type.", requests[2] instanceof SmppPduSubmitMulti );
        SmppPduSubmitMulti multiPdu3 = (SmppPduSubmitMulti) requests[2];

        // Verify that each PDU contains the correct recipients...
        verifySubmitMultiPdu( multiPdu1, new String[] { "353862468000", "0862468001" } );
        verifySubmitMultiPdu( multiPdu2, new String[] { "353862468002", "0862468003" } );
        verifySubmitMultiPdu( multiPdu3, new String[] { "353862468004", "0862468005" } );

        // Generate some response PDUs...
        SmppPduSubmitMultiResp respPdu1 = null;
        SmppPduSubmitMultiResp respPdu2 = null;
        SmppPduSubmitMultiResp respPdu3 = null;
        try {
            respPdu1 = ( SmppPduSubmitMultiResp ) multiPdu1.getResponseInstance();
            respPdu1.setStatus( 0 );
            respPdu1.setMessageId( "abcdefg-0000000" );

            respPdu2 = ( SmppPduSubmitMultiResp ) multiPdu2.getResponseInstance();
            respPdu2.setStatus( 0 );
            respPdu2.setMessageId( "abcdefg-0000001" );

            respPdu3 = ( SmppPduSubmitMultiResp ) multiPdu3.getResponseInstance();
            respPdu3.setStatus( 0 );
            respPdu3.setMessageId( "abcdefg-0000002" );
        } catch ( SmppProtocolException spe ) {
            String failMsg = new StringBuffer( 128 ) .append( "Protocol error preparing response PDUs. " ) .append( spe.toString() ) .toString();
            fail( failMsg );
        }

        // Pass our responses to the message splitter - but pass them out
        // of order.
        this.messageSplitter.onSubmitMultiResponse( multiPdu3, respPdu3 );
        this.messageSplitter.onSubmitMultiResponse( multiPdu1, respPdu1 );
        this.messageSplitter.onSubmitMultiResponse( multiPdu2, respPdu2 );

        // OK, let's check out any delivery status messages returned...
        Message[] statusMsgs = this.messageSplitter.getDeliveryStatusMessages();

        // Check out the array of returned status messages.
        assertEquals( "Status message array is incorrect length.", 3, statusMsgs.length );
        assertNotNull( "No handover status message returned.", statusMsgs[0] );
        assertNull( "Unexpected unroutable NDR returned.", statusMsgs[1] );
        assertNull( "Unexpected rejected NDR returned.", statusMsgs[2] );

        // Now take a look at that handover status message!
        String[] recipients = { "353862468000", "0862468001", "353862468002" };
        // Each correlation ID is "SMPP:", then the same 50050 used as the 'To' address, then the
        // recipient address, then the message ID of the response to the PDU that carried it. For
        // example, 353862468002 was in the second PDU, so its ID ends in abcdefg-0000001.
        String[] recipientIds = { "SMPP:50050:353862468000:abcdefg-0000000", "SMPP:50050:0862468001:abcdefg-0000000", "SMPP:50050:353862468002:abcdefg-0000001" };
        verifyHandoverMsg( statusMsgs[0], "50050", recipients, recipientIds );
    }


// Assertions...


    /**
     * Method to verify the integrity of an SMPP submit_multi PDU.
     *
     * @param multiPdu      PDU to be checked.
     * @param recipients    String array containing the expected recipients
     */
    private void verifySubmitMultiPdu( SmppPduSubmitMulti multiPdu, String[] recipients ) {
        // First check the number of recipients.
        assertEquals( "Incorrect number of recipients in PDU.", recipients.length, multiPdu.getNumberOfDests() );

        // Now iterate through list checking the contents of the PDU.
        for ( int recIndex = 0; recIndex < recipients.length; recIndex++ )
            assertEquals( "Unexpected recipient address in PDU.", recipients[recIndex], multiPdu.getDestinationAddr( recIndex ) );
    }


    /**
     * Method to verify the integrity of a non-delivery message.
     *
     * @param ndrMessage                An NDR consisting of one or more rejected recipients.
     * @param expectedTo                The expected 'To' address in the generated NDR message.
     * @param expectedRecipientType     String {@code []} of expected recipient address types.
     * @param expectedRecipients        String {@code []} of expected non-delivery recipients.
     * @param expectedStatus            The expected delivery status in failed recipients.
     */
    private void verifyNonDeliveryMsg( Message ndrMessage, String expectedTo, String[] expectedRecipientType, String[] expectedRecipients, int expectedStatus ) {
        try {
            // Check the content type. Should be "message/delivery-status".
            assertTrue( "No content type in non-delivery message.", ndrMessage.containsProperty( Prop.CONTENT_TYPE ) );
            assertEquals( "Incorrect content type in non-delivery message.", "message/delivery-status", ndrMessage.getString( Prop.CONTENT_TYPE ) );

            // Check the recipient of the message.
            assertTrue( "No recipient for non-delivery status message.", ndrMessage.containsProperty( Prop.TO ) );
            PropertySet[] toSet = ndrMessage.getPropertySetArrayReadOnly( Prop.TO );
            // Only the first 'To' entry is checked, so extra addressees would pass unnoticed.
            assertEquals( "Non-delivery status message addressed to wrong recipient.", expectedTo, toSet[0].getString( Prop.ADDRESS ) );

            // Now, let's check out the non-delivered recipients...
            assertTrue( "No status recipients in non-delivery message.", ndrMessage.containsProperty( Prop.DELIVERY_STATUS_RECIPIENTS ) );
            // Recipients are matched by position, so the NDR must list them in the same order as
            // the expected arrays. expectedRecipientType must be at least as long as
            // expectedRecipients, or the loop throws an index exception.
            PropertySet[] recipientsSet = ndrMessage.getPropertySetArrayReadOnly( Prop.DELIVERY_STATUS_RECIPIENTS );

            // The recipient set should have the same length as the target array.
            assertEquals( "Number of status recipients is incorrect.", expectedRecipients.length, recipientsSet.length );

            // Check each of the recipients in turn.
            for ( int nRec = 0; nRec < expectedRecipients.length; nRec++ )
                verifyNondeliveryRecipient( recipientsSet[nRec], expectedRecipientType[nRec], expectedRecipients[nRec], expectedStatus );

        } catch ( PropertyNotFoundException pnfe ) {
            // Ignored - each property's presence is asserted before it is
            // read.
        }
    }


    /**
     * Check the contents of a recipient in a non-delivery status message.
     * If the parameters passed to this method are {@code null}, verify that
     * the appropriate property is not contained in the recipient property set.
     *
     * @param recipient             The recipient property set.
     * @param expectedAddressType   The expected address type value.
     * @param expectedAddress       The expected address in the recipient record.
     * @param expectedStatus        The expected failure status.
     */
    private void verifyNondeliveryRecipient( PropertySet recipient, String expectedAddressType, String expectedAddress, int expectedStatus ) {
        try {
            // Verify the address type.
            if ( expectedAddressType != null ) {
                assertTrue( "Recipient missing address type.", recipient.containsProperty( Prop.ADDRESS_TYPE ) );
                assertEquals( "Recipient address type is incorrect.", expectedAddressType, recipient.getString( Prop.ADDRESS_TYPE ) );
            } else
                assertTrue( "Unexpected address type in recipient.", !recipient.containsProperty( Prop.ADDRESS_TYPE ) );

            // Verify the recipient address.
            if ( expectedAddress != null ) {
                assertTrue( "Recipient is missing address.", recipient.containsProperty( Prop.ADDRESS ) );
                assertEquals( "Recipient address is incorrect.", expectedAddress, recipient.getString( Prop.ADDRESS ) );
            } else
                assertTrue( "Unexpected address in recipient.", !recipient.containsProperty( Prop.ADDRESS ) );

            // Verify the failure status.
            assertTrue( "Recipient is missing delivery status.", recipient.containsProperty( Prop.DELIVERY_STATUS ) );
            assertEquals( "Recipient delivery status is incorrect.", expectedStatus, recipient.getInt( Prop.DELIVERY_STATUS ) );
        } catch ( PropertyNotFoundException pnfe ) {
            // Ignore this - we should have already verified the existence
            // of the property.
        }
    }


    /**
     * Method to verify the content of a handover status message.
     *
     * @param handoverMsg       The handover status message to be checked.
     * @param expectedTo        The expected recipient of the handover status message.
     * @param expectedAddrs     String {@code []} of recipient addresses expected in the handover status.
     * @param expectedCorIds    String {@code []} of correlation IDs expected in the handover status.
     */
    private void verifyHandoverMsg( Message handoverMsg, String expectedTo, String[] expectedAddrs, String[] expectedCorIds ) {
        try {
            // Check the content type. Should be "message/delivery-status".
            assertTrue( "No content type in handover status message.", handoverMsg.containsProperty( Prop.CONTENT_TYPE ) );
            assertEquals( "Incorrect content type in hadnover status message.", "message/delivery-status", handoverMsg.getString( Prop.CONTENT_TYPE ) );

            // Check the recipient of the message.
            assertTrue( "No recipient for handover status message.", handoverMsg.containsProperty( Prop.TO ) );
            PropertySet[] toSet = handoverMsg.getPropertySetArrayReadOnly( Prop.TO );
            assertEquals( "Handover status addressed to wrong recipient.", expectedTo, toSet[0].getString( Prop.ADDRESS ) );

            // Now, let's check out the handover status recipients...
            assertTrue( "No handover status recipients in message.", handoverMsg.containsProperty( Prop.DELIVERY_STATUS_RECIPIENTS ) );
            // Recipients are matched by position, and expectedCorIds must be at least as long as
            // expectedAddrs, or the loop throws an index exception.
            PropertySet[] recipientsSet = handoverMsg.getPropertySetArrayReadOnly( Prop.DELIVERY_STATUS_RECIPIENTS );

            // The recipient set should have the same length as the expected address array.
            assertEquals( "Number of handover status recipients is incorrect.", expectedAddrs.length, recipientsSet.length );

            // Check each of the recipients in turn.
            for ( int nRec = 0; nRec < expectedAddrs.length; nRec++ )
                verifyHandoverRecipient( recipientsSet[nRec], expectedAddrs[nRec], expectedCorIds[nRec] );
        } catch ( PropertyNotFoundException pnfe ) {
            // Ignored - each property's presence is asserted before it is
            // read.
        }
    }


    /**
     * Check the contents of a recipient in a handover status message.
     *
     * @param recipient         The recipient property set.
     * @param expectedAddress   The expected address in the recipient record.
     * @param expectedCorId     The expected correlation ID in the recipient record.
     */
    private void verifyHandoverRecipient( PropertySet recipient, String expectedAddress, String expectedCorId ) {
        try {
            assertTrue( "Recipient missing address type.", recipient.containsProperty( Prop.ADDRESS_TYPE ) );
            // The address type is always expected to be SMS here, so this helper only suits
            // handover tests whose recipients are all SMS.
            assertEquals( "Recipient address type is incorrect.", "SMS", recipient.getString( Prop.ADDRESS_TYPE ) );
            assertTrue( "Recipient is missing address.", recipient.containsProperty( Prop.ADDRESS ) );
            assertEquals( "Recipient address is incorrect.", expectedAddress, recipient.getString( Prop.ADDRESS ) );
            assertTrue( "Recipient is missing delivery status.", recipient.containsProperty( Prop.DELIVERY_STATUS ) );
            // Handover recipients are expected with delivery status 3, unlike the 2 and 6 that the
            // NDR checks expect for unroutable and rejected recipients.
            assertEquals( "Recipient delivery status is incorrect.", 3, recipient.getInt( Prop.DELIVERY_STATUS ) );
            assertTrue( "Recipient is missing correlation ID.", recipient.containsProperty( Prop.DELIVERY_CORRELATION_ID ) );
            String[] corIds = recipient.getStringArray( Prop.DELIVERY_CORRELATION_ID );
            // Each handover recipient must carry exactly two correlation IDs, the SMPP one first
            // and the fixed "APP:0000" second. The order matters.
            assertEquals( "Recipient has incorrect correlation ID count.", 2, corIds.length );
            assertEquals( "Recipient has incorrect correlation ID.", expectedCorId, corIds[0] );
            assertEquals( "Recipient has incorrect correlation ID.", "APP:0000", corIds[1] );
        } catch ( PropertyNotFoundException pnfe ) {
            // Ignore this - we should have already verified the existence of the property.
        }
    }


// Generate test suite for JUnit...


    /**
     * Main method to generate test suite. This allows a single test to be
     * run from the command line.
     *
     * @param args  Command-line arguments.
     */
    public static void main( String[] args ) {

        // Let's try running that test!
        TestRunner.run( new TestSuite( SMPPMessageSplitterTest.class ) );
    }
}
