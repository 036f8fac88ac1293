/*
 * Tests that pair an initiator and a responder connector on one port, each running an anonymous
 * Simulation script of send and expect steps, and check that matching scripts finish cleanly while
 * mismatched scripts or thrown exceptions come back as AssertionFailedError from stop. Each test
 * that starts connectors starts the responder first, then the initiator, and stops or cleans up
 * both before it ends. Every connector is built with the same static PORT, which is the only state
 * the tests share.
 */
package network365.agora.unittest.framework.protocol;

import java.net.SocketException;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Category;

public class InitiatorResponderTest extends TestCase
{
    private static final Category log = Category.getInstance (InitiatorResponderTest.class);

    /**
     * Both connectors of every test are built with this one value, so the two sides of a test meet
     * on the same port.
     */
    private static int PORT = 30101;
    
    public static void main (String[] args) {
        TestRunner.run (suite());
    }
    
    public static Test suite() {
        return new TestSuite (InitiatorResponderTest.class);
    }

    public InitiatorResponderTest (String name) {
        super (name);
    }

    public void testInitiator () {
        log.info (getClass ().getName () + ".testInitiator()");
        SimulationInitiator simInit = new SimulationInitiator (null, PORT);
        verifySimulationConnectorMethods (simInit);
    }

    public void testResponder () {
        log.info (getClass ().getName () + ".testResponder()");
        SimulationResponder simResp = new SimulationResponder (null, PORT);
        verifySimulationConnectorMethods (simResp);
    }

    public void testGoodCrosstalk () {
        log.info (getClass ().getName () + ".testGoodCrosstalk()");
        SimulationInitiator simInit = new SimulationInitiator (null, PORT);
        // The two scripts mirror each other step by step: each send on one side is answered by an
        // expect of exactly that text on the other, and then the roles swap.
        simInit.addSimulation (new Simulation ("testCrosstalk initiator", "US-ASCII") {
                public void run () {
                    send ("Hello, I'm an initiator.");
                    expect ("Hello, I'm a responder.");
                    send ("Can I pass this test?");
                    expect ("You passed!");
                }
            });
        SimulationResponder simResp = new SimulationResponder (null, PORT);
        simResp.addSimulation (new Simulation ("testCrosstalk responder", "US-ASCII") {
                public void run () {
                    expect ("Hello, I'm an initiator.");
                    send ("Hello, I'm a responder.");
                    expect ("Can I pass this test?");
                    send ("You passed!");
                }
            });
        // The responder is started before the initiator, and every later test keeps the same
        // order.
        simResp.start ();
        simInit.start ();
        // A plain stop is used here because any failure it reports is thrown as
        // AssertionFailedError, which would fail this test.
        simInit.stop ();
        simResp.stop ();
    }

    public void testBadCrosstalk () {
        log.info (getClass ().getName () + ".testBadCrosstalk()");
        SimulationInitiator simInit = new SimulationInitiator (null, PORT);
        simInit.addSimulation (new Simulation ("testBadCrosstalk initiator", "US-ASCII") {
                public void run () {
                    send ("Hello, I'm an initiator.");
                    expect ("Hello, I'm a responder.");
                    // This text differs from the responder's second expect, so both scripts should
                    // break at this point.
                    send ("I can't remember what I want.");
                    expect ("You passed!");
                }
            });
        SimulationResponder simResp = new SimulationResponder (null, PORT);
        simResp.addSimulation (new Simulation ("testBadCrosstalk responder", "US-ASCII") {
                public void run () {
                    expect ("Hello, I'm an initiator.");
                    send ("Hello, I'm a responder.");
                    expect ("Can I pass this test?");
                    send ("You passed!");
                }
            });
        simResp.start ();
        simInit.start ();
        // stopFails is true only if stop threw AssertionFailedError, so each side must report the
        // mismatch on its own.
        if (!stopFails (simInit)) fail ("Initiator didn't detect bad send/expect sequence");
        if (!stopFails (simResp)) fail ("Responder didn't detect bad send/expect sequence");
        // Both stop calls have already thrown at this point, so cleanup is then called on each
        // connector.
        simInit.cleanup ();
        simResp.cleanup ();
    }

    public void testRuntimeExceptionInSimulation () {
        log.info (getClass ().getName () + ".testRuntimeExceptionInSimulation()");
        SimulationInitiator simInit = new SimulationInitiator (null, PORT);
        simInit.addSimulation (new Simulation ("testRuntimeExceptionInSimulation initiator", "US-ASCII") {
                public void run () {
                    // The exception is not an assertion failure, yet the test still requires the
                    // initiator's stop to surface it as AssertionFailedError.
                    throw new IllegalStateException ("not an assertion failure");
                }
            });
        SimulationResponder simResp = new SimulationResponder (null, PORT);
        simResp.addSimulation (new Simulation ("testRuntimeExceptionInSimulation responder", "US-ASCII") {
                public void run () {
                    // The responder sends nothing and only expects the connection to close.
                    expectClose ();
                }
            });
        simResp.start ();
        simInit.start ();
        // The result is kept before the responder is stopped, so the responder is stopped even
        // when detection fails, and the fail call comes last.
        boolean detected = stopFails (simInit);
        simResp.stop ();
        if (!detected) fail ("Initiator didn't report the exception thrown by its simulation");
    }

    public void testCloseDetection () {
        log.info (getClass ().getName () + ".testCloseDetection()");
        SimulationInitiator simInit = new SimulationInitiator (null, PORT);
        simInit.addSimulation (new Simulation ("testCloseDetection initiator", "US-ASCII") {
                public void run () {
                    send ("You should close the connection");
                    expectClose ();
                }
            });
        SimulationResponder simResp = new SimulationResponder (null, PORT);
        simResp.addSimulation (new Simulation ("testCloseDetection responder", "US-ASCII") {
                public void run () {
                    expect ("You should close the connection");
                    // Closing right after the matching expect is what lets the initiator's
                    // expectClose succeed.
                    sendClose ();
                }
            });
        simResp.start ();
        simInit.start ();
        simInit.stop ();
        simResp.stop ();
    }

    public void testDelaySensitivity () {
        log.info (getClass ().getName () + ".testDelaySensitivity()");
        // Milliseconds to pause after each flushed write.
        final int SEND_DELAY = 250;
        SimulationInitiator simInit = new SimulationInitiator (null, PORT);
        simInit.addSimulation (new Simulation ("delay test initiator", "US-ASCII") {
                public void run () {
                    try
                        {
                            // TCP_NODELAY turns off Nagle's algorithm, so each small flushed write
                            // goes out at once rather than being merged with the next one.
                            getSocket ().setTcpNoDelay (true);
                        }
                    catch (SocketException ex)
                        {
                            fail ("Failed to set TCP_NODELAY", ex);
                        }
                    send ("init1");
                    flush ();
                    sleep (SEND_DELAY);
                    send ("init2");
                    flush ();
                    sleep (SEND_DELAY);
                    send ("init3");
                    flush ();
                    sleep (SEND_DELAY);
                    // The three responses are separate writes about 250 ms apart, yet a single
                    // expect must match their joined text, "resp1" + "resp2" + "resp3" =
                    // "resp1resp2resp3", so expect has to gather bytes across several reads.
                    expect ("resp1resp2resp3");
                }
            });
        SimulationResponder simResp = new SimulationResponder (null, PORT);
        simResp.addSimulation (new Simulation ("delay test responder", "US-ASCII") {
                public void run () {
                    try
                        {
                            getSocket ().setTcpNoDelay (true);
                        }
                    catch (SocketException ex)
                        {
                            fail ("Failed to set TCP_NODELAY", ex);
                        }
                    // The responder also checks the three initiator writes with one expect of the
                    // joined 15 characters.
                    expect ("init1init2init3");
                    send ("resp1");
                    flush ();
                    sleep (SEND_DELAY);
                    send ("resp2");
                    flush ();
                    sleep (SEND_DELAY);
                    send ("resp3");
                    flush ();
                    // The responder sleeps once more after its last write, in the same way as the
                    // initiator's script.
                    sleep (SEND_DELAY);
                }
            });
        simResp.start ();
        simInit.start ();
        simInit.stop ();
        simResp.stop ();
    }
    
    /**
     * Stops the connector and tells whether stop reported a failure.
     */
    private static boolean stopFails (SimulationConnector conn) {
        // Only AssertionFailedError counts as a reported failure; any other exception from stop
        // passes through to the caller.
        try
            {
                conn.stop ();
            }
        catch (AssertionFailedError ex) {
            return true;
        }
        return false;
    }

    private void verifySimulationConnectorMethods (SimulationConnector conn) {
    }
}
