package network365.agora.connector.smsc.smpp.protocolobjects;

/**
 * An SMPP V4 integer of 4 bytes, keeping the 32-bit pattern of the int.
 */
public class SmppV4Integer4Byte extends SmppV4Integer {

    public SmppV4Integer4Byte() {
        this(0);
    }

    public SmppV4Integer4Byte(int value) {
        super(4, value);
    }
}
