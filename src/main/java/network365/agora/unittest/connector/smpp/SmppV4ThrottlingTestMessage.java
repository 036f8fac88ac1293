/*
 * Scripts the server side of an SMPP throttling scenario for one text message and checks the
 * resulting status report. The constructor builds the submit-sm request the connector is expected
 * to send. simulate() expects that request and answers with a throttling error. If the flag fixed
 * at construction is set, it then expects one resend and answers it with success. The caller
 * threads sequence numbers through simulate(), and assertDeliveryStatusMessageCorrect() checks the
 * delivery status message produced for the original message.
 */
package network365.agora.unittest.connector.smpp;

import java.io.UnsupportedEncodingException;

import junit.framework.Assert;

import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4SmeAddress;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4UnsuccessfulSme;
import network365.agora.unittest.framework.message.SimpleTextMessage;
import network365.agora.unittest.framework.protocol.Simulation;

public class SmppV4ThrottlingTestMessage
extends SimpleTextMessage
{

	//~ Static fields/initializers //////////////////////////////////////////////
	//============================================================================
	private static final int TEST_MESSAGE_LENGTH = 32;
	
	
	//~ Instance fields /////////////////////////////////////////////////////////
	//============================================================================
	private byte[] submitSmPdu;
	private boolean expectRetry;
	
	
	//~ Constructors ///////////////////////////////////////////////////////////
	//============================================================================
	public SmppV4ThrottlingTestMessage(boolean expectRetryOnThrottlingError)
	{
		// The superclass must have set msgBody by the time this returns, because the lines below
		// read it to build the expected request.
		super(new PdcSmsAddressFactory(), TEST_MESSAGE_LENGTH);
		
		// Create the submit-sm expected for the test message.
		byte dataCoding = 0;
		byte[] encodedBody = new byte[0];
		try
		{
			// dataCoding becomes 1 only inside the try. If ASCII is unavailable, Assert.fail
			// throws, so the request is never built with the initial 0 and an empty body.
			dataCoding = 1;
			encodedBody = msgBody.getBytes("ASCII");
		}
		catch (UnsupportedEncodingException ueex)
		{
			Assert.fail(new StringBuffer(128)
				.append("Failed to encode test message to ASCII. ")
				.append(ueex.toString())
				.toString());
		}
		// The request is built once and kept. simulate() writes the current sequence number into
		// this same array before each expect, so one array serves both the first attempt and the
		// resend.
		submitSmPdu = SmppV4PduUtils.makeSubmitSmReq(
				new SmppV4SmeAddress(
						0,
						0,
						"1111"),			// Originator.
				new SmppV4SmeAddress[]
				{
					new SmppV4SmeAddress(
							9,
							0,
							"09098179670")	// Recipient.
				},
				dataCoding,
				encodedBody,
				false);
		expectRetry = expectRetryOnThrottlingError;
	}

	
	//~ Methods ////////////////////////////////////////////////////////////////
	//============================================================================
	public int simulate(Simulation simulation, String command, int sequenceNumber)
	{
		// Only the responder/submit-sm command is scripted, and any other command fails the test
		// at once.
		if (command.equals("responder/submit-sm"))
		{
			SmppPduUtils.setSequenceNumber(submitSmPdu, sequenceNumber);
			simulation.expect(submitSmPdu);
			
			// Respond with the throttling error code.
			byte[] submitSmResp = SmppV4PduUtils.makeSubmitSmResp(88, new SmppV4UnsuccessfulSme[0]);
			SmppPduUtils.setSequenceNumber(submitSmResp, sequenceNumber);
			simulation.send(submitSmResp);
			sequenceNumber++;
			
			// When a resend is expected, the identical request must arrive again under the next
			// sequence number. Without the flag, the script ends after the error reply.
			if (expectRetry)
			{
				SmppPduUtils.setSequenceNumber(submitSmPdu, sequenceNumber);
				simulation.expect(submitSmPdu);
				
				// Respond with error code 0 to indicate success.
				submitSmResp = SmppV4PduUtils.makeSubmitSmResp(0, new SmppV4UnsuccessfulSme[0]);
				SmppPduUtils.setSequenceNumber(submitSmResp, sequenceNumber);
				simulation.send(submitSmResp);
				sequenceNumber++;
			}
		}
		else
		{
			Assert.fail(new StringBuffer(128)
				.append("Command [")
				.append(command)
				.append("] not supported by this simulation.")
				.toString());
		}

		// Each request/response pair uses one sequence number, and the value returned is the next
		// free one. For example, called with 5 and a resend expected, the attempt and its error
		// reply use 5, the resend and its reply use 6, and 7 is returned. Without a resend, 6 is
		// returned.
		return sequenceNumber;
	}


	//============================================================================
	public void assertDeliveryStatusMessageCorrect(Message statusMsg)
	{
		try
		{
			// Roles are swapped in the status message: the original sender must appear as its
			// recipient, and the original recipients as the delivery status recipients.
			compareAddressLists(
					"Recipient list is incorrect. ",
					message.getPropertySetArrayReadOnly(Prop.FROM),
					statusMsg.getPropertySetArrayReadOnly(Prop.TO));
			compareAddressLists(
					"Related recipients list is incorrect. ",
					message.getPropertySetArrayReadOnly(Prop.TO),
					statusMsg.getPropertySetArrayReadOnly(Prop.DELIVERY_STATUS_RECIPIENTS));
			Assert.assertEquals(
					"Content type is incorrect. ",
					statusMsg.getString(Prop.CONTENT_TYPE),
					"message/delivery-status");
			
			// Status recipients are expected to have delivery status 2.
			PropertySet[] statusRecipients = statusMsg.getPropertySetArrayReadOnly(Prop.DELIVERY_STATUS_RECIPIENTS);
			// containsProperty is checked first, so a recipient without a status fails with its
			// own index. It does not fall through to the generic PropertyNotFoundException handler
			// below.
			for (int i=0; i<statusRecipients.length; i++) 
			{
				if (statusRecipients[i].containsProperty(Prop.DELIVERY_STATUS))
				{
					Assert.assertEquals(
							new StringBuffer(128)
								.append("Incorrect delivery status for recipient [")
								.append(i)
								.append("]. ")
								.toString(),
							2,
							statusRecipients[i].getInt(Prop.DELIVERY_STATUS));
				}
				else
				{
					Assert.fail(new StringBuffer(128)
						.append("Recipient [")
						.append(i)
						.append("] is missing delivery status.")
						.toString());
				}
			}
		}
		catch (PropertyNotFoundException pnfex)
		{
			Assert.fail(new StringBuffer(128)
				.append("Unexpected error verifying status message. ")
				.append(pnfex.toString())
				.toString());
		}
	}
	
	
}
