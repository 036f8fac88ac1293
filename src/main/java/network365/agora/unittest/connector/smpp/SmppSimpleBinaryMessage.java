/*
 * Test message carrying sixteen raw bytes under the gsm-binary content type, paired with a fixed
 * submit request whose last sixteen bytes equal that content. simulate either expects the request
 * and answers it, or sends it and checks the answer, depending on the command. Both PDUs are
 * stamped with the caller's sequence number, and the next number is returned.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.SimpleBinaryMessage;
import network365.agora.unittest.framework.protocol.Simulation;

public class SmppSimpleBinaryMessage extends SimpleBinaryMessage
{
    /**
     * These sixteen bytes (values 0 to 15) are what the superclass receives as the message body.
     * SUBMIT_SM_REQ ends with the same sixteen bytes written in hex, so changing one means
     * changing the other.
     */
    private static final byte[] GSM_8BIT_CONTENT =
	{0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15};
    
    private static final String SUBMIT_SM_REQ =
        "00 00 00 42 " +
            "00 00 00 04 " +
            "00 00 00 00 " +
            "00 00 00 01 " + 
            "00 03 " +
            "01 " +
            "35 30 30 35 30 00 " + 
            "01 01 33 35 33 38 36 32 34 36 38 30 30 30 00 " + 
            "03 00 00 00 00 00 00 " +
            "04 " + 
            "00 " +
            "10 " + 
            "00 01 02 03 04 05 06 07 08 09 0A 0B 0C 0D 0E 0F";
    
    private static final String SUBMIT_SM_RESP_OK =
        "00 00 00 19 " +
            "80 00 00 04 " +
            "00 00 00 00 " +
            "00 00 00 01 " +
            "30 30 30 30 31 31 32 30 00";
    
    /**
     * Sixteen is the length of the four 4-byte groups at the start of SUBMIT_SM_RESP_OK. Adding
     * SUBMIT_SM_RESP_MSGID_LEN gives the response's full 25 bytes.
     */
    private static final int SUBMIT_SM_RESP_MSGID_OFFSET = 16;

    private static final int SUBMIT_SM_RESP_MSGID_LEN = 9;
    
    public SmppSimpleBinaryMessage(AddressFactory addressFactory) {
        super(addressFactory, "application/x-network365-agora-gsm-binary", GSM_8BIT_CONTENT);
    }
    
    public int simulate(Simulation simulation, String command, int sequenceNumber) {
        if (command.equals("responder/submit-sm")) {
            // In the responder role, the connector must produce exactly these request bytes, with
            // only the sequence number patched in. The OK response is then sent with that same
            // number.
            byte[] submitSmReq = simulation.hexToBytes(SUBMIT_SM_REQ);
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
            // The first 16 bytes of the reply must match, including the patched sequence number.
            // The following 9 bytes are skipped unread, so their value does not affect the test.
            simulation.expect(submitSmRespOk, 0, SUBMIT_SM_RESP_MSGID_OFFSET);
            simulation.skip(SUBMIT_SM_RESP_MSGID_LEN);
        } else {
            String s = new StringBuffer(128).append("Unrecognized command [").append(command)
                .append("] for similation.").toString();
            // This throws AssertionFailedError, so an unknown command ends the test here instead
            // of consuming a sequence number.
            Assert.fail(s);
        }
        // One number is used per exchange, so a call with sequenceNumber 5 returns 6.
        return sequenceNumber+1;
    }
}
