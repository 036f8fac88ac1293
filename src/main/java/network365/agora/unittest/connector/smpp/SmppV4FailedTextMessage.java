/*
 * Variant of SmppV4TextMessage whose simulated SMSC accepts the inherited submit_sm but answers it
 * with a failed submit_sm_resp carrying submitSmRespErrorStatus, which the constructor sets to
 * 165.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.unittest.framework.protocol.Simulation;

public class SmppV4FailedTextMessage extends SmppV4TextMessage
{
    /**
     * Protected so subclasses can change the status sent; the getter lets tests compare the
     * reported failure with it.
     */
    protected int submitSmRespErrorStatus;

    public SmppV4FailedTextMessage(byte dataCoding, String charSet)
    {
        super(dataCoding, charSet);
        submitSmRespErrorStatus = 165;
    }

    public int getSubmitSmRespErrorStatus()
    {
        return this.submitSmRespErrorStatus;
    }

    public int simulate(Simulation simulation, String command, int sequenceNumber)
    {
        if (command.equals("responder/submit-sm"))
        {
            SmppPduUtils.setSequenceNumber(super.submitSm, sequenceNumber);
            simulation.expect(super.submitSm);

            // Built on each call, so a status changed after construction is still used.
            byte[] submitSmRespOk = SmppV4PduUtils.makeFailedSubmitSmResp(this.submitSmRespErrorStatus);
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
