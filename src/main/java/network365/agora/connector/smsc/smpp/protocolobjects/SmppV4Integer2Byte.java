package network365.agora.connector.smsc.smpp.protocolobjects;

/**
 * An SMPP V4 integer of 2 bytes, unsigned.
 */
public class SmppV4Integer2Byte extends SmppV4Integer {

    public SmppV4Integer2Byte() {
        this(0);
    }

    public SmppV4Integer2Byte(int value) {
        super(2, value);
    }
}
