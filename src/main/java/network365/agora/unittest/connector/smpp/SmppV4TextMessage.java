/*
 * Test message for a protocol simulation. The constructor encodes the inherited message body with
 * a character set chosen by the data_coding value, then builds a submit_sm PDU and a deliver_sm
 * PDU around the same encoded bytes. Each simulate call plays one exchange: it stamps the caller's
 * sequence number into the PDUs it sends or expects and returns the next sequence number.
 */
package network365.agora.unittest.connector.smpp;

import java.io.UnsupportedEncodingException;

import junit.framework.Assert;

import network365.agora.charset.gsm.GsmCharset;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4SmeAddress;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4UnsuccessfulSme;
import network365.agora.unittest.framework.message.SimpleTextMessage;
import network365.agora.unittest.framework.protocol.Simulation;

public class SmppV4TextMessage extends SimpleTextMessage
{
	
    public SmppV4TextMessage(byte dataCoding, String charSet)
    {
        super(new PdcSmsAddressFactory(), 70);
        this.encodedBody = new byte[0];

        try
        {
            switch (dataCoding)
            {
                // Data coding 0 uses GsmCharset and ignores charSet; the codes listed next use the
                // Java charset named by charSet.
                case 0:
                    final GsmCharset gsmCharset = new GsmCharset();
                    this.encodedBody = gsmCharset.toBytes(this.msgBody);
                    break;
                case 1:
                case 3:
                case 4:
                case 5:
                case 8:
                case 11:
                    this.encodedBody = this.msgBody.getBytes(charSet);
                    break;
                // Should never get here.
                default:
                    // Assert.fail throws, so an unsupported data coding ends the test before any
                    // PDU is built.
                    Assert.fail(new StringBuffer()
                            .append("Invalid data_coding valaue: ").append(dataCoding).toString());
                    break;
            }
        }
        catch (final UnsupportedEncodingException ex)
        {
            Assert.fail(new StringBuffer(128).append(
                "Failed to encode test message using '").append(charSet).append("'. ").append(
                ex.toString()).toString());
        }
        
        // Both PDUs are built from the same two addresses, data coding and encoded body, so the
        // submit and deliver directions carry the same content.
        this.submitSm = SmppV4PduUtils.makeSubmitSmReq(
                new SmppV4SmeAddress(0, 0, "1111"), 
    		    new SmppV4SmeAddress[]{new SmppV4SmeAddress(9, 0, "09098179670")}, 
    		    dataCoding, 
    			this.encodedBody, 
    			false);
  	  
  	  this.deliverSm = SmppV4PduUtils.makeDeliverSmReq(
  			new SmppV4SmeAddress(0, 0, "1111"),
  			new SmppV4SmeAddress(9, 0, "09098179670"),
  		    dataCoding,
  			this.encodedBody);
    }
    
    public byte[] getEncodedBody()
    {
        return this.encodedBody;
    }
    
    public int simulate(Simulation simulation, String command, int sequenceNumber)
    {
        if (command.equals("responder/submit-sm"))
        {
            // Receive submit-sm and send resp.
        	SmppPduUtils.setSequenceNumber(this.submitSm, sequenceNumber);
            // The incoming submit_sm must match the stored PDU. The response carries the same
            // sequence number so that it pairs with the request.
            simulation.expect(this.submitSm);
            final byte[] submitSmRespOk = SmppV4PduUtils.makeSubmitSmResp(0, new SmppV4UnsuccessfulSme[]{});
            SmppPduUtils.setSequenceNumber(submitSmRespOk, sequenceNumber);
            simulation.send(submitSmRespOk);
        }
        else if (command.equals("responder/deliver-sm"))
        {
            // Send deliver-sm and receive resp.
        	SmppPduUtils.setSequenceNumber(this.deliverSm, sequenceNumber);
            // Here the order is reversed: the deliver_sm is sent first, and then a response with
            // the same sequence number is expected.
            simulation.send(this.deliverSm);
            final byte[] deliverSmResp = SmppV4PduUtils.makeDeliverSmResp(0);
            SmppPduUtils.setSequenceNumber(deliverSmResp, sequenceNumber);
            simulation.expect(deliverSmResp);
        }
        else
        {
            // Any other command fails the test.
            Assert.fail(new StringBuffer(128).append(
                "Command [").append(command).append("] not supported by this simulation.").toString());
        }

        // Callers pass the returned value to the next simulate call, so each exchange gets a new
        // sequence number.
        sequenceNumber++;
        return sequenceNumber;
    }

    protected byte[] submitSm, deliverSm;
    private byte[] encodedBody;

}
