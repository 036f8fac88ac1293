package network365.agora.unittest.connector.smpp;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import junit.framework.Assert;

import network365.agora.unittest.framework.message.TestMessage;
import network365.agora.utils.Semaphore;

/**
 * An smpp responder message simulation. It waits for a bind,
 * plays its queued <code>TestMessage</code> objects according to
 * the configured command and then waits for an unbind.
 */
public class SimulatedSmppResponder extends SmppSimulation {
    private Semaphore simulationComplete;
    private LinkedList messages;
    private String command;
    private Hashtable commandTable;

    /**
     * Creates a <code>SimulatedSmppResponder</code>.
     */
    public SimulatedSmppResponder() {
        super("SimulatedSmppResponder");
        init();
    }

    /**
     * Shared by both constructors, so subclasses get the same defaults: submit-sm as the command
     * and exactly two recognised commands.
     */
    private void init() {
        simulationComplete = new Semaphore(0);
        messages = new LinkedList();
        command = "responder/submit-sm";
        commandTable = new Hashtable();
        commandTable.put("responder/submit-sm", "responder/submit-sm");
        commandTable.put("responder/deliver-sm", "responder/deliver-sm");
    }

    /**
     * Derived classes should call this constructor.
     *
     * @param name the name for this simulation for use within the log.
     */
    protected SimulatedSmppResponder(String name) {
        super(name);
        init();
    }

    /**
     * Queues a test message ready for sending/recieving to/from
     * the responder. This method should be called
     * before the simulation is run.
     *
     * @param message the <code>TestMessage</code> to be sent/recieved.
     */
    public void queueMessage(TestMessage message) {
        messages.addLast(message);
    }

    /**
     * Sets the command received by the smpp simulation.
     *
     * @param command the expected command to be received.
     */
    public void setCommand(String command) {
        // Only the keys put in init are accepted; any other string fails the test and leaves the
        // command unchanged.
        if (commandTable.containsKey(command)) {
            this.command = command;
        } else {
            Assert.fail(new StringBuffer(64)
                .append("Unrecognised command [")
                .append(command)
                .append("] passed to simulation.")
                .toString());
        }
    }

    /**
     * Execute the smpp simulation. Should be invoked within its
     * own thread. This method does not return until the simulation is
     * complete.
     */
    public void run() {
        try {

            // wait for the bind
            waitForBind();

            // check commands
            Iterator iter = messages.iterator();
            while (iter.hasNext()) {
                TestMessage testMessage = (TestMessage) iter.next();
                // Submit-sm messages are numbered from inSeq, continuing after the bind;
                // deliver-sm messages are numbered from outSeq.
                if (command.equals("responder/submit-sm")) {
                    inSeq = testMessage.simulate(this, command, inSeq);
                } else if (command.equals("responder/deliver-sm")) {
                    outSeq = testMessage.simulate(this, command, outSeq);
                }
            }
        } finally {
            // Completion is signalled before the unbind is awaited, so waitUntilComplete returns
            // once the messages are played, not after the unbind.
            simulationComplete.semSignal();
        }

        // wait for the unbind
        waitForUnbind();

    }

    /**
     * Waits indefinitely for the simulation to complete.
     */
    public void waitUntilComplete() {
        try {
            simulationComplete.semWait();
        } catch (InterruptedException e) {
            String s = new StringBuffer()
                .append("Interrupted while waiting for simulation [")
                .append(getName())
                .append("] to complete. ")
                .append(e.getMessage())
                .toString();
            fail(s);
        }
    }

    private void waitForBind() {

        // Modes 1, 2 and 3 select transmitter, receiver and transceiver; any other value fails the
        // test.
        switch (getBindMode()) {

            case 2: {

                // expect a bind receiver
                expect(makeBindRxReq(inSeq));

                // reply with an OK
                send(makeBindRxRespOk(inSeq));

                break;

            }
            case 1: {

                // expect a bind transmitter
                expect(makeBindTxReq(inSeq));

                // reply with an OK
                send(makeBindTxRespOk(inSeq));

                    break;

            }

            case 3: {

                // expect a bind transceiver
                expect(makeBindTrxReq(inSeq));

                // reply with an OK
                send(makeBindTrxRespOk(inSeq));

                break;

            }

            default: {

                fail(new StringBuffer()
                    .append("Invalid bind mode selection ")
                    .append(getBindMode()).toString());

            }

        }

        // increment sequence number
        inSeq += 1;

    }

    /**
     * The unbind uses the inSeq left after the bind and any submit-sm messages.
     */
    private void waitForUnbind() {

        // expect an unbind
        expect(makeUnbindReq(inSeq));

        // reply with an OK
        send(makeUnbindRespOk(inSeq));

        // increment sequence number
        inSeq += 1;
    }

}
