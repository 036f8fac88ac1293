/*
 * Checks the length limits that the submit_multi_resp PDU object enforces on its message id and on
 * its list of unsuccessful-delivery entries, for SMPP version 2 or 3 as chosen by
 * connectionContext. The class also serves as the ServiceContext log sink, forwarding events to
 * log4j by severity. Nothing here assigns connectionContext, so it must be non-null before
 * testSubmitMultiRespPdu runs, because the PDU is built from it and its protocolVersion picks the
 * limits checked. The test's steps run in order on one PDU object, so entries added early count
 * toward the ceiling tested at the end.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.TestCase;

import network365.agora.api.server.ServiceContext;
import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SMPPException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitMultiResp;

public class PduSubmitMultiRespTestBase
    extends TestCase
    implements ServiceContext
{
    /**
     * The category name comes from the PduTest class, so this base and the submit_multi base log
     * under one category.
     */
    private static final org.apache.log4j.Category log =
            org.apache.log4j.Category.getInstance(
                    PduTest.class);


    /** Connection settings used by the tests. */
    protected ConnectionContext connectionContext;

    /**
     * The name goes to TestCase, which in JUnit 3 uses it to choose the test method to run.
     */
    public PduSubmitMultiRespTestBase( String name )
    {
        super( name );
    }

    /**
     * Maps severity codes to log4j levels: 50 and 60 to debug, 55 and 65 to info, 70 and 75 to
     * warn, 80 to error, 85 and 90 to fatal. Any other value matches no case, and the event is
     * dropped without a log call.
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
     * Any call fails the running test, so code under test that logs through this overload produces
     * a test failure.
     */
    public void logEvent( int sev, int category, Object event )
    {
        fail( "Deprecated logEvent() called. Please correct." );
    }

    public void testSubmitMultiRespPdu()
    {
        SmppPduSubmitMultiResp pduSubmitMultiResp = new SmppPduSubmitMultiResp( connectionContext );

        // Message Id
        switch( connectionContext.protocolVersion )
        {
            // Version 2 message ids: empty and 8 characters are accepted and 9 is rejected. The
            // read-back then confirms that the rejected call kept the earlier value 12345678.
            case 2:
                try
                {
                    pduSubmitMultiResp.setMessageId( "" );
                    pduSubmitMultiResp.setMessageId( "12345678" );
                }
                catch( SMPPException e )
                {
                    fail( "Copuld not set MessageId value." );
                }
                try
                {
                    pduSubmitMultiResp.setMessageId( "123456789" );
                    fail( "Invalid MessageId value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries
                }
                if( ! pduSubmitMultiResp.getMessageId().equals( "12345678" ) )
                    fail( "Corrupted Service Type detected." );
                break;
            // Version 3 accepts up to 64 characters and rejects 65. Unlike version 2, the value is
            // not read back afterwards.
            case 3:
                try
                {
                    pduSubmitMultiResp.setMessageId( "" );
                    pduSubmitMultiResp.setMessageId(
                            "1234567890123456789012345678901234567890123456789012345678901234" );
                }
                catch( SMPPException e )
                {
                    fail( "Copuld not set MessageId value." );
                }
                try
                {
                    pduSubmitMultiResp.setMessageId(
                            "12345678901234567890123456789012345678901234567890123456789012345" );
                    fail( "Invalid MessageId value was set." );
                }
                catch( SMPPException e )
                {
                    // We expect an exception so no worries
                }
                break;
            // Any version other than 2 or 3 ends the test here, since fail throws.
            default:
                fail( "Invalid SMPP version." );
        }

        // Add address(es) to the list.
        try
        {
            // An empty address and a 20-character address are both accepted. The 21-character one
            // below must raise SMPPException.
            pduSubmitMultiResp.addUnsuccessfulDelivery(
                    (byte)1, (byte)1, "", 1 );
            pduSubmitMultiResp.addUnsuccessfulDelivery(
                    (byte)1, (byte)1, "12345678901234567890", 1 );
        }
        catch( SMPPException e )
        {
            fail( "Could not set the Dest Address value." );
        }
        try
        {
            pduSubmitMultiResp.addUnsuccessfulDelivery(
                    (byte)1, (byte)1, "123456789012345678901", 1 );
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
            // address was not stored. The add below would then be the 255th.
            int addNumDests = 252;
            for( int i = 0; i < addNumDests; ++i )
                pduSubmitMultiResp.addUnsuccessfulDelivery(
                        (byte)1, (byte)1, "", 1 );
        }
        catch( Throwable t )
        {
            fail( "submitMulti failed adding dest addr" );
        }
        try
        {
            pduSubmitMultiResp.addUnsuccessfulDelivery(
                    (byte)1, (byte)1, "", 1 );
            fail( "Invalid number of addresses added." );
        }
        catch( junit.framework.AssertionFailedError afe )
        {
            // fail() throws AssertionFailedError, which the Throwable catch below would otherwise
            // swallow. Rethrowing it keeps an accepted 255th entry a test failure.
            throw afe;
        }
        catch( Throwable t )
        {
            // We expect an exception so no worries
        }
    }
}
