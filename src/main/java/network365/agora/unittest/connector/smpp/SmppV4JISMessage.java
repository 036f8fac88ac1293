/*
 * Scripts one exchange for a simulated SMSC. The constructor builds a submit-sm request that
 * carries the inherited body in JIS, Shift JIS or UCS-2 with its data coding. Then simulate
 * expects that request and answers with an accepted submit-sm-resp under the same sequence number.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4SmeAddress;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4UnsuccessfulSme;
import network365.agora.unittest.framework.message.JISMessage;
import network365.agora.unittest.framework.protocol.Simulation;

public class
SmppV4JISMessage
extends JISMessage {

	private byte[] submitSmPdu;
	
	public SmppV4JISMessage(int encoding) {
		super(new PdcSmsAddressFactory(), 70);
		
		// Make the submit-sm request which will be simulated.
		byte dcs = 0;
		byte[] encodedMessage = new byte[0];
		// Options 0, 1 and 2 select data coding 0x05, 0x04 or 0x08 with the matching body; any
		// other value fails the test before a PDU is built.
		switch(encoding) {
			case 0: // JIS
				dcs = 0x05;
				encodedMessage = getJISX0208EncodedBody();
				break;
			case 1: // Shift JIS
				dcs = 0x04;
				encodedMessage = getShiftJISEncodedBody();
				break;
			case 2:	// UCS-2
				dcs = 0x08;
				encodedMessage = getUCS2EncodedBody();
				break;
			default:
				Assert.fail(new StringBuffer(32).append("Invalid encoding option: ").append(encoding).append(". Use one of 0 (JIS), 1 (Shift JIS) or 2 (UCS-2). ").toString());
		}
		this.submitSmPdu = SmppV4PduUtils.makeSubmitSmReq(new SmppV4SmeAddress(0,0,"1111"), new SmppV4SmeAddress[]{new SmppV4SmeAddress(9,0,"09098179670")}, dcs, encodedMessage, false);
	}
	
	public int simulate(Simulation simulation, String command, int nSeqNum) {

		if(command.equals("responder/submit-sm")) {
			// The number is written into the stored request, so each call overwrites the previous
			// one, and the response carries the same number so the two pair up.
			SmppPduUtils.setSequenceNumber(submitSmPdu,nSeqNum);
			simulation.expect(submitSmPdu);
			// The SMSC returns a response stating the SM was accepted
			byte[] submitSmResp = SmppV4PduUtils.makeSubmitSmResp(0, new SmppV4UnsuccessfulSme[0]);
			SmppPduUtils.setSequenceNumber(submitSmResp, nSeqNum);
			simulation.send(submitSmResp);
		} else {
			Assert.fail(new StringBuffer(128).append("Unrecognized command [").append(command).append("] for similation.").toString());
		}
			
		// Returns the number the caller should use for its next exchange.
		return ++nSeqNum;
	}
}
