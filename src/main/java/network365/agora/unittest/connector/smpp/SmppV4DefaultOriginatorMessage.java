/*
 * Test message whose SMPP exchange has no originator. The constructor strips the FROM property
 * from the inherited message and precomputes a submit_sm with a null source address, one recipient
 * and the inherited body encoded as ASCII. simulate then plays the SMSC side for the
 * responder/submit-sm command, expecting that PDU and replying with a successful submit_sm_resp.
 */
package network365.agora.unittest.connector.smpp;

import java.io.UnsupportedEncodingException;

import junit.framework.Assert;

import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4SmeAddress;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4UnsuccessfulSme;
import network365.agora.unittest.framework.protocol.Simulation;

public class SmppV4DefaultOriginatorMessage extends SmppV4TextMessage
{
    // The encoded submitSm
    private byte[] submitSm;

    public SmppV4DefaultOriginatorMessage()
    {
        super((byte)0x01, "ASCII");

        try
        {
            // Checking containsProperty first avoids the usual exception; any
            // PropertyNotFoundException still thrown is ignored because the property being gone is
            // the goal.
            if (message.containsProperty(Prop.FROM))
                message.deleteProperty(Prop.FROM);
        }
        catch (PropertyNotFoundException pnfe) {}

        // Matches the data coding passed to the superclass constructor together with the ASCII
        // charset.
        byte dataCoding = (byte)0x01;
        byte[] encodedBody = new byte[0];

        try
        {
            encodedBody = msgBody.getBytes("ASCII");
        }
        catch (UnsupportedEncodingException uee)
        {
            Assert.fail("Could not encode content in IA5/ASCII.");
        }

        // We have no source! The originator address is optional, so we'll leave it out.

        // Create the submit_sm
        this.submitSm = SmppV4PduUtils.makeSubmitSmReq(
            null,
            new SmppV4SmeAddress[] {new SmppV4SmeAddress(0x9, (byte)0x0, "09098179670")},
            dataCoding,
            encodedBody,
            false);
    }

    public int simulate(Simulation simulation, String command, int sequenceNumber)
    {
        if (command.equals("responder/submit-sm"))
        {
            // Both PDUs carry the caller's sequence number so the response pairs with the request;
            // the returned value is one higher, ready for the next exchange.
            SmppPduUtils.setSequenceNumber(this.submitSm, sequenceNumber);
            simulation.expect(this.submitSm);

            byte[] submitSmRespOk = SmppV4PduUtils.makeSubmitSmResp(0, new SmppV4UnsuccessfulSme[0]);
            SmppPduUtils.setSequenceNumber(submitSmRespOk, sequenceNumber);
            simulation.send(submitSmRespOk);
        }
        else
            Assert.fail(new StringBuffer(128)
                .append("Command [")
                .append(command)
                .append("] not supported by this simulation.")
                .toString());

        return ++sequenceNumber;
    }
}
