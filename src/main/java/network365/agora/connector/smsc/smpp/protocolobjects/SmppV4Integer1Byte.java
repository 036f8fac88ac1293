package network365.agora.connector.smsc.smpp.protocolobjects;

/**
 * An SMPP V4 integer of 1 byte, unsigned.
 */
public class SmppV4Integer1Byte extends SmppV4Integer {

    public SmppV4Integer1Byte() {
        this(0);
    }

    public SmppV4Integer1Byte(int value) {
        super(1, value);
    }
}
