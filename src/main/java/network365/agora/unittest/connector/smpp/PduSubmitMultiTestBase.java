/*
 * Walks one submit_multi PDU object through its setters, checking three things: length limits on
 * strings and byte arrays, that simple byte and int values read back unchanged, and that optional
 * fields are refused under SMPP version 2 but accepted under version 3. The version comes from
 * connectionContext, which nothing here assigns, so it must be set before testSubmitMultiPdu runs.
 * The class also acts as the ServiceContext log sink, sending events to log4j by severity. Steps
 * run in order on the same object, so the destination list filled midway keeps its entries for
 * every later check, and the first failure stops all later checks.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.TestCase;

import network365.agora.api.server.ServiceContext;
import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SMPPException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitMulti;

public class PduSubmitMultiTestBase
    extends TestCase
    implements ServiceContext
{
    /**
     * As in the submit_multi_resp base, the category name comes from the PduTest class.
     */
    private static final org.apache.log4j.Category log =
            org.apache.log4j.Category.getInstance(
                    PduTest.class);


    /** Connection settings used by the tests. */
    protected ConnectionContext connectionContext;

    /**
     * The name goes to TestCase, which in JUnit 3 uses it to choose the test method to run.
     */
    public PduSubmitMultiTestBase( String name )
    {
        super( name );
    }

    /**
     * Severity codes map to log4j levels: 50 and 60 to debug, 55 and 65 to info, 70 and 75 to
     * warn, 80 to error, 85 and 90 to fatal. Any code outside these matches no case, so the event
     * is silently discarded.
     */
    public void logEvent( int sev, Object event )
    {
        switch( sev )
        {
            case 50:
            case 60:
                log.debug( event );
                break;
            case 55:
            case 65:
                log.info( event );
                break;
            case 70:
            case 75:
                log.warn( event );
                break;
            case 80:
                log.error( event );
                break;
            case 85:
            case 90:
                log.fatal( event );
                break;

        }
    }

    /**
     * Any call to this overload fails the running test at once, so code under test that still logs
     * with a category turns into a test failure.
     */
    public void logEvent( int sev, int category, Object event )
    {
        fail( "Deprecated logEvent() called. Please correct." );
    }

    /**
     * Most blocks follow one pattern. First the limit values are set inside a try whose catch
     * fails the test. Then an out-of-range value is set inside a try that expects SMPPException.
     * The fail() inside that second try throws AssertionFailedError, which the SMPPException catch
     * does not match, so an accepted bad value still fails the test. A setter throwing any other
     * exception type ends the test as an error instead.
     */
    public void testSubmitMultiPdu()
    {
        // connectionContext must be non-null here, since every version switch below reads its
        // protocolVersion field.
        SmppPduSubmitMulti pduSubmitMulti = new SmppPduSubmitMulti( connectionContext );

        // ServiceType
        try
        {
            // Service type: empty and 5 characters are accepted, 6 characters must be rejected.
            pduSubmitMulti.setServiceType( "" );
            pduSubmitMulti.setServiceType( "12345" );
        }
        catch( SMPPException e )
        {
            fail( "Could not set Service Type value." );
        }
        try
        {
            pduSubmitMulti.setServiceType( "123456" );
            fail( "Invalid service type value has been set." );
        }
        catch( SMPPException e )
        {
            // We expect an exception so no worries.
        }

        // SourceAddressTon
        try
        {
            // Source TON and NPI each take the byte 1 and must return it unchanged. No invalid
            // value is tried for either.
            pduSubmitMulti.setSourceAddrTon( (byte) 1 );
        }
        catch( SMPPException e )
        {
            fail( "Could not set SourceAddressTon value." );
        }
        if( pduSubmitMulti.getSourceAddrTon() != 1 )
        {
            fail( "SourceAddressTon value has been corrupted." );
        }

        // SourceAddressNpi
        try
        {
            pduSubmitMulti.setSourceAddrNpi( (byte) 1 );
        }
        catch( SMPPException e )
        {
            fail( "Could not set SourceAddressNpi value." );
        }
        if( pduSubmitMulti.getSourceAddrNpi() != 1 )
        {
            fail( "SourceAddressNpi value has been corrupted." );
        }

        // SourceAddress
        try
        {
            // Source address: empty and 20 characters are accepted, 21 characters are rejected.
            pduSubmitMulti.setSourceAddr( "" );
            pduSubmitMulti.setSourceAddr( "12345678901234567890" );
        }
        catch( SMPPException e )
        {
            fail( "Could not set Source Address value." );
        }
        try
        {
            pduSubmitMulti.setSourceAddr( "123456789012345678901" );
            fail( "Invalid source address value has been set" );
        }
        catch( SMPPException e )
        {
            // We expect an exception so no worries.
        }
        // Confirms the rejected 21-character call left the stored 20-character value untouched
        // rather than truncating or clearing it.
        if( ! pduSubmitMulti.getSourceAddr().equals( "12345678901234567890" ) )
        {
            fail( "Corrupted Source Address detected." );
        }

        // Add address(es) to the list.
        try
        {
            // Destination entries follow the same 20-character limit as the source address. Each
            // successful call adds one entry to the PDU, so two entries exist after this block.
            pduSubmitMulti.addDestAddr(
                    (byte)1, (byte)1, "" );
            pduSubmitMulti.addDestAddr(
                    (byte)1, (byte)1, "12345678901234567890" );
        }
        catch( SMPPException e )
        {
            fail( "Could not set the Dest Address value." );
        }
        try
        {
            pduSubmitMulti.addDestAddr(
                    (byte)1, (byte)1, "123456789012345678901" );
            fail( "Invalid Destination Address value was set." );
        }
        catch( SMPPException e )
        {
            // We expect an exception so no worries
        }

        // Try and add incremental addresses to the PDU. Should run us over the 254
        // ceiling and generate an exception.
        try
        {
            // The two accepted entries plus 252 more make 254, assuming the rejected 21-character
            // address was not stored. Any exception during these adds fails the test, because the
            // ceiling must not be reached early.
            int addNumDests = 252;
            for( int i = 0; i < addNumDests; ++i )
                pduSubmitMulti.addDestAddr(
                        (byte)1, (byte)1, "555012345678" );
        }
        catch( Throwable t )
        {
            fail( "submitMulti failed adding dest addr" );
        }
        try
        {
            // This would be the 255th entry, so the PDU must throw something. Any Throwable counts
            // as the expected outcome.
            pduSubmitMulti.addDestAddr(
                    (byte)1, (byte)1, "555012345678" );
            fail( "Invalid number of addresses added." );
        }
        catch( junit.framework.AssertionFailedError e )
        {
            // fail() throws AssertionFailedError, a Throwable that the catch below would otherwise
            // swallow. Rethrowing it keeps an accepted 255th entry a failure.
            throw e;
        }
        catch( Throwable t )
        {
            // We expect an exception so no worries
        }

        // EsmClass
        try
        {
            // EsmClass, ProtocolId, PriorityFlag, RegisteredDelivery, ReplaceIfPresentFlag,
            // DataCoding and SmDefaultMessageId are each set to 1 and read back. None of them
            // depends on the protocol version in this test, and no out-of-range value is tried for
            // any of them.
            pduSubmitMulti.setEsmClass( (byte)1 );
        }
        catch( SMPPException e )
        {
            fail( "Could not set EsmClass value." );
        }
        if( pduSubmitMulti.getEsmClass() != 1 )
        {
            fail( "EsmClass value has been corrupted." );
        }

        // ProtocolId
        try
        {
            pduSubmitMulti.setProtocolId( (byte)1 );
        }
        catch( SMPPException e )
        {
            fail( "Could not set ProtocolId value." );
        }
        if( pduSubmitMulti.getProtocolId() != 1 )
        {
            fail( "ProtocolId value has been corrupted." );
        }

        // Priority flag
        try
        {
            pduSubmitMulti.setPriorityFlag( 1 );
        }
        catch( SMPPException e )
        {
            fail( "Could not set Priority Flag value." );
        }
        if( pduSubmitMulti.getPriorityFlag() != 1 )
        {
            fail( "PriorityFlag value has been corrupted." );
        }

        // Schedule delivery time
        try
        {
            // Schedule delivery time: empty and 16 characters are accepted, 3 characters are
            // rejected. Only these three lengths are exercised, so lengths between 4 and 15 go
            // unchecked here.
            pduSubmitMulti.setScheduleDeliveryTime( "" );
            pduSubmitMulti.setScheduleDeliveryTime( "1234567890123456" );
        }
        catch( SMPPException e )
        {
            fail( "Could not set set Schedule Delivery Time value." );
        }
        try
        {
            pduSubmitMulti.setScheduleDeliveryTime( "123" );
            fail( "Invalid schedule delivery time value was set." );
        }
        catch( SMPPException e )
        {
            // We expect an exception so no worries
        }

        // Validity period
        try
        {
            // Validity period uses the same accepted lengths, empty and 16 characters, while 7
            // characters must be rejected.
            pduSubmitMulti.setValidityPeriod( "" );
            pduSubmitMulti.setValidityPeriod( "1234567890123456" );
        }
        catch( SMPPException e )
        {
            fail( "Could not set Validity Period value." );
        }
        try
        {
            pduSubmitMulti.setValidityPeriod( "1234567" );
            fail( "Invalid validity period value was set." );
        }
        catch( SMPPException e )
        {
            // We expect an exception so no worries
        }

        // Registered Delivery
        try
        {
            pduSubmitMulti.setRegisteredDelivery(
                    (byte)1 );
        }
        catch( SMPPException e )
        {
            fail( "Could not set Registered Delivery value." );
        }
        if( pduSubmitMulti.getRegisteredDelivery() != 1 )
        {
            fail( "RegisteredDelivery value has been corrupted." );
        }

        // Replace if present flag
        try
        {
            pduSubmitMulti.setReplaceIfPresentFlag( 1 );
        }
        catch( SMPPException e )
        {
            fail( "Could not set Repace If Present value." );
        }
        if( pduSubmitMulti.getReplaceIfPresentFlag() != 1 )
        {
            fail( "ReplaceIfPresentFlag value has been corrupted." );
        }

        // Data coding
        try
        {
            pduSubmitMulti.setDataCoding( (byte) 1 );
        }
        catch( SMPPException e )
        {
            fail( "Could not set Data Coding value." );
        }
        if( pduSubmitMulti.getDataCoding() != 1 )
        {
            fail( "DataCoding value has been corrupted." );
        }

        // SM (short message) Default Message Id
        try
        {
            pduSubmitMulti.setSmDefaultMessageId(
                    1 );
        }
        catch( SMPPException e )
        {
            fail( "Could not set Data Coding value." );
        }
        if( pduSubmitMulti.getSmDefaultMessageId() != 1 )
        {
            fail( "SmDefaultMessageId value has been corrupted." );
        }

        // SM Message
        switch( connectionContext.protocolVersion )
        {
            // Version 2 short message: 0 and 160 bytes are accepted, 161 bytes are rejected.
            case 2:
                try
                {
                    pduSubmitMulti.setShortMessage( "".getBytes() );
                    pduSubmitMulti.setShortMessage( new byte[ 160 ] );
                }
                catch( SMPPException e )
                {
                    fail( "Could not set Short Message value." );
                }
                try
                {
                    pduSubmitMulti.setShortMessage( new byte[ 161 ] );
                    fail( "Invalid short message value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries
                }
                break;
            // Version 3 raises the short message limit: 254 bytes are accepted, 255 are rejected.
            case 3:
                try
                {
                    pduSubmitMulti.setShortMessage( "".getBytes() );
                    pduSubmitMulti.setShortMessage( new byte[ 254 ] );
                }
                catch( SMPPException e )
                {
                    fail( "Could not set Short Message value." );
                }
                try
                {
                    pduSubmitMulti.setShortMessage( new byte[ 255 ] );
                    fail( "Invalid short message value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries.
                }
                break;
            // A version other than 2 or 3 fails the test here, and fail throws, so no later block
            // runs.
            default:
                fail( "Invalid SMPP version detected." );
                break;
        }

        // UserMessageReference
        switch( connectionContext.protocolVersion )
        {
            // From here on, each optional field follows one version split. Under version 2 the
            // setter must throw SMPPException. Under version 3 it must accept the value and, where
            // a getter is called, return 1.
            case 2:
                try
                {
                    pduSubmitMulti.setUserMessageReference( 1 );
                    fail( "Invalid UserMessageReference was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries.
                }
                break;
            // Version 3 must accept user message reference 1 and return it from the getter.
            case 3:
                try
                {
                    pduSubmitMulti.setUserMessageReference( 1 );
                }
                catch( SMPPException e )
                {
                    fail( "Could not set UserMessageReference value." );
                }
                if( pduSubmitMulti.getUserMessageReference() != 1 )
                {
                    fail( "UserMessageReference value has been corrupted." );
                }
                break;
            default:
                fail( "Invalid SMPP version detected." );
                break;
        }

        // SourcePort
        switch( connectionContext.protocolVersion )
        {
            // Version 2 must refuse a source port.
            case 2:
                try
                {
                    pduSubmitMulti.setSourcePort( 1 );
                    fail( "Invalid SourcePort value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries.
                }
                break;
            // Version 3 must accept source port 1 and read it back as 1.
            case 3:
                try
                {
                    pduSubmitMulti.setSourcePort( 1 );
                }
                catch( SMPPException e )
                {
                    fail( "Could not set UserMessageReference value." );
                }
                if( pduSubmitMulti.getSourcePort() != 1 )
                {
                    fail( "UserMessageReference value has been corrupted." );
                }
                break;
            default:
                fail( "Invalid SMPP version detected." );
                break;
        }

        // SourceAddressSubunit
        switch( connectionContext.protocolVersion )
        {
            // Version 2 must refuse a source address subunit.
            case 2:
                try
                {
                    pduSubmitMulti.setSourceAddrSubunit( 1 );
                    fail( "Invalid SourceAddrSubunit value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries.
                }
                break;
            // Version 3 must accept source subunit 1 and read it back unchanged.
            case 3:
                try
                {
                    pduSubmitMulti.setSourceAddrSubunit( 1 );
                }
                catch( SMPPException e )
                {
                    fail( "Could not set SourceAddrSubunit value." );
                }
                if( pduSubmitMulti.getSourceAddrSubunit() != 1 )
                {
                    fail( "SourceAddrSubunit value has been corrupted." );
                }
                break;
            default:
                fail( "Invalid SMPP version detected." );
                break;
        }

        // DestinationPort
        switch( connectionContext.protocolVersion )
        {
            // Version 2 must refuse a destination port.
            case 2:
                try
                {
                    pduSubmitMulti.setDestinationPort( 1 );
                    fail( "Invalid DestinationPort value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries.
                }
                break;
            // Version 3 must accept destination port 1 and read it back unchanged.
            case 3:
                try
                {
                    pduSubmitMulti.setDestinationPort( 1 );
                }
                catch( SMPPException e )
                {
                    fail( "Could not set DestinationPort value." );
                }
                if( pduSubmitMulti.getDestinationPort() != 1 )
                {
                    fail( "DestinationPort value has been corrupted." );
                }
                break;
            default:
                fail( "Invalid SMPP version detected." );
                break;
        }

        // DestAddrSubunit
        switch( connectionContext.protocolVersion )
        {
            // Version 2 must refuse a destination address subunit.
            case 2:
                try
                {
                    pduSubmitMulti.setDestAddrSubunit( 1 );
                    fail( "Invalid DestAddrSubunit value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries.
                }
                break;
            // Version 3 must accept destination subunit 1 and read it back unchanged.
            case 3:
                try
                {
                    pduSubmitMulti.setDestAddrSubunit( 1 );
                }
                catch( SMPPException e )
                {
                    fail( "Could not set DestAddrSubunit value." );
                }
                if( pduSubmitMulti.getDestAddrSubunit() != 1 )
                {
                    fail( "DestAddrSubunit value has been corrupted." );
                }
                break;
            default:
                fail( "Invalid SMPP version detected." );
                break;
        }

        // SarMsgRef
        switch( connectionContext.protocolVersion )
        {
            // Version 2 must refuse the SAR message reference number.
            case 2:
                try
                {
                    pduSubmitMulti.setSarMsgRefNum( 1 );
                    fail( "Invalid SarMsgRefNum value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries.
                }
                break;
            // Version 3 must accept SAR reference 1 and read it back unchanged.
            case 3:
                try
                {
                    pduSubmitMulti.setSarMsgRefNum( 1 );
                }
                catch( SMPPException e )
                {
                    fail( "Could not set SarMsgRefNum value." );
                }
                if( pduSubmitMulti.getSarMsgRefNum() != 1 )
                {
                    fail( "SarMsgRefNum value has been corrupted." );
                }
                break;
            default:
                fail( "Invalid SMPP version detected." );
                break;
        }

        // SarTotalSeq
        switch( connectionContext.protocolVersion )
        {
            // Version 2 must refuse the SAR total segment count.
            case 2:
                try
                {
                    pduSubmitMulti.setSarTotalSegments(
                            1 );
                    fail( "Invalid SarTotalSegments value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries.
                }
                break;
            // Version 3 must accept a total segment count of 1 and read it back.
            case 3:
                try
                {
                    pduSubmitMulti.setSarTotalSegments(
                            1 );
                }
                catch( SMPPException e )
                {
                    fail( "Could not set SarTotalSegments value." );
                }
                if( pduSubmitMulti.getSarTotalSegments() != 1 )
                {
                    fail( "SarTotalSegments value has been corrupted." );
                }
                break;
            default:
                fail( "Invalid SMPP version detected." );
                break;
        }

        // SarSeqNum
        switch( connectionContext.protocolVersion )
        {
            // Version 2 must refuse the SAR segment sequence number.
            case 2:
                try
                {
                    pduSubmitMulti.setSarSegmentSeqnum(
                            1 );
                    fail( "Invalid SarSegmentSeqnum value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries.
                }
                break;
            // Version 3 must accept sequence number 1 and read it back unchanged.
            case 3:
                try
                {
                    pduSubmitMulti.setSarSegmentSeqnum(
                            1 );
                }
                catch( SMPPException e )
                {
                    fail( "Could not set SarSegmentSeqnum value." );
                }
                if( pduSubmitMulti.getSarSegmentSeqnum() != 1 )
                {
                    fail( "SarSegmentSeqnum value has been corrupted." );
                }
                break;
            default:
                fail( "Invalid SMPP version detected." );
                break;
        }

        // Payload Type
        switch( connectionContext.protocolVersion )
        {
            // Version 2 must refuse a payload type.
            case 2:
                try
                {
                    pduSubmitMulti.setPayloadType( 1 );
                    fail( "Invalid PayloadType value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries.
                }
                break;
            // Version 3 must accept payload type 1 and read it back unchanged.
            case 3:
                try
                {
                    pduSubmitMulti.setPayloadType( 1 );
                }
                catch( SMPPException e )
                {
                    fail( "Could not set PayloadType value." );
                }
                if( pduSubmitMulti.getPayloadType() != 1 )
                {
                    fail( "PayloadType value has been corrupted." );
                }
                break;
            default:
                fail( "Invalid SMPP version detected." );
                break;
        }

        // MessagePayload
        switch( connectionContext.protocolVersion )
        {
            // Version 2 must reject even an empty payload, so the rejection cannot depend on the
            // payload's size.
            case 2:
                try
                {
                    pduSubmitMulti.setMessagePayload( new byte[0] );
                    fail( "Invalid MessagePayload value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries.
                }
                break;
            // Version 3 accepts the empty array. No getter is called, so only the absence of an
            // exception is checked.
            case 3:
                try
                {
                    pduSubmitMulti.setMessagePayload( new byte[0] );
                }
                catch( SMPPException e )
                {
                    fail( "Could not set MessagePayload value." );
                }
                break;
            default:
                fail( "Invalid SMPP version detected." );
                break;
        }

        // PrivacyIndicator
        switch( connectionContext.protocolVersion )
        {
            case 2:
                try
                {
                    pduSubmitMulti.setPrivacyIndicator( 1 );
                    fail( "Invalid PrivacyIndicator value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries.
                }
                break;
            case 3:
                try
                {
                    pduSubmitMulti.setPrivacyIndicator( 1 );
                }
                catch( SMPPException e )
                {
                    fail( "Could not set PrivacyIndicator value." );
                }
                if( pduSubmitMulti.getPrivacyIndicator() != 1 )
                {
                    fail( "PrivacyIndicator value has been corrupted." );
                }
                break;
            default:
                fail( "Invalid SMPP version detected." );
                break;
        }

        // CallbackNum
        switch( connectionContext.protocolVersion )
        {
            // Version 2 must refuse a callback number of any length, here 4 bytes.
            case 2:
                try
                {
                    pduSubmitMulti.setCallbackNum( new byte[4] );
                    fail( "Invalid Callback Num value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries.
                }
                break;
            // Version 3 accepts 4 bytes but rejects 3, so 4 is the shortest callback number
            // exercised as valid.
            case 3:
                try
                {
                    pduSubmitMulti.setCallbackNum( new byte[4] );
                }
                catch( SMPPException e )
                {
                    fail( "Could not set Callback Num value." );
                }
                try
                {
                    pduSubmitMulti.setCallbackNum( new byte[3] );
                    fail( "Invalid Callback Num value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries
                }
                break;
            default:
                fail( "Invalid SMPP version detected." );
                break;
        }

        // CallbackNum length bounds
        switch( connectionContext.protocolVersion )
        {
            // Repeats the version 2 rejection with the same 4-byte callback number.
            case 2:
                try
                {
                    pduSubmitMulti.setCallbackNum( new byte[4] );
                    fail( "Invalid Callback Num Atag value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries.
                }
                break;
            // Version 3 callback number bounds: 4 and 19 bytes are accepted, and 20 and 3 bytes
            // are rejected, so the accepted range as exercised is 4 to 19.
            case 3:
                try
                {
                    pduSubmitMulti.setCallbackNum( new byte[4] );
                    pduSubmitMulti.setCallbackNum( new byte[19] );
                }
                catch( SMPPException e )
                {
                    fail( "Could not set CallbackNum." );
                }
                try
                {
                    pduSubmitMulti.setCallbackNum( new byte[20] );
                    fail( "Invalid CallbackNum value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries.
                }
                try
                {
                    // The short side is checked again after the long side, so a setter that fails
                    // only one bound is still caught.
                    pduSubmitMulti.setCallbackNum( new byte[3] );
                    fail( "Invalid CallbackNum value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries
                }
                break;
            default:
                fail( "Invalid SMPP version detected." );
                break;
        }

        // CallbackNumPresentInd
        switch( connectionContext.protocolVersion )
        {
            // Version 2 must refuse the callback number presentation indicator.
            case 2:
                try
                {
                    pduSubmitMulti.setCallbackNumPresInd(
                            (byte)1 );
                    fail( "Invalid CallbackNumPresInd value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries.
                }
                break;
            // Version 3 must accept indicator byte 1 and read it back unchanged.
            case 3:
                try
                {
                    pduSubmitMulti.setCallbackNumPresInd(
                            (byte)1 );
                }
                catch( SMPPException e )
                {
                    fail( "Could not set CallbackNumPresInd value." );
                }
                if( pduSubmitMulti.getCallbackNumPresInd() != 1 )
                {
                    fail( "CallbackNumPresInd value has been corrupted." );
                }
                break;
            default:
                fail( "Invalid SMPP version detected." );
                break;
        }

        // CallbackNumAtag
        switch( connectionContext.protocolVersion )
        {
            // Version 2 must refuse a callback number alpha tag.
            case 2:
                try
                {
                    pduSubmitMulti.setCallbackNumAtag( new byte[2] );
                    fail( "Invalid Callback Num Atag value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries.
                }
                break;
            // Version 3 alpha tag bounds: 2 and 65 bytes are accepted, and 66 and 1 bytes are
            // rejected, giving an exercised range of 2 to 65.
            case 3:
                try
                {
                    pduSubmitMulti.setCallbackNumAtag( new byte[2] );
                    pduSubmitMulti.setCallbackNumAtag( new byte[65] );
                }
                catch( SMPPException e )
                {
                    fail( "Could not set Callback Num Atag." );
                }
                try
                {
                    pduSubmitMulti.setCallbackNumAtag( new byte[66] );
                    fail( "Invalid Callback Num Atag value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries.
                }
                try
                {
                    pduSubmitMulti.setCallbackNumAtag( new byte[1] );
                    fail( "Invalid Callback Num Atag value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries
                }
                break;
            default:
                fail( "Invalid SMPP version detected." );
                break;
        }

        // SourceSubaddress
        switch( connectionContext.protocolVersion )
        {
            // Version 2 must refuse a source subaddress.
            case 2:
                try
                {
                    pduSubmitMulti.setSourceSubaddress( new byte[2] );
                    fail( "Invalid SourceSubaddress value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries.
                }
                break;
            // Version 3 source subaddress bounds: 2 and 23 bytes are accepted, and 24 and 1 bytes
            // are rejected, giving an exercised range of 2 to 23.
            case 3:
                try
                {
                    pduSubmitMulti.setSourceSubaddress( new byte[2] );
                    pduSubmitMulti.setSourceSubaddress( new byte[23] );
                }
                catch( SMPPException e )
                {
                    fail( "Could not set Source Subaddress value." );
                }
                try
                {
                    pduSubmitMulti.setSourceSubaddress( new byte[24] );
                    fail( "Invalid Source Subaddress value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries.
                }
                try
                {
                    pduSubmitMulti.setSourceSubaddress( new byte[1] );
                    fail( "Invalid Source Subaddress value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries
                }
                break;
            default:
                fail( "Invalid SMPP version detected." );
                break;
        }

        // DestSubaddress
        switch( connectionContext.protocolVersion )
        {
            // For version 2 the destination subaddress is not exercised at all, so no rejection is
            // checked for it, unlike the other optional fields.
            case 2:
                break;
            // Version 3 destination subaddress has the same 2-to-23-byte bounds as the source
            // subaddress: 24 and 1 bytes are rejected.
            case 3:
                try
                {
                    pduSubmitMulti.setDestSubaddress( new byte[2] );
                    pduSubmitMulti.setDestSubaddress( new byte[23] );
                }
                catch( SMPPException e )
                {
                    fail( "Could not set Dest Subaddress." );
                }
                try
                {
                    pduSubmitMulti.setDestSubaddress( new byte[24] );
                    fail( "Invalid Dest Subaddress value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries.
                }
                try
                {
                    pduSubmitMulti.setDestSubaddress( new byte[1] );
                    fail( "Invalid Dest Subaddress value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries
                }
                break;
            default:
                // This is the last version check, and an unknown version fails here as in every
                // earlier block.
                fail( "Invalid SMPP version detected." );
                break;
        }
    }
}
