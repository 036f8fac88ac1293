/*
 * Scripts a single submit exchange for a correlation-ID test, in whichever direction the command
 * names. As responder the simulated peer expects the request and answers; as initiator it sends
 * the request and expects the answer. Both PDUs carry the given sequence number, and the method
 * returns it plus one.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.CorrelationIDMessage;
import network365.agora.unittest.framework.protocol.Simulation;

public class SmppCorrelationIDMessage extends CorrelationIDMessage
{
    /**
     * Request template shared by both directions, so the same bytes are checked whether the peer
     * receives or sends them.
     */
    private static final String SUBMIT_SM_REQ = 
        "00 00 00 4D 00 00 00 04 00 00 00 00 00 00 00 01 00 03 01 35 30 30 35 30 00 01 01 33 35 33 38 36 32 34 36 38 30 30 30 00 03 00 00 00 00 00 00 00 00 1B 43 6F 72 72 65 6C 61 74 69 6F 6E 20 49 44 20 6D 65 73 73 61 67 65 20 62 6F 64 79";    //77
    
    private static final String SUBMIT_SM_RESP_OK = "00 00 00 11 80 00 00 04 00 00 00 00 00 00 00 01 00";
    
    public SmppCorrelationIDMessage(AddressFactory addrFactory)
    {
        super(addrFactory);
    }
    
    public int simulate(Simulation simulation, String command, int seqNum)
    {
        if (command.equals("responder/submit-sm"))
        {
            byte [] bytes = simulation.hexToBytes(SUBMIT_SM_REQ);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.expect(bytes);

            bytes = simulation.hexToBytes(SUBMIT_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.send(bytes);
        }
        else if (command.equals("initiator/submit-sm"))
        {
            byte [] bytes = simulation.hexToBytes(SUBMIT_SM_REQ);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.send(bytes);

            bytes = simulation.hexToBytes(SUBMIT_SM_RESP_OK);
            SmppPduUtils.setSequenceNumber(bytes, seqNum);
            simulation.expect(bytes);
        }
        else
        {
            String msg = new StringBuffer(128)
                .append("Unrecognized command [")
                .append(command)
                .append("] for similation.")
                .toString();
            Assert.fail(msg);
        }
        // Reached only by the two recognized branches, since Assert.fail throws; one pair consumes
        // one number.
        seqNum++;
        return seqNum;
    }
}
