/*
 * Scripts an SMPP v4 submit exchange in which one of two recipients is rejected. The constructor
 * builds a fixed submit_sm request addressed to two numbers. It also builds a submit_sm_resp with
 * status 0 that lists the first number as unsuccessful. simulate then stamps the caller's sequence
 * number into both PDUs, has the simulation expect the request, and sends the response.
 */
package network365.agora.unittest.connector.smpp;

import java.io.UnsupportedEncodingException;

import junit.framework.Assert;

import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4SmeAddress;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4UnsuccessfulSme;
import network365.agora.unittest.framework.message.MultiRecipientMessage;
import network365.agora.unittest.framework.protocol.Simulation;

public class SmppV4RejectedMessage
    extends MultiRecipientMessage {

  private byte[] submitSmPdu;
  private byte[] submitSmRespPdu;

  public SmppV4RejectedMessage() {
    super(new PdcSmsAddressFactory());
    byte dataCoding = 1;
    // The empty array only gives the variable a definite value; if encoding fails, Assert.fail
    // throws and the constructor never finishes.
    byte[] encodedBody = new byte[0];
    try {
      encodedBody = "Multi recipient message body.".getBytes("ASCII");
    }
    catch (UnsupportedEncodingException e) {
      Assert.fail( new StringBuffer(128)
        .append("Failed to encode message body to ASCII bytes. ")
        .append(e.toString()).toString());
    }

    submitSmPdu = SmppV4PduUtils.makeSubmitSmReq(
        new SmppV4SmeAddress(0, 0, "1111"),
        new SmppV4SmeAddress[] {
          new SmppV4SmeAddress(9, 0, "09098179670"),
          new SmppV4SmeAddress(9, 0, "09098179671"),
        },
        dataCoding,
        encodedBody,
        false);
    // the first recipient is reported back as unsuccessful
    submitSmRespPdu = SmppV4PduUtils.makeSubmitSmResp(
        0,
        new SmppV4UnsuccessfulSme[] {
          new SmppV4UnsuccessfulSme(9, 0, "09098179670", 20)
        });
  }

  /* (non-Javadoc)
   * @see network365.agora.unittest.framework.message.MultiRecipientMessage#simulate(network365.agora.unittest.framework.protocol.Simulation, java.lang.String, int)
   */
  public int simulate(
      Simulation sim, String path, int seq) {
    if (path.equals("responder/submit-sm")) {
      // Both PDUs are patched in place with the same seq so the response matches the request; the
      // arrays are fields, so each call overwrites the number left by the previous one.
      SmppPduUtils.setSequenceNumber(submitSmPdu, seq);
      sim.expect(submitSmPdu);
      SmppPduUtils.setSequenceNumber(submitSmRespPdu, seq);
      sim.send(submitSmRespPdu);
    }
    else
      Assert.fail( new StringBuffer(128)
          .append("Command [")
          .append(path)
          .append("] not supported by this simulation.")
          .toString() );
    // Returns the next sequence number for the caller's following exchange, e.g. 5 in gives 6;
    // reached only on the supported path, since fail throws.
    return ++seq;
  }
}
