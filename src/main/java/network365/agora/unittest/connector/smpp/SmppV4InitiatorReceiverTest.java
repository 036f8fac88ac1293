/*
 * Tests an SMPP v4 connector in receiver mode against a simulated responder that pushes deliver_sm
 * PDUs to it. setUp configures the connector and registers the responder with the simulator. Each
 * test then queues zero or one test message on the responder and calls runSimulation, which starts
 * the simulator and connector, waits for the responder to finish, and stops both. Results are
 * checked in one of two ways: by the reply PDU the responder expects back, or by comparing the
 * messages the harness collected using assertMessageEquals and the address-array assertEquals
 * overload.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.api.extensions.sms.SMSProp;
import network365.agora.unittest.framework.protocol.Simulation;

import org.apache.log4j.Category;

/**
 * Test message receipt.
 */
public class SmppV4InitiatorReceiverTest extends SmppV4InitiatorTestCase
{
    //
    // Constants
    //
    private static final Category    log= Category.getInstance( SmppV4InitiatorReceiverTest.class );

    //
    // Attributes
    //
    private SimulatedSmppResponder                    simulatedResponder;


    //
    // Static methods
    //
    public static void main (String[] args)
    {
        // Runs every test in the suite through the JUnit text runner, so the class can be started
        // from the command line.
        TestRunner.run( suite() );
    } // main


    public static Test suite()
    {
        // Builds the suite by reflection from every public no-argument method whose name starts
        // with "test".
        return new TestSuite( SmppV4InitiatorReceiverTest.class );
    } // suite


    public SmppV4InitiatorReceiverTest(String name)
    {
        // The name picks which single test method this instance runs.
        super( name );
    } // SmppV4InitiatorReceiverTest


    //
    // TestCase methods
    //
    public void setUp()
    {
        // Runs before the lines below, which use the inherited connector and simulator fields.
        super.setUp();

        // Set the SMSC mode to receiver.
        connector.setSMSCMode( new Integer( 2 ) );

        // Create simulated responder.
        simulatedResponder = new SimulatedSmppV4Responder();
        // Uses the same value, 2, as the SMSC mode set on the connector above; keep the two in
        // step when changing either.
        simulatedResponder.setBindMode( 2 );
        // The command string is handed to the responder as is; it selects the deliver-sm path the
        // queued messages are sent through.
        simulatedResponder.setCommand( "responder/deliver-sm" );

        // Register simulated responder with the simulator.
        simulator.addSimulation( simulatedResponder );
    } // setUp


    //
    // Testing methods
    //
    public void testNoMessage()
    {
        // Logging the class and test name marks where this test's simulation output begins in the
        // log.
        log.info( this.getClass().getName() + ".testNoMessage()" );
        // Nothing is queued and no assertion follows, so the test passes as long as the start,
        // wait and stop cycle returns without throwing.
        runSimulation();
    } // testNoMessage


    public void testGenericNackOnInvalidSequenceNumber()
    {
        log.info( this.getClass().getName() + ".testGenericNackOnInvalidSequenceNumber()" );

        // Create a TestMessage to send to responder.
        SmppV4TextMessage testMsg= new SmppV4TextMessage( (byte) 0x01, "ASCII" )
        {
            // Overrides the normal send so a broken PDU can be injected; it receives the next
            // sequence number and must return the one to use after it.
            public int simulate( Simulation simulation, String subCommand, int sequenceNumber )
            {
                // Set an invalid sequence number.
                SmppPduUtils.setSequenceNumber( deliverSm, -1 );
                // The inherited deliverSm bytes are sent with the sequence number field
                // overwritten by -1.
                simulation.send( deliverSm );

                SimulatedSmppV4Responder v4Sim= (SimulatedSmppV4Responder) simulation;
                // The responder now expects a generic_nack built by its own helper, not a
                // deliver_sm_resp; the two arguments are passed as is.
                simulation.expect( v4Sim.makeGenericNack( 255, 0 ) );

                // Returns the next number even though -1 went on the wire, so later PDUs still
                // count up; for example, called with 5 it returns 6.
                return ++sequenceNumber;
            } // simulate
        };
        simulatedResponder.queueMessage( testMsg );

        runSimulation();
    } // testGenericNackOnInvalidSequenceNumber


    public void testErrorResponseOnInvalidLength()
    {
        log.info( this.getClass().getName() + ".testErrorResponseOnInvalidLength()" );

        // Create a TestMessage to send to responder.
        SmppV4TextMessage testMsg= new SmppV4TextMessage( (byte) 0x01, "ASCII" )
        {
            public int simulate( Simulation simulation, String subCommand, int sequenceNumber )
            {
                // Corrupt the PDU length.
                deliverSm[3]--;
                // The sequence number is written after the length is corrupted; it lives in header
                // bytes 12 to 15, so the corrupted length byte is untouched.
                SmppPduUtils.setSequenceNumber( deliverSm, sequenceNumber );
                simulation.send( deliverSm );

                // The expected reply is a deliver_sm_resp built with argument 1. It carries the
                // same sequence number so it pairs with the request just sent.
                byte[] deliverSmResp= SmppV4PduUtils.makeDeliverSmResp( 1 );
                SmppPduUtils.setSequenceNumber( deliverSmResp, sequenceNumber );
                simulation.expect( deliverSmResp );

                return ++sequenceNumber;
            } // simulate
        };
        simulatedResponder.queueMessage( testMsg );

        runSimulation();
    } // testErrorResponseOnInvalidLength


    public void testGsm7BitTextMessage()
    {
        log.info( this.getClass().getName() + ".testGsm7BitTextMessage()" );

        // Create a TestMessage to send to responder.
        SmppV4TextMessage testMsg= new SmppV4TextMessage( (byte) 0x01, "ASCII" );
        simulatedResponder.queueMessage( testMsg );

        runSimulation();

        // Get the messages submitted by the connector.
        Message[] incoming= harness.getAllMessages( "smscon" );

        // Test the correct number of messages received.
        assertEquals( "Incorrect number of message submitted. ", 1, incoming.length );

        // Test that we received a message.
        assertNotNull( "Submitted message is null. ", incoming[0] );

        // Test that the incoming messages match our outgoing message.
        assertMessageEquals( "Incoming message doesn't match. ", testMsg.asMessage(), incoming[0] );

        // Assert correct count of messages received.
        assertEquals(
            "Incorrect count of messages received. ",
            1,
            connector.getCountOfMessagesReceived().intValue() );
    } // testGsm7BitTextMessage


    //
    // Support methods
    //
    private void runSimulation()
    {
        // Start simulation.
        simulator.start();
        // The simulator is started first, so it is already running when the connector starts.
        harness.startConnector();

        // Wait until simulator is finished.
        simulatedResponder.waitUntilComplete();

        // Stop simulation.
        harness.stopConnector();
        // Shutdown runs in the reverse order of startup.
        simulator.stop();
    } // runSimulation


    /**
     * Fails first on presence, then on values. For each of FROM, TO, CONTENT_TYPE, TEXT_CONTENT
     * and BINARY_CONTENT, a property present on the expected message but missing on the actual one
     * fails immediately; extra properties on the actual message are ignored. FROM, TO and
     * CONTENT_TYPE values are then always compared, while the two content properties are compared
     * only when the expected message has them.
     */
    private void assertMessageEquals( String msg, Message expectedMessage, Message actualMessage )
    {
        // Do some preliminary checks.
        if (expectedMessage.containsProperty( Prop.FROM ) && !actualMessage.containsProperty( Prop.FROM ))
        {
            fail( new StringBuffer( 128 )
                .append( "Message missing FROM." )
                .toString() );
        } // if

        if (expectedMessage.containsProperty( Prop.TO ) && !actualMessage.containsProperty( Prop.TO ))
        {
            fail( new StringBuffer( 128 )
                .append( "Message missing TO." )
                .toString() );
        } // if

        if (expectedMessage.containsProperty( Prop.CONTENT_TYPE ) && !actualMessage.containsProperty( Prop.CONTENT_TYPE ))
        {
            fail( new StringBuffer( 128 )
                .append( "Message missing CONTENT_TYPE." )
                .toString() );
        } // if

        if (expectedMessage.containsProperty( Prop.TEXT_CONTENT ) && !actualMessage.containsProperty( Prop.TEXT_CONTENT ))
        {
            fail( new StringBuffer( 128 )
                .append( "Message missing TEXT_CONTENT." )
                .toString() );
        } // if

        if (expectedMessage.containsProperty( Prop.BINARY_CONTENT ) && !actualMessage.containsProperty( Prop.BINARY_CONTENT ))
        {
            fail( new StringBuffer( 128 )
                .append( "Message missing BINARY_CONTENT." )
                .toString() );
        } // if

        // Do real tests.
        try
        {
            // These arguments resolve to the private PropertySet[] overload below, not to a JUnit
            // assertEquals.
            assertEquals(
                new StringBuffer( 128 )
                .append( msg )
                .append( "FROM list doesn't match. " )
                .toString(),
                expectedMessage.getPropertySetArrayReadOnly( Prop.FROM ),
                actualMessage.getPropertySetArrayReadOnly( Prop.FROM ) );

            assertEquals(
                new StringBuffer( 128 )
                .append( msg )
                .append( "TO list doesn't match. " )
                .toString(),
                expectedMessage.getPropertySetArrayReadOnly( Prop.TO ),
                actualMessage.getPropertySetArrayReadOnly( Prop.TO ) );

            assertEquals(
                new StringBuffer( 128 )
                .append( msg )
                .append( "CONTENT_TYPE doesn't match. " )
                .toString(),
                expectedMessage.getString( Prop.CONTENT_TYPE ),
                actualMessage.getString( Prop.CONTENT_TYPE ) );

            if (expectedMessage.containsProperty( Prop.TEXT_CONTENT ))
            {
                assertEquals(
                    new StringBuffer( 128 )
                    .append( msg )
                    .append( "TEXT_CONTENT doesn't match. " )
                    .toString(),
                    expectedMessage.getString( Prop.TEXT_CONTENT ),
                    actualMessage.getString( Prop.TEXT_CONTENT ) );
            } // if

            // Binary content is compared through getString, like text content.
            if (expectedMessage.containsProperty( Prop.BINARY_CONTENT ))
            {
                assertEquals(
                    new StringBuffer( 128 )
                    .append( msg )
                    .append( "BINARY_CONTENT doesn't match. " )
                    .toString(),
                    expectedMessage.getString( Prop.BINARY_CONTENT ),
                    actualMessage.getString( Prop.BINARY_CONTENT ) );
            } // if
        }
        catch (PropertyNotFoundException e)
        {
            // Any lookup that throws during the value comparisons, on either message, becomes a
            // test failure instead of an error.
            fail( new StringBuffer( 128 )
                .append( "Unexpected PropertyNotFoundException. " )
                .append( e.toString() )
                .toString() );
        } // try..catch
    } // assertMessageEquals


    /**
     * Compares address lists in three steps: the lengths must match, then each actual entry must
     * have ADDRESS_TYPE, ADDRESS, SMS_TON and SMS_NPI, then each of those values must equal the
     * expected entry's value. Only the actual entries are checked for presence; a property missing
     * from an expected entry surfaces as a PropertyNotFoundException and fails below.
     */
    private void assertEquals( String msg, PropertySet[] expectedAddress, PropertySet[] actualAddress )
    {
        assertEquals(
            new StringBuffer( 128 )
            .append( msg )
            .append( "Address list length is incorrect. " )
            .toString(),
            expectedAddress.length,
            actualAddress.length );

        // The lengths were already asserted equal, so actualAddress[i] stays in range for every i
        // here.
        for (int i= 0; i < expectedAddress.length; i++)
        {
            // Check that Address has ADDRESS_TYPE.
            if (!actualAddress[i].containsProperty( Prop.ADDRESS_TYPE ))
            {
                fail( new StringBuffer( 128 )
                    .append( msg )
                    .append( "Address [" )
                    .append( i )
                    .append( "] missing ADDRESS_TYPE." )
                    .toString() );
            } // if

            // Check that Address has ADDRESS.
            if (!actualAddress[i].containsProperty( Prop.ADDRESS ))
            {
                fail( new StringBuffer( 128 )
                    .append( msg )
                    .append( "Address [" )
                    .append( i )
                    .append( "] missing ADDRESS." )
                    .toString()
                    .toString() );
            } // if

            // Check that Address has SMS_TON.
            if (!actualAddress[i].containsProperty( SMSProp.SMS_TON ))
            {
                fail( new StringBuffer( 128 )
                    .append( msg )
                    .append( "Address [" )
                    .append( i )
                    .append( "] missing SMS_TON." )
                    .toString()
                    .toString() );
            } // if

            // Check that Address has SMS_NPI.
            if (!actualAddress[i].containsProperty( SMSProp.SMS_NPI ))
            {
                fail( new StringBuffer( 128 )
                    .append( msg )
                    .append( "Address [" )
                    .append( i )
                    .append( "] missing SMS_NPI." )
                    .toString()
                    .toString() );
            } // if

            // Check Property values.
            try
            {
                // ADDRESS_TYPE and ADDRESS are compared as strings, while SMS_TON and SMS_NPI
                // below are compared as ints through getInt.
                assertEquals(
                    new StringBuffer( 128 )
                    .append( msg )
                    .append( "Address [" )
                    .append( i )
                    .append( "] has incorrect ADDRESS_TYPE." )
                    .toString(),
                    expectedAddress[i].getString( Prop.ADDRESS_TYPE ),
                    actualAddress[i].getString( Prop.ADDRESS_TYPE ) );

                assertEquals(
                    new StringBuffer( 128 )
                    .append( msg )
                    .append( "Address [" )
                    .append( i )
                    .append( "] has incorrect ADDRESS." )
                    .toString(),
                    expectedAddress[i].getString( Prop.ADDRESS ),
                    actualAddress[i].getString( Prop.ADDRESS ) );

                assertEquals(
                    new StringBuffer( 128 )
                    .append( msg )
                    .append( "Address [" )
                    .append( i )
                    .append( "] has incorrect SMS_TON." )
                    .toString(),
                    expectedAddress[i].getInt( SMSProp.SMS_TON ),
                    actualAddress[i].getInt( SMSProp.SMS_TON ) );

                assertEquals(
                    new StringBuffer( 128 )
                    .append( msg )
                    .append( "Address [" )
                    .append( i )
                    .append( "] has incorrect SMS_NPI." )
                    .toString(),
                    expectedAddress[i].getInt( SMSProp.SMS_NPI ),
                    actualAddress[i].getInt( SMSProp.SMS_NPI ) );
            }
            catch (PropertyNotFoundException e)
            {
                // This failure text omits the caller's msg prefix and the address index, so only
                // the exception text tells which entry failed.
                fail( new StringBuffer( 128 )
                    .append( "Unexpected PropertyNotFoundException. " )
                    .append( e.toString() )
                    .toString() );
            } // try..catch
        } // for i
    } // assertEquals
}// SmppV4InitiatorReceiverTest
