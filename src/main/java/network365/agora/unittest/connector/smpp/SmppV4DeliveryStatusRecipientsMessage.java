/*
 * Test message for six recipients whose expected SMPP traffic is two submit_sm requests of three
 * recipients each, both from source 1111 with the same ASCII body. The constructor builds both
 * requests and their successful responses once. For responder/submit-sm, simulate stamps sequence
 * numbers into them and expects and answers the first pair before the second.
 */
package network365.agora.unittest.connector.smpp;

import java.io.UnsupportedEncodingException;

import junit.framework.Assert;

import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4SmeAddress;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4UnsuccessfulSme;
import network365.agora.unittest.framework.message.DeliveryStatusRecipientsMessage;
import network365.agora.unittest.framework.protocol.Simulation;

public class SmppV4DeliveryStatusRecipientsMessage extends DeliveryStatusRecipientsMessage
{
    /**
     * Request and response PDUs are kept as fields and reused, so each simulate call overwrites
     * the sequence numbers written by the previous call.
     */
    private byte[] submitSm1;
    private byte[] submitSmResp1;
    private byte[] submitSm2;
    private byte[] submitSmResp2;

    public SmppV4DeliveryStatusRecipientsMessage()
    {
        super(new PdcSmsAddressFactory());

        // Expected delivery request 1
        byte dataCoding = (byte)0x01;
        byte[] encodedBody = new byte[0];
        try
        {
            encodedBody = "Delivery status recipients message body.".getBytes("ASCII");
        }
        catch (UnsupportedEncodingException e)
        {
            Assert.fail(new StringBuffer(128)
                .append("Failed to encode message body to ASCII bytes. ")
                .append(e.toString())
                .toString());
        }

        // The first request is built with its last argument true and the second with false.
        // Recipients ending 70 to 72 go in the first request and 73 to 75 in the second, and the
        // simulation expects them in that order.
        submitSm1 = SmppV4PduUtils.makeSubmitSmReq(
            new SmppV4SmeAddress(0x0, (byte)0x0, "1111"),
            new SmppV4SmeAddress[] {
                new SmppV4SmeAddress(0x9, (byte)0x0, "09098179670"),
                new SmppV4SmeAddress(0x9, (byte)0x0, "09098179671"),
                new SmppV4SmeAddress(0x9, (byte)0x0, "09098179672")},
            dataCoding,
            encodedBody,
            true);
        submitSmResp1 = SmppV4PduUtils.makeSubmitSmResp(0, new SmppV4UnsuccessfulSme[0]);


        // Expected delivery request 2
        submitSm2 = SmppV4PduUtils.makeSubmitSmReq(
            new SmppV4SmeAddress(0x0, (byte)0x0, "1111"),
            new SmppV4SmeAddress[] {
                new SmppV4SmeAddress(0x9, (byte)0x0, "09098179673"),
                new SmppV4SmeAddress(0x9, (byte)0x0, "09098179674"),
                new SmppV4SmeAddress(0x9, (byte)0x0, "09098179675")},
            dataCoding,
            encodedBody,
            false);

        submitSmResp2 = SmppV4PduUtils.makeSubmitSmResp(0, new SmppV4UnsuccessfulSme[0]);
    }

    public int simulate(Simulation simulation, String command, int sequenceNumber)
    {
        if (command.equals("responder/submit-sm"))
        {
            // The first exchange uses the incoming sequence number and the second the next one:
            // called with 5, submitSm1 and its response get 5, submitSm2 and its response get 6,
            // and 7 is returned.
            SmppPduUtils.setSequenceNumber(submitSm1, sequenceNumber);
            simulation.expect(submitSm1);
            SmppPduUtils.setSequenceNumber(submitSmResp1, sequenceNumber);
            simulation.send(submitSmResp1);

            SmppPduUtils.setSequenceNumber(submitSm2, ++sequenceNumber);
            simulation.expect(submitSm2);
            SmppPduUtils.setSequenceNumber(submitSmResp2, sequenceNumber);
            simulation.send(submitSmResp2);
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
