package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.SMPPException;

/**
 * Thrown when a PDU or one of its fields breaks the protocol; carries the SMPP command status
 * that describes the fault.
 */
public class SmppProtocolException extends SMPPException {

    private int commandStatus;

    public SmppProtocolException(int commandStatus, String msg) {
        super(msg);
        this.commandStatus = commandStatus;
    }

    /**
     * @return the SMPP command status for this fault.
     */
    public int getCommandStatus() {
        return commandStatus;
    }
}
