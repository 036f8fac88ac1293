package network365.agora.unittest.connector.smpp;

import java.util.Iterator;
import java.util.LinkedList;

import network365.agora.unittest.framework.message.TestMessage;
import network365.agora.utils.Semaphore;

/**
 * An smpp message simulation that binds as a transmitter and
 * submits its queued <code>TestMessage</code> objects before
 * unbinding again.
 */
public class SimulatedSmppInitiator extends SmppSimulation {
    /**
     * Starts at 0, so waitUntilComplete blocks until run signals once.
     */
    private Semaphore simulationComplete;
    private LinkedList messages;

    /**
     * Creates a <code>SimulatedSmppInitiator</code>.
     */
    public SimulatedSmppInitiator() {
        super("SimulatedSmppInitiator");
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
                // simulate returns the next sequence number, so messages go out with consecutive
                // outSeq values and the unbind uses the one after the last.
                outSeq = testMessage.simulate(this, "initiator/submit-sm", outSeq);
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
     * The response is expected with the request's own sequence number; outSeq advances only after
     * the pair.
     */
    private void bind() {

        // bind transmitter
        send(makeBindTxReq(outSeq));

        // expect response
        expect(makeBindTxRespOk(outSeq));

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
