/*
 * Test message for the SMPP connector that scripts a low quality-of-service submit exchange on a
 * Simulation and then checks the QOS level of the message the connector produced. As responder,
 * simulate expects the canned request and replies with the canned OK response. As initiator, it
 * sends the request and compares the response up to the message-id offset, skipping the message-id
 * bytes. Either way both PDUs are stamped with the caller's sequence number, and the next number
 * is returned. compareTo adds a QOS-level check after the inherited text comparison.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.LowQOSMessage;
import network365.agora.unittest.framework.protocol.Simulation;

public class SmppLowQOSMessage extends LowQOSMessage
{
    private static final String SUBMIT_SM_REQ = "00 00 00 5A 00 00 00 04 00 " +
                "00 00 00 00 00 00 01 00 03 01 35 30 30 35 30 00 01 01 33 " +
                "35 33 38 36 32 34 36 38 30 30 30 00 03 00 00 00 00 00 00 " +
                "00 00 28 4C 6F 77 20 71 75 61 6C 69 74 79 2D 6F 66 2D 73 " +
                "65 72 76 69 63 65 20 74 65 73 74 20 6D 65 73 73 61 67 65 " +
                "20 62 6F 64 79";
    private static final String SUBMIT_SM_RESP_OK = "00 00 00 19 80 00 00 04" +
                " 00 00 00 00 00 00 00 01 30 30 30 30 31 31 32 30 00";
    private static final int SUBMIT_SM_RESP_MSGID_OFFSET = 16;
    private static final int SUBMIT_SM_RESP_MSGID_LEN = 9;

    public SmppLowQOSMessage(AddressFactory addressFactory)
    {
        super(addressFactory);
    }

    public int simulate(Simulation simulation, String command, int sequenceNumber)
    {
        if(command.equals("responder/submit-sm"))
        {
            byte[] expected = simulation.hexToBytes(SUBMIT_SM_REQ);
            // The stamped number must match the one the connector uses on its request, or the
            // expect call will not match.
            SmppPduUtils.setSequenceNumber(expected, sequenceNumber);
            simulation.expect(expected);
            byte[] response = simulation.hexToBytes(SUBMIT_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(response, sequenceNumber);
            simulation.send(response);
        }
        else if(command.equals("initiator/submit-sm"))
        {
            byte[] send = simulation.hexToBytes(SUBMIT_SM_REQ);
            SmppPduUtils.setSequenceNumber(send, sequenceNumber);
            simulation.send(send);
            byte[] expected = simulation.hexToBytes(SUBMIT_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(expected, sequenceNumber);
            // Only bytes 0 through 15 are compared, then SUBMIT_SM_RESP_MSGID_LEN (9) bytes are
            // skipped, so the message id in the real response can take any value.
            simulation.expect(expected, 0, SUBMIT_SM_RESP_MSGID_OFFSET);
            simulation.skip(SUBMIT_SM_RESP_MSGID_LEN);
        }
        else
        {
            String errorMessage = new StringBuffer(128).append(
                    "Unrecognized command [").append(command).append(
                    "] for similation.").toString();
            // Assert.fail throws, so this branch does not return a sequence number.
            Assert.fail(errorMessage);
        }
        // One sequence number per exchange: a call with 10 returns 11.
        return sequenceNumber+1;
    }

    public void compareTo(Message targetMessage) {
        compareAsTextMessages(targetMessage);

        try {
            // When the target lacks a QOS level the exception is ignored, so only a value present
            // and different from 0 fails.
            Assert.assertEquals("QOS levels do not match.", 0,
                    targetMessage.getInt(Prop.QOS_LEVEL));
        } catch (PropertyNotFoundException ignore) {
        }
    }
}
