package network365.agora.unittest.connector.smpp;

import java.util.Iterator;
import java.util.LinkedList;

import network365.agora.unittest.framework.message.TestMessage;
import network365.agora.utils.Semaphore;

/**
 * An smpp message simulation that binds as a transceiver and
 * plays its queued <code>TestMessage</code> objects as deliveries
 * before unbinding again.
 */
public class SimulatedSmppInitiatorTransceiver extends SmppSimulation {
    private Semaphore simulationComplete;
    private LinkedList messages;

    /**
     * Creates a <code>SimulatedSmppInitiatorTransceiver</code>.
     */
    public SimulatedSmppInitiatorTransceiver() {
        super("SimulatedSmppInitiator");
        // Starts at 0, so waitUntilComplete blocks until run signals once.
        simulationComplete = new Semaphore(0);
        messages = new LinkedList();
    }

    /**
     * Queues a test message ready to send to the 
     * named simulation. This method should be called
     * before the simulation is run.
     *
     * @param message the <code>TestMessage</code> to be send to the simulation.
     */
    public void queueMessage(TestMessage message) {
        messages.addLast(message);
    }

    /**
     * Execute the smpp simulation. This method does not return until
     * the simulation is complete.
     */
    public void run() {
        try {

            // bind to the named simulation
            bind();

            // check commands
            Iterator iter = messages.iterator();
            while (iter.hasNext()) {
                TestMessage testMessage = (TestMessage) iter.next();
                // Deliveries are numbered from inSeq; in this class outSeq is used only for the
                // bind and unbind.
                inSeq = testMessage.simulate(this, "initiator/deliver-sm", inSeq);
            }

            // unbind from the named simulation
            unbind();
                
        } finally {
            // Signalled in finally so a waiting thread is released even when an expectation fails
            // part-way.
            simulationComplete.semSignal();
        }
    }

    /**
     * Waits indefinitely for the simulation to complete.
     */
    public void waitUntilComplete() {
        try {
            simulationComplete.semWait();
        } catch (InterruptedException e) {
            fail(new StringBuffer(128)
                .append("Interrupted while waiting for simulation [")
                .append(getName())
                .append("] to complete. ")
                .append(e.getMessage())
                .toString());
        }
    }

    /**
     * Binds as a transceiver; the response carries the request's sequence number and outSeq
     * advances afterwards.
     */
    private void bind() {

        // bind transceiver
        send(makeBindTrxReq(outSeq));

        // expect response
        expect(makeBindTrxRespOk(outSeq));

        // increment sequence number
        outSeq = outSeq + 1;

    }

    private void unbind() {

        // unbind
        send(makeUnbindReq(outSeq));

        // expect response
        expect(makeUnbindRespOk(outSeq));

        // increment sequence number
        outSeq = outSeq + 1;

    }


}
