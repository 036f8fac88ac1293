/*
 * Checks that the SMPP initiator binds again after its SMSC connection is dropped, for
 * transmitter, receiver and transceiver modes, each with interface version settings 2 and 1.
 * runSimulation configures the connector and queues two simulations on the shared simulator. The
 * first answers the bind and then closes the connection. The second answers the renewed bind, then
 * sends an unbind and expects its response.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Category;

public class SmppInitiatorReconnectTest extends SmppInitiatorTestCase {

    /**
     * Kept short so the second bind follows soon after the first connection is closed.
     */
    private final int RETRY_INTERVAL = 2;
    private static final Category log =
        Category.getInstance(SmppInitiatorReconnectTest.class);

    public static void main(String[] args) {
        TestRunner.run(suite());
    }

    public static Test suite() {
        return new TestSuite(SmppInitiatorReconnectTest.class);
    }

    public SmppInitiatorReconnectTest(String name) {
        super(name);
    }

    public void testReconnectTransmitter34() {
        log.info(getClass().getName() + ".testReconnectTransmitter34()");
        runSimulation(SMPP_INITIATOR_MODE_TRANSMITTER, 2);
    }

    public void testReconnectReceiver34() {
        log.info(getClass().getName() + ".testReconnectReceiver34()");
        runSimulation(SMPP_INITIATOR_MODE_RECEIVER, 2);
    }

    public void testReconnectTransceiver34() {
        log.info(getClass().getName() + ".testReconnectTransceiver34()");
        runSimulation(SMPP_INITIATOR_MODE_TRANSCEIVER, 2);
    }

    public void testReconnectTransmitter33() {
        log.info(getClass().getName() + ".testReconnectTransmitter33()");
        runSimulation(SMPP_INITIATOR_MODE_TRANSMITTER, 1);
    }

    public void testReconnectReceiver33() {
        log.info(getClass().getName() + ".testReconnectReceiver33()");
        runSimulation(SMPP_INITIATOR_MODE_RECEIVER, 1);
    }

    public void testReconnectTransceiver33() {
        log.info(getClass().getName() + ".testReconnectTransceiver33()");
        runSimulation(SMPP_INITIATOR_MODE_TRANSCEIVER, 1);
    }

    /**
     * The connector is configured before anything starts. The simulations are added in the order
     * the connector meets them: first the initial bind, then the rebind.
     */
    private void runSimulation(int bindMode, int protocolVersion) {
        connector.setRetryInterval(new Integer(RETRY_INTERVAL));
        connector.setSMSCMode(new Integer(bindMode));
        connector.setEsmeInterfaceVersion(new Integer(protocolVersion));
        simulator.addSimulation(new InitialConnectionSimulation(this,
            bindMode, protocolVersion));
        simulator.addSimulation(new ReconnectionSimulation(this,
            bindMode, protocolVersion));
        simulator.start();
        harness.startConnector();
        simulator.stop();
        harness.stopConnector();
    }

    /**
     * Plays the SMSC for the second connection: it answers the bind for the chosen mode, then ends
     * the session from its own side with an unbind.
     */
    private static class ReconnectionSimulation extends SmppSimulation {

        private int bindMode;
        private int protocolVersion;
        private final SmppInitiatorReconnectTest test;

        public ReconnectionSimulation(SmppInitiatorReconnectTest test,
            int bindMode, int protocolVersion) {
            super("ReconnectionSimulation");
            this.test = test;
            this.bindMode = bindMode;
            this.protocolVersion = protocolVersion;
        }

        public void run() {
            // Set before the PDUs are built so they are made for this run's version.
            setProtocolVersion(protocolVersion);
            // A bindMode other than the three constants skips the bind step and goes straight to
            // the unbind.
            switch (bindMode) {
                case SMPP_INITIATOR_MODE_TRANSMITTER:
                    // Bind request and response share inSeq, while the unbind this side starts
                    // below uses outSeq.
                    expect(makeBindTxReq(inSeq));
                    send(makeBindTxRespOk(inSeq));
                    break;
                case SMPP_INITIATOR_MODE_RECEIVER:
                    expect(makeBindRxReq(inSeq));
                    send(makeBindRxRespOk(inSeq));
                    break;
                case SMPP_INITIATOR_MODE_TRANSCEIVER:
                    expect(makeBindTrxReq(inSeq));
                    send(makeBindTrxRespOk(inSeq));
                    break;
            }
            send(makeUnbindReq(outSeq));
            expect(makeUnbindRespOk(outSeq));
        }
    }

    /**
     * Plays the SMSC for the first connection: it accepts the bind for the chosen mode and
     * version, then drops the link without an unbind.
     */
    private static class InitialConnectionSimulation extends SmppSimulation {

        private int bindMode;
        private int protocolVersion;
        private final SmppInitiatorReconnectTest test;

        public InitialConnectionSimulation(SmppInitiatorReconnectTest test, 
            int bindMode, int protocolVersion) {
            super("InitialConnectionSimulation");
            this.test = test;
            this.bindMode = bindMode;
            this.protocolVersion = protocolVersion;
        }

        public void run() {
            setProtocolVersion(protocolVersion);
            switch (bindMode) {
                case SMPP_INITIATOR_MODE_TRANSMITTER:
                    expect(makeBindTxReq(inSeq));
                    send(makeBindTxRespOk(inSeq));
                    break;
                case SMPP_INITIATOR_MODE_RECEIVER:
                    expect(makeBindRxReq(inSeq));
                    send(makeBindRxRespOk(inSeq));
                    break;
                case SMPP_INITIATOR_MODE_TRANSCEIVER:
                    expect(makeBindTrxReq(inSeq));
                    send(makeBindTrxRespOk(inSeq));
                    break;
            }
            // The socket is closed instead of unbound, so the connector has to bind again, and the
            // second queued simulation handles that.
            close();
        }
    }

}
