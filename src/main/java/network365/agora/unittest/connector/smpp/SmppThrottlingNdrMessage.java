/*
 * Simulates the far side of an SMPP submit that is refused with a throttling status, then checks
 * the non-delivery report the connector builds from it. simulate expects the fixed submit_sm
 * request with the caller's sequence number written in, replies with a submit_sm_resp carrying
 * status 0x58, and returns the next sequence number. assertNdr then compares the NDR against the
 * message held by the base class. Only the responder direction is supported; any other command
 * fails the test.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.SimpleTextMessage;
import network365.agora.unittest.framework.protocol.Simulation;

/**
 * Common PDUs used in SMPP testing
 */
public class SmppThrottlingNdrMessage extends SimpleTextMessage
{
    private static final int TEST_MESSAGE_SIZE = 160;

    /**
     * expect compares the whole PDU, so these bytes must match what the connector sends byte for
     * byte; only the sequence number is rewritten per call.
     */
    private static final String SUBMIT_SM_REQ = ""
    + "00 00 00 D2 " // Length 210
    + "00 00 00 04 "  // Command ID : submit-sm
    + "00 00 00 00 "  // Return code 0
    + "00 00 00 01 "   // Sequence Number
    
    + "00 03 01 " 
    + "35 30 30 35 30 00 "   // From: 50050
        
    + "01 01 " 
    + "33 35 33 38 36 32 34 36 38 30 30 30 00 "     // To
    
    + "03 " 
    + "00 00 00 00 00 00 00 00 " 
    + "A0 62 " 
    + "61 74 6D 61 6E 00 " 
    + "74 68 65 62 61 74 63 61 76 65 2E 63 6F 6D 20 02 32 30 30 30 20 70 6C 75 73 20 74 61 78 20 68 65 20 65 78 63 6C 61 69 6D 65 64 21 20 68 65 20 77 61 73 20 6F 6E 6C 79 20 35 30 25 20 66 69 6E 69 73 68 65 64 20 61 66 74 65 72 20 74 68 65 20 73 65 6D 69 2D 63 6F 6C 6F 6E 3B 20 74 68 65 79 20 70 61 75 73 65 64 20 62 61 74 6D 61 6E 00 74 68 65 62 61 74 63 61 76 65 2E 63 6F 6D 20 02 32 30 30 30 20 70 6C 75 73 20 74 61 78 20 68 65 20 65 78 63 6C 61 69 6D 65 64 21"; // Content

    /**
     * Length 0x11 is 17: the 16-byte header plus one null byte standing for an empty message ID.
     */
    private static final String SUBMIT_SM_RESP_THROTTLE = "00 00 00 11 " // Len
            + "80 00 00 04 " // Command ID: submit-sm-resp
            + "00 00 00 58 " // Status 0x00000058 THROTTLE
            + "00 00 00 01 " // Sequence Number 1
            + "00"; // MESSAGE ID


    public SmppThrottlingNdrMessage(AddressFactory addressFactory)
    {
        super(addressFactory, TEST_MESSAGE_SIZE);
    }

    public int simulate(Simulation sim, String cmd, int seq)
    {
        if (cmd.equals("responder/submit-sm"))
        {
            // Test connection is a responder so we emulate the other side
            // of the connection.
            byte[] pdu;

            pdu = sim.hexToBytes(SUBMIT_SM_REQ);
            // The template carries sequence 1, so it is overwritten with seq to make the expected
            // request and the reply belong to the current exchange.
            SmppPduUtils.setSequenceNumber(pdu, seq);
            sim.expect(pdu);

            pdu = sim.hexToBytes(SUBMIT_SM_RESP_THROTTLE);
            SmppPduUtils.setSequenceNumber(pdu, seq);
            sim.send(pdu);

            // seq advances only here, after a full expect and send pair.
            ++seq;
        }
        else if (cmd.equals("initiator/submit-sm"))
        {
            // Inappropriate for NDR
            String errMsg = new StringBuffer(128).append("Inappropriate test [").append(cmd).append("] for throttling simulation.").toString();
            // A throttling reply needs the peer to answer the connector's submit, so the initiator
            // direction is rejected.
            Assert.fail(errMsg);
        }
        else
        {
            String errMsg = new StringBuffer(128).append("Unrecognized command [").append(cmd).append("] for similation.").toString();
            Assert.fail(errMsg);
        }

        return seq;
    }

    public void assertNdr(Message ndr)
    {
        // Compare against saved original message
        try
        {
            // An NDR goes back to the sender, so its TO must equal the original FROM, and its
            // delivery-status recipients must equal the original TO.
            compareAddressLists("Recipient lists do not match. ", message.getPropertySetArrayReadOnly(Prop.FROM), ndr.getPropertySetArrayReadOnly(Prop.TO));
            compareAddressLists("Originator lists do not match. ", message.getPropertySetArrayReadOnly(Prop.TO), ndr.getPropertySetArrayReadOnly(Prop.DELIVERY_STATUS_RECIPIENTS));
            Assert.assertEquals("Content types do not match. ", ndr.getString(Prop.CONTENT_TYPE), "message/delivery-status");
        }
        catch (PropertyNotFoundException e)
        {
            // A property missing on either message becomes a test failure rather than an escaping
            // exception.
            String errMsg = "Failed to find required property comparing messages";
            Assert.fail(errMsg);
        }
    }

}
