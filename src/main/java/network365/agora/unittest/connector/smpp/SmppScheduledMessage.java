/*
 * Test message whose simulate method plays one side of a fixed submit exchange, chosen by the
 * command string. For "responder/submit-sm", the simulation expects the request bytes from its
 * peer and sends back the OK response. For "initiator/submit-sm", it sends the request and checks
 * only the start of the reply. Both PDUs take the caller's sequence number, and the method returns
 * the next one.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.ScheduledMessage;
import network365.agora.unittest.framework.protocol.Simulation;

public class SmppScheduledMessage extends ScheduledMessage
{
    private static final String SUBMIT_SM_REQ =
        "00 00 00 6E " + 
			"00 00 00 04 " +
			"00 00 00 00 " + 
			"00 00 00 01 " + 
			"00 03 " + 
			"01 " + 
			"35 30 30 35 30 00 " + 
			"01 01 33 35 33 38 36 32 34 36 38 30 30 30 00 " + 
			"03 00 00 30 30 30 33 31 34 30 39 30 30 30 30 30 30 30 2B 00 30 30 30 33 31 34 32 30 30 30 30 30 30 30 30 2B 00 00 00 00 00 1C 53 63 68 65 64 75 6C 65 64 20 74 65 73 74 20 6D 65 73 73 61 67 65 20 62 6F 64 79 2E";
    
    private static final String SUBMIT_SM_RESP_OK =
        "00 00 00 19 " +
            "80 00 00 04 " +
            "00 00 00 00 " +
            "00 00 00 01 " +
            "30 30 30 30 31 31 32 30 00";
    
    /**
     * The offset equals the four 4-byte groups that open SUBMIT_SM_RESP_OK. Those 16 bytes plus
     * the 9 trailing ones make up its 25 bytes.
     */
    private static final int SUBMIT_SM_RESP_MSGID_OFFSET = 16;

    private static final int SUBMIT_SM_RESP_MSGID_LEN = 9;
    
    public SmppScheduledMessage(AddressFactory addressFactory) {
        super(addressFactory);
    }
    
    public int simulate(Simulation simulation, String command, int sequenceNumber) {
        if (command.equals("responder/submit-sm")) {
            byte[] submitSmReq = simulation.hexToBytes(SUBMIT_SM_REQ);
            // The hex text holds a fixed sequence number, so it is overwritten with the caller's
            // value. That way the request and its response carry the same number.
            SmppPduUtils.setSequenceNumber(submitSmReq, sequenceNumber);
            simulation.expect(submitSmReq);
            byte[] submitSmRespOk = simulation.hexToBytes(SUBMIT_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(submitSmRespOk, sequenceNumber);
            simulation.send(submitSmRespOk);
        } else if (command.equals("initiator/submit-sm")) {
            byte[] submitSmReq = simulation.hexToBytes(SUBMIT_SM_REQ);
            SmppPduUtils.setSequenceNumber(submitSmReq, sequenceNumber);
            simulation.send(submitSmReq);
            byte[] submitSmRespOk = simulation.hexToBytes(SUBMIT_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(submitSmRespOk, sequenceNumber);
            // Only bytes 0 to 15 are compared, and the next 9 are skipped. Whatever the peer
            // places in the trailing SUBMIT_SM_RESP_MSGID_LEN bytes is accepted.
            simulation.expect(submitSmRespOk, 0, SUBMIT_SM_RESP_MSGID_OFFSET);
            simulation.skip(SUBMIT_SM_RESP_MSGID_LEN);
        } else {
            String s = new StringBuffer(128).append("Unrecognized command [").append(command)
                .append("] for simulation.").toString();
            // Assert.fail throws, so an unknown command never reaches the return below.
            Assert.fail(s);
        }
        // Each call uses exactly one sequence number for its request/response pair. A call made
        // with 1 returns 2 for the next exchange.
        return sequenceNumber+1;
    }
}
