/*
 * Tests how the SMPP v4 initiator connector recovers from lost links, unanswered requests and
 * failed reconnects, using scripted peers on local ports. Each test sets the bind mode and retry
 * options on the inherited connector. It then queues simulations on the responder in the order the
 * connector's successive connections should meet them, and runs the responder alongside the
 * connector through the harness. The nested simulations share one shape: switch on bindMode to
 * handle the transmitter or receiver bind, then either close, stay silent, answer enquire_link or
 * unbind. Several tests end by checking that the connector's state string reads "Stopped".
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.unittest.framework.protocol.SimulationResponder;

import org.apache.log4j.Category;

public class SmppV4InitiatorReconnectTest extends SmppV4InitiatorTestCase {

    /**
     * Interval passed to setEnquireLinkInterval; both enquire-link tests use it.
     */
    private final Integer ENQUIRE_LINK_INTERVAL = new Integer(5);
    /**
     * Kept shorter than RETRY_INTERVAL's timing budget so the silent-peer tests finish quickly.
     */
    private final Integer OPERATION_RESPONSE_TIMEOUT = new Integer(2);

    /**
     * Read as seconds: testFailoverToFailoverSmsc multiplies it by 1000 to predict elapsed
     * milliseconds.
     */
    private final Integer RETRY_INTERVAL = new Integer(2);
    
    private static final Category log = Category.getInstance(SmppV4InitiatorReconnectTest.class);

    public static void main(String[] args) {

        TestRunner.run(suite());

    }

    public static Test suite() {

        return new TestSuite(SmppV4InitiatorReconnectTest.class);

    }

    public SmppV4InitiatorReconnectTest(String s) {
        super(s);
    }

    public void testReconnectTransmitter() {

        log.info(getClass().getName() + ".testReconnectTransmitter()");

        // The mode value must match the bindMode given to the simulations below, or they will wait
        // for the other bind type.
        connector.setSMSCMode(new Integer(SMPP_INITIATOR_MODE_TRANSMITTER));
        
        connector.setRetryInterval(RETRY_INTERVAL);
        
        // The first connection is closed right after the bind request; the accept-and-unbind
        // simulation then serves the reconnect.
        simulator.addSimulation(new PrematureCloseSimulation(this, 1));
        simulator.addSimulation(new AcceptAndUnbindSimulation(this, 1));

        simulator.start();
        harness.startConnector();
        simulator.stop();
        harness.stopConnector();

    }

    public void testReconnectReceiver() {

        log.info(getClass().getName() + ".testReconnectReceiver()");

        connector.setSMSCMode(new Integer(SMPP_INITIATOR_MODE_RECEIVER));
        
        connector.setRetryInterval(RETRY_INTERVAL);
        
        // Mode 2 makes each simulation expect bind_receiver instead of bind_transmitter.
        simulator.addSimulation(new PrematureCloseSimulation(this, 2));
        simulator.addSimulation(new AcceptAndUnbindSimulation(this, 2));

        simulator.start();
        harness.startConnector();
        simulator.stop();
        harness.stopConnector();

    }

    public void testReconnectMultiple() {

        log.info(getClass().getName() + ".testReconnectMultiple()");

        connector.setSMSCMode(new Integer(SMPP_INITIATOR_MODE_TRANSMITTER));
        
        connector.setRetryInterval(RETRY_INTERVAL);
        // Five premature closes then one accept need one initial attempt plus reconnects, so the
        // cap is set to 5 to let the sixth connection succeed.
        connector.setMaxReconnectionAttempts(new Integer(5));
        
        simulator.addSimulation(new PrematureCloseSimulation(this, 1));
        simulator.addSimulation(new PrematureCloseSimulation(this, 1));
        simulator.addSimulation(new PrematureCloseSimulation(this, 1));
        simulator.addSimulation(new PrematureCloseSimulation(this, 1));
        simulator.addSimulation(new PrematureCloseSimulation(this, 1));
        simulator.addSimulation(new AcceptAndUnbindSimulation(this, 1));

        simulator.start();
        harness.startConnector();
        simulator.stop();
        harness.stopConnector();

    }

    public void testReconnectOnOperationTimeout() {

        log.info(getClass().getName() + ".testReconnectOnOperationTimeout()");

        connector.setSMSCMode(new Integer(SMPP_INITIATOR_MODE_TRANSMITTER));

        connector.setRetryInterval(RETRY_INTERVAL);

        connector.setMaxReconnectionAttempts(new Integer(2));
        // The timeout simulation never answers the bind, so this timeout is what makes the
        // connector drop that link and try again.
        connector.setOperationResponseTimeout(OPERATION_RESPONSE_TIMEOUT);

        simulator.addSimulation(new OperationTimeoutSimulation(this, 1));
        simulator.addSimulation(new AcceptAndUnbindSimulation(this, 1));

        simulator.start();
        harness.startConnector();
        simulator.stop();
        harness.stopConnector();

    }

    public void testEnquireLinkOnActiveConnection() {

        log.info(getClass().getName() + ".testEnquireLinkOnActiveConnection()");

        connector.setSMSCMode(new Integer(SMPP_INITIATOR_MODE_TRANSMITTER));

        connector.setEnquireLinkInterval(ENQUIRE_LINK_INTERVAL);

        // Only one simulation is queued, so the test expects the link to survive the enquire_link
        // exchange without a reconnect.
        simulator.addSimulation(new EnquireLinkSuccessSimulation(this, 1));

        simulator.start();
        harness.startConnector();
        simulator.stop();
        harness.stopConnector();

    }

    public void testReconnectOnEnquireLinkTimeout() {

        log.info(getClass().getName() + ".testReconnectOnEnquireLinkTimeout()");

        connector.setSMSCMode(new Integer(SMPP_INITIATOR_MODE_TRANSMITTER));

        connector.setRetryInterval(RETRY_INTERVAL);
        connector.setMaxReconnectionAttempts(new Integer(2));
        connector.setEnquireLinkInterval(ENQUIRE_LINK_INTERVAL);
        connector.setOperationResponseTimeout(OPERATION_RESPONSE_TIMEOUT);

        // The peer binds, takes the enquire_link without replying and waits for the close, so
        // recovery hinges on the response timeout set above.
        simulator.addSimulation(new EnquireLinkTimeoutSimlation(this, 1));
        simulator.addSimulation(new AcceptAndUnbindSimulation(this, 1));

        simulator.start();
        harness.startConnector();
        simulator.stop();
        harness.stopConnector();

    }

    public void testStopOnReconnectFailure() {

        log.info(getClass().getName() + ".testStopOnReconnectFailure()");

        connector.setSMSCMode(new Integer(SMPP_INITIATOR_MODE_TRANSMITTER));
        
        connector.setRetryInterval(RETRY_INTERVAL);
        
        // With 2 allowed reconnects, the initial attempt plus two retries use up all three
        // premature closes, leaving nothing to accept.
        connector.setMaxReconnectionAttempts(new Integer(2));
        
        simulator.addSimulation(new PrematureCloseSimulation(this, 1));
        simulator.addSimulation(new PrematureCloseSimulation(this, 1));
        simulator.addSimulation(new PrematureCloseSimulation(this, 1));

        simulator.start();
        harness.startConnector();
        simulator.stop();
        
        // Gives the connector time to give up after the last retry before its state is read.
        try { Thread.sleep(2000); } catch (InterruptedException exc) { ; }
        
        // harness.stopConnector is deliberately not called, so "Stopped" can only come from the
        // connector shutting itself down.
        assertEquals("Connector has not stopped. ", "Stopped", connector.getServiceStateString());
        
    }

    public void testFailoverToFailoverSmsc() {

        log.info(getClass().getName() + ".testFailoverToFailoverSmsc()");

        final String FAILOVER_SMSC_HOST = "localhost";
        // Differs from the primary port 30101 so the two responders do not share a port.
        final int FAILOVER_SMSC_PORT = 30102;
        
        final int RETRY_ATTEMPTS = 2;
        
        connector.setSMSCMode(new Integer(SMPP_INITIATOR_MODE_TRANSMITTER));

        connector.setFailoverSMSCHost(FAILOVER_SMSC_HOST);
        connector.setFailoverSMSCPort(new Integer(FAILOVER_SMSC_PORT));

        connector.setRetryInterval(RETRY_INTERVAL);
        connector.setMaxReconnectionAttempts(new Integer(RETRY_ATTEMPTS));
        
        // Initial attempt plus the 2 retries consume these three closes on the primary, so the
        // connector must switch to the failover SMSC.
        simulator.addSimulation(new PrematureCloseSimulation(this, 1));
        simulator.addSimulation(new PrematureCloseSimulation(this, 1));
        simulator.addSimulation(new PrematureCloseSimulation(this, 1));
        
        // Second responder playing the failover SMSC; it only ever accepts and unbinds.
        SimulationResponder failoverSimulator = new SimulationResponder(null, FAILOVER_SMSC_PORT);
        failoverSimulator.addSimulation(new AcceptAndUnbindSimulation(this, 1));
        
        long startTime = System.currentTimeMillis();

        simulator.start();
        failoverSimulator.start();
        harness.startConnector();

        simulator.stop();
        failoverSimulator.stop();

        long endTime = System.currentTimeMillis();
        long interval = endTime - startTime;

        // Two retries spaced 2 s apart: 2 * 2 * 1000 = 4000 ms.
        long predictedInterval = RETRY_INTERVAL.longValue() * ((long)RETRY_ATTEMPTS) * 1000;

        // Only the upper side is bounded: with 4000 ms predicted, any elapsed time under 5000 ms
        // passes.
        assertTrue("Retry interval [" + interval + " ms] is outside acceptable tolerance level. ", (interval - predictedInterval) < 1000);

        harness.stopConnector();

        assertEquals("Connector has not stopped. ", "Stopped", connector.getServiceStateString());
        
    }

    public void testStopOnSecondaryReconnectFailure() {

        log.info(getClass().getName() + ".testStopOnSecondaryReconnectFailure()");

        final String FAILOVER_SMSC_HOST = "localhost";
        final int FAILOVER_SMSC_PORT = 30102;
        
        connector.setSMSCMode(new Integer(SMPP_INITIATOR_MODE_TRANSMITTER));

        connector.setFailoverSMSCHost(FAILOVER_SMSC_HOST);
        connector.setFailoverSMSCPort(new Integer(FAILOVER_SMSC_PORT));

        connector.setRetryInterval(RETRY_INTERVAL);
        connector.setMaxReconnectionAttempts(new Integer(2));
        
        simulator.addSimulation(new PrematureCloseSimulation(this, 1));
        simulator.addSimulation(new PrematureCloseSimulation(this, 1));
        simulator.addSimulation(new PrematureCloseSimulation(this, 1));
        
        SimulationResponder failoverSimulator = new SimulationResponder(null, FAILOVER_SMSC_PORT);
        // Both primary and failover peers close every connection, so the connector has no way to
        // stay bound.
        failoverSimulator.addSimulation(new PrematureCloseSimulation(this, 1));
        failoverSimulator.addSimulation(new PrematureCloseSimulation(this, 1));
        
        simulator.start();
        failoverSimulator.start();
        harness.startConnector();

        simulator.stop();
        failoverSimulator.stop();

        // Same wait as testStopOnReconnectFailure, giving the connector time to stop by itself.
        try { Thread.sleep(2000); } catch (InterruptedException exc) { ; }
        
        assertEquals("Connector has not stopped. ", "Stopped", connector.getServiceStateString());
        
    }

    /*-----------------------------------------------------------------------------------------------------------------*
     * Simulator Classes
     *-----------------------------------------------------------------------------------------------------------------*/

    private static class AcceptAndUnbindSimulation extends SmppV4Simulation {

        /**
         * 1 or 2, matching SMPP_INITIATOR_MODE_TRANSMITTER or SMPP_INITIATOR_MODE_RECEIVER; any
         * other value skips the bind exchange.
         */
        private int bindMode;

        private final SmppV4InitiatorReconnectTest testCase;

        public AcceptAndUnbindSimulation(SmppV4InitiatorReconnectTest testCase, int bindMode) {

            super("AcceptAndUnbindSimulation");

            this.testCase = testCase;
            this.bindMode = bindMode;

        }

        public void run() {

            // Answers the bind with the same inSeq the request carried, so the connector matches
            // the response to its request.
            switch (bindMode) {

                case (SMPP_INITIATOR_MODE_TRANSMITTER) : {

                    expect(makeBindTxReq(inSeq));
                    send(makeBindTxRespOk(inSeq));

                    break;

                }

                case (SMPP_INITIATOR_MODE_RECEIVER) : {

                    expect(makeBindRxReq(inSeq));
                    send(makeBindRxRespOk(inSeq));

                    break;
                }

                default : {

                    break;

                }

            }

            // Unbind goes out on outSeq, the simulator's own numbering, and the connector must
            // reply with that same number.
            send(makeUnbindReq(outSeq));
            
            expect(makeUnbindRespOk(outSeq));
            
        }

    }

    private static class EnquireLinkTimeoutSimlation extends SmppV4Simulation {

        private int bindMode;

        private final SmppV4InitiatorReconnectTest testCase;

        public EnquireLinkTimeoutSimlation(SmppV4InitiatorReconnectTest testCase, int bindMode) {

            super("EnquireLinkTimeoutSimlation");

            this.testCase = testCase;
            this.bindMode = bindMode;

        }

        public void run() {

            switch (bindMode) {

                case (SMPP_INITIATOR_MODE_TRANSMITTER) : {

                    expect(makeBindTxReq(inSeq));
                    send(makeBindTxRespOk(inSeq));

                    break;

                }

                case (SMPP_INITIATOR_MODE_RECEIVER) : {

                    expect(makeBindRxReq(inSeq));
                    send(makeBindRxRespOk(inSeq));

                    break;

                }

                default : {

                    break;

                }

            }
            // The connector's next request after bind is expected one sequence number higher.
            inSeq++;
            
            expect(makeEnquireLinkReq(inSeq));

            // No enquire_link response is sent; the test passes only if the connector then closes
            // the link.
            expectClose();

        }

    }

    private static class EnquireLinkSuccessSimulation extends SmppV4Simulation {

        private int bindMode;

        private final SmppV4InitiatorReconnectTest testCase;

        public EnquireLinkSuccessSimulation(SmppV4InitiatorReconnectTest testCase, int bindMode) {

            super("EnquireLinkSuccessSimulation");

            this.testCase = testCase;
            this.bindMode = bindMode;

        }

        public void run() {

            switch (bindMode) {

                case (SMPP_INITIATOR_MODE_TRANSMITTER) : {

                    expect(makeBindTxReq(inSeq));
                    send(makeBindTxRespOk(inSeq));

                    break;

                }

                case (SMPP_INITIATOR_MODE_RECEIVER) : {

                    expect(makeBindRxReq(inSeq));
                    send(makeBindRxRespOk(inSeq));

                    break;

                }

                default : {

                    break;

                }

            }
            // Advanced past the bind so the enquire_link is expected with the next sequence
            // number.
            inSeq++;
            
            expect(makeEnquireLinkReq(inSeq));
            // Replying in time keeps the link up, and the unbind then ends the session cleanly.
            send(makeEnquireLinkRespOk(inSeq));
            
            send(makeUnbindReq(outSeq));
            expect(makeUnbindRespOk(outSeq));
            
        }

    }

    private static class OperationTimeoutSimulation extends SmppV4Simulation {

        private int bindMode;

        private final SmppV4InitiatorReconnectTest testCase;

        public OperationTimeoutSimulation(SmppV4InitiatorReconnectTest testCase, int bindMode) {

            super("OperationTimeoutSimulation");

            this.testCase = testCase;
            this.bindMode = bindMode;

        }

        public void run() {

            switch (bindMode) {

                case (SMPP_INITIATOR_MODE_TRANSMITTER) : {

                    expect(makeBindTxReq(inSeq));
                    break;

                }

                case (SMPP_INITIATOR_MODE_RECEIVER) : {

                    expect(makeBindRxReq(inSeq));
                    break;

                }

                default : {

                    break;

                }

            }

            // No bind response is ever sent, so the connector's operation timeout must end the
            // connection.
            expectClose();

        }

    }

    private static class PrematureCloseSimulation extends SmppV4Simulation {

        private int bindMode;

        private final SmppV4InitiatorReconnectTest testCase;

        public PrematureCloseSimulation(SmppV4InitiatorReconnectTest testCase, int bindMode) {

            super("PrematureCloseSimulation");

            this.testCase = testCase;
            this.bindMode = bindMode;

        }

        public void run() {

            switch (bindMode) {

                case (SMPP_INITIATOR_MODE_TRANSMITTER) : {

                    expect(makeBindTxReq(inSeq));
                    break;

                }

                case (SMPP_INITIATOR_MODE_RECEIVER) : {

                    expect(makeBindRxReq(inSeq));
                    break;

                }

                default : {

                    break;

                }

            }

            // Closes right after reading the bind request, without answering, to force the
            // connector into its reconnect path.
            close();

        }

    }
    

}
