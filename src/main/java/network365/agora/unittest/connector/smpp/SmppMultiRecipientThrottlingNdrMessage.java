/*
 * Test message for the SMPP connector in which the simulated peer answers a two-recipient
 * submit_multi with a throttling response, and the test then checks the notification the connector
 * raises. simulate supports only the responder side. There it expects the canned request, stamps
 * the caller's sequence number into it and into the throttle response, sends the response, and
 * returns the next number. The initiator command and unknown commands both fail the test.
 * assertNdr then checks that the notification is addressed back to the inherited message's
 * senders. It also checks that the notification lists that message's recipients as its
 * delivery-status recipients and has the delivery-status content type.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.MultiRecipientMessage;
import network365.agora.unittest.framework.protocol.Simulation;

public class SmppMultiRecipientThrottlingNdrMessage extends MultiRecipientMessage
{
    private static final String SUBMIT_MULTI_REQ = "00 00 00 5F 00 00 00 21 " +
                "00 00 00 00 00 00 00 01 00 03 01 35 30 30 35 30 00 02 01 " +
                "01 01 33 35 33 38 36 32 34 36 38 30 30 30 00 01 02 01 30 " +
                "38 36 32 34 36 38 30 30 31 00 03 00 00 00 00 00 00 00 00 " +
                "1D 4D 75 6C 74 69 20 72 65 63 69 70 69 65 6E 74 20 6D 65 " +
                "73 73 61 67 65 20 62 6F 64 79 2E";
    /**
     * Unlike an OK response, this response carries no message id, so no bytes are skipped when it
     * is used.
     */
    private static final String SUBMIT_MULTI_RESP_THROTTLE = "00 00 00 12 80 " +
                "00 00 21 00 00 00 58 00 00 00 01 00 00";

    public SmppMultiRecipientThrottlingNdrMessage(AddressFactory addressFactory)
    {
        super(addressFactory);
    }

    public int simulate(Simulation simulation, String command, int sequenceNumber)
    {
        if(command.equals("responder/submit-sm"))
        {
            // Expect request.
            byte[] expected = simulation.hexToBytes(SUBMIT_MULTI_REQ);
            SmppPduUtils.setSequenceNumber(expected, sequenceNumber);
            simulation.expect(expected);

            // Send throttling response.
            byte[] response = simulation.hexToBytes(SUBMIT_MULTI_RESP_THROTTLE);
            SmppPduUtils.setSequenceNumber(response, sequenceNumber);
            simulation.send(response);

            // The request/response pair consumes one sequence number, so a call with 6 returns 7.
            ++sequenceNumber;
        }
        else if(command.equals("initiator/submit-sm"))
        {
            String errorMessage = new StringBuffer(128).append(
                    "Inappropriate test [").append(command).append(
                    "] for throttling simulation.").toString();
            // Only the responder side is scripted, so asking this message to initiate fails at
            // once.
            Assert.fail(errorMessage);
        }
        else
        {
            String errorMessage = new StringBuffer(128).append(
                    "Unrecognized command [").append(command).append(
                    "] for similation.").toString();
            // Assert.fail throws, so neither failing branch reaches the return.
            Assert.fail(errorMessage);
        }
        return sequenceNumber;
    }

    public void assertNdr(Message ndr)
    {
        try
        {
            // Notifications recipients == message originators.
            compareAddressLists("Recipient lists do not match. ",
                    message.getPropertySetArrayReadOnly(Prop.FROM),
                    ndr.getPropertySetArrayReadOnly(Prop.TO));

            // Notifications delivery status details == message recipients.
            compareAddressLists("Originator lists do not match. ",
                    message.getPropertySetArrayReadOnly(Prop.TO),
                    ndr.getPropertySetArrayReadOnly(Prop.DELIVERY_STATUS_RECIPIENTS));

            // A notification whose content type is not this value fails even when both address
            // lists matched.
            Assert.assertEquals("Content types do not match. ",
                    ndr.getString(Prop.CONTENT_TYPE), "message/delivery-status");
        }
        catch(PropertyNotFoundException e)
        {
            String s = "Failed to find required property comparing messages";

            // Any missing property on either message turns into a test failure here rather than an
            // exception.
            Assert.fail(s);
        }
    }
}
