/*
 * Test message for the handover-status scenario whose expected SMPP traffic is a single submit_sm
 * from source 1111 to three recipients with an ASCII body, answered by a successful
 * submit_sm_resp. Both PDUs are built once in the constructor. On each call, simulate stamps the
 * caller's sequence number into both, so request and response match.
 */
package network365.agora.unittest.connector.smpp;

import java.io.UnsupportedEncodingException;

import junit.framework.Assert;

import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4SmeAddress;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4UnsuccessfulSme;
import network365.agora.unittest.framework.message.HandoverStatusMessage;
import network365.agora.unittest.framework.protocol.Simulation;

/**
 * Handover Status Message.
 */
public class SmppV4HandoverStatusMessage extends HandoverStatusMessage
{
    /**
     * Reused across simulate calls, so the sequence number written by one call is replaced by the
     * next.
     */
    private byte[] submitSmPdu;
    private byte[] submitSmRespPdu;

    /**
     * The SMS Message for unittest
     */
    public SmppV4HandoverStatusMessage()
    {
        super(new PdcSmsAddressFactory());

        byte dataCoding = (byte)0x01;
        byte[] encodedBody = new byte[0];
        try
        {
            encodedBody = "Handover status message body".getBytes("ASCII");
        }
        catch (UnsupportedEncodingException e)
        {
            Assert.fail(new StringBuffer(128)
                .append("Failed to encode message body to ASCII bytes. ")
                .append(e.toString())
                .toString());
        }

        submitSmPdu = SmppV4PduUtils.makeSubmitSmReq(
            new SmppV4SmeAddress(0x0, (byte)0x0, "1111"),
            new SmppV4SmeAddress[] {
                new SmppV4SmeAddress(0x9, (byte)0x0, "09098179670"),
                new SmppV4SmeAddress(0x9, (byte)0x0, "09098179671"),
                new SmppV4SmeAddress(0x9, (byte)0x0, "09098179672")},
            dataCoding,
            encodedBody,
            false);

        // Status 0 with no unsuccessful recipients listed.
        submitSmRespPdu = SmppV4PduUtils.makeSubmitSmResp(0, new SmppV4UnsuccessfulSme[0]);
  }

    /**
     * Only responder/submit-sm is supported and any other command fails the test. The return value
     * is the sequence number after the one used: 12 in gives 13 out.
     */
    public int simulate(Simulation simulation, String command, int sequenceNumber)
    {
        if (command.equals("responder/submit-sm"))
        {
            SmppPduUtils.setSequenceNumber(submitSmPdu, sequenceNumber);
            simulation.expect(submitSmPdu);

            SmppPduUtils.setSequenceNumber(submitSmRespPdu, sequenceNumber);
            simulation.send(submitSmRespPdu);
        }
        else
            Assert.fail(new StringBuffer(128)
                .append("Unsupported command [")
                .append(command)
                .append("].")
                .toString());

        return ++sequenceNumber;
    }
}
