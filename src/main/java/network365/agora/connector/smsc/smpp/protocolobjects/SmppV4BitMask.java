package network365.agora.connector.smsc.smpp.protocolobjects;

/**
 * An SMPP V4 bit mask (such as the facilities mask of the binds): 4 bytes, big-endian.
 */
public class SmppV4BitMask extends SmppV4Integer {

    public SmppV4BitMask() {
        this(0);
    }

    public SmppV4BitMask(int value) {
        super(4, value);
    }
}
