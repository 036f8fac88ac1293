package network365.agora.connector.smsc.smpp.protocolobjects;

/**
 * Thrown when a buffer holds fewer bytes than a read needs (command status 1, invalid message
 * length).
 */
public class SmppNotEnoughDataException extends SmppProtocolException {

    public SmppNotEnoughDataException(String msg) {
        super(1, msg);
    }
}
