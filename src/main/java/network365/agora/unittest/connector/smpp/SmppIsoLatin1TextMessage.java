package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.IsoLatin1TextMessage;
import network365.agora.unittest.framework.protocol.Simulation;

/**
 * Canned SMPP submit_sm exchange whose body uses ISO-8859-1 bytes.
 */
public class SmppIsoLatin1TextMessage extends IsoLatin1TextMessage {

    private static final String SUBMIT_SM_REQ =
        "00 00 00 47 00 00 00 04 00 00 00 00 00 00 00 01 00 03 01 35 30 30 35 30 00 01 01 33 35 " +
        "33 38 36 32 34 36 38 30 30 30 00 03 00 00 00 00 00 00 03 00 15 49 73 6F 4C 61 74 69 6E " +
        "31 20 42 6F 64 79 3A 20 A5 20 AE 20 BF";

    /**
     * Unlike the other canned responses, this one is matched in full, including the byte after the
     * header.
     */
    private static final String SUBMIT_SM_RESP_OK = 
        "00 00 00 11 80 00 00 04 00 00 00 00 00 00 00 01 00";

    public SmppIsoLatin1TextMessage(AddressFactory addressFactory) {
        super(addressFactory);
    }

    /**
     * Runs one submit_sm exchange for the given command and returns sequence + 1. An unknown
     * command fails the test.
     */
    public int simulate(Simulation sim, String cmd, int sequence) {
        if (cmd.equals("responder/submit-sm"))
        {
            // Simulating the SMSC, so we expect the request to come to us, and
            // we will send the response.
            byte[] request = sim.hexToBytes(SUBMIT_SM_REQ);
            SmppPduUtils.setSequenceNumber(request, sequence);
            sim.expect(request);
            byte[] response = sim.hexToBytes(SUBMIT_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(response, sequence);
            sim.send(response);
        }
        else if (cmd.equals("initiator/submit-sm"))
        {
            // Simulating Agora, so we send the request to the SMSC (actually
            // the connector under test), and then we expect a response back
            // from it.
            byte[] request = sim.hexToBytes(SUBMIT_SM_REQ);
            SmppPduUtils.setSequenceNumber(request, sequence);
            sim.send(request);
            byte[] response = sim.hexToBytes(SUBMIT_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(response, sequence);
            // The whole response is compared, so the connector's reply must match these bytes
            // exactly apart from the sequence number.
            sim.expect(response);
        }
        else
        {
            String errmsg = new StringBuffer(128).
                append("Unrecognized command [").append(cmd).
                    append("] for similation.").toString();
            Assert.fail(errmsg);
        }
        sequence++;
        return sequence;
    }

}
