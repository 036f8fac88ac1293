package network365.agora.unittest.connector.smpp;

import network365.agora.connector.smsc.smpp.SmppSession;
import network365.agora.utils.Semaphore;

/**
 * An smpp simulation that binds to the responder as a transceiver while a message waits in the
 * account's queue, reads the deliver_sm it is sent and leaves it unanswered. The session then
 * ends with that delivery pending: either the responder unbinds when the connector stops
 * (<code>expectUnbind</code>, the default) or the simulation unbinds itself
 * (<code>initiateUnbind</code>). With <code>refuseFirstDelivery</code>, the first deliver_sm is
 * answered with ESME_RSYSERR, and the session ends only after it has been sent again.
 */
public class ResponderUnbindSimulation extends SmppSimulation {
    private static final int HEADER_LENGTH = 16;
    private static final int DELIVER_SM = 0x00000005;
    private static final int UNBIND = 0x00000006;
    private static final String DELIVER_SM_RESP = "00 00 00 11 80 00 00 05 00 00 00 00 00 00 00 00 00";

    private Semaphore simulationComplete;
    private boolean initiateUnbind;
    private boolean refuseFirstDelivery;

    public ResponderUnbindSimulation() {
        super("ResponderUnbindSimulation");
        simulationComplete = new Semaphore(0);
    }

    /**
     * The responder unbinds. Completion is signalled before its unbind arrives, so the test can
     * stop the connector, which sends it.
     */
    public void expectUnbind() {
        initiateUnbind = false;
    }

    /**
     * The simulation unbinds.
     */
    public void initiateUnbind() {
        initiateUnbind = true;
    }

    /**
     * The first deliver_sm is refused, so the responder must send it again.
     */
    public void refuseFirstDelivery() {
        refuseFirstDelivery = true;
    }

    public void run() {
        boolean signalled = false;
        try {
            send(makeBindTrxReq(outSeq));
            expect(makeBindTrxRespOk(outSeq));
            outSeq = outSeq + 1;

            byte[] deliver = expectPdu(DELIVER_SM);
            if (refuseFirstDelivery) {
                send(changePduStatus(makePdu(DELIVER_SM_RESP, intAt(deliver, 12)),
                        SmppSession.ESME_RSYSERR));
                expectPdu(DELIVER_SM);
            }

            if (initiateUnbind) {
                send(makeUnbindReq(outSeq));
                expect(makeUnbindRespOk(outSeq));
                outSeq = outSeq + 1;
            } else {
                simulationComplete.semSignal();
                signalled = true;
                byte[] unbind = expectPdu(UNBIND);
                send(makeUnbindRespOk(intAt(unbind, 12)));
            }
        } finally {
            if (!signalled) {
                simulationComplete.semSignal();
            }
        }
    }

    /**
     * Waits indefinitely for the simulation to complete.
     */
    public void waitUntilComplete() {
        try {
            simulationComplete.semWait();
        } catch (InterruptedException e) {
            fail("Interrupted while waiting for simulation [" + getName() + "] to complete. "
                    + e.getMessage());
        }
    }

    /**
     * Reads one whole PDU, which must have the given command id.
     */
    private byte[] expectPdu(int commandId) {
        byte[] header = new byte[HEADER_LENGTH];
        readFully(header, 0);
        byte[] pdu = new byte[intAt(header, 0)];
        if (pdu.length < HEADER_LENGTH) {
            fail("Invalid PDU length " + pdu.length);
        }
        System.arraycopy(header, 0, pdu, 0, HEADER_LENGTH);
        readFully(pdu, HEADER_LENGTH);
        if (intAt(pdu, 4) != commandId) {
            fail("Expected command id 0x" + Integer.toHexString(commandId) + " but received 0x"
                    + Integer.toHexString(intAt(pdu, 4)));
        }
        return pdu;
    }

    private void readFully(byte[] buffer, int offset) {
        while (offset < buffer.length) {
            int count = read(buffer, offset, buffer.length - offset);
            if (count < 0) {
                fail("The connection closed inside a PDU");
            }
            offset += count;
        }
    }

    private static int intAt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
    }
}
