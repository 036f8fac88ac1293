package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

/**
 * A note on this derived class - it differs to the
 * {@link SimulatedSmppResponder} in these respects --
 * 1. the version is forced to be SMPP 4.0.
 * 2. the PDUs use the SMPP 4.0 layout; GenericNack PDU is of size 20 bytes.
 * 3. only the transmitter and receiver bind modes are accepted, not the
 *    transceiver bind mode.
 */
public class SimulatedSmppV4Responder extends SimulatedSmppResponder {

    /**
     * Creates a <code>SimulatedSmppV4Responder</code>.
     */
    public SimulatedSmppV4Responder() {
        // The version field is set directly because setProtocolVersion in this class fails the
        // test.
        super("SimulatedSmppV4Responder");
        // force protocol version to v4
        protocolVersion = 0;
    }

    /**
     * Reading or changing the version fails the test; the return is never reached but Java
     * requires it.
     */
    public int getProtocolVersion() {
        Assert.fail("Protocol version fixed for SMPP v4.0");
        return -1;
    }

    public void setProtocolVersion(int version) {
        Assert.fail("Cannot change rocotol version; fixed at SMPP v4.0.");
    }

    /**
     * Only modes 1 and 2 pass; 3 and anything else fail the test, which throws before bindMode is
     * assigned.
     */
    public void setBindMode(int mode) {
        switch (mode) {
            case 1:
            case 2:
            break;
            default: {
                fail(new StringBuffer()
                    .append("Invalid bind mode selection ")
                    .append(mode).toString());
            }
        }
        bindMode = mode;
    }

    /**
     * The status is patched into the fixed PDU by changePduStatus after makePdu is given the
     * sequence number.
     */
    public byte[] makeGenericNack(int status, int seq) {

        // PDU
        final String PDU =
            "00 00 00 14 80 01 00 00 00 00 00 00 00 00 00 02 " +
            "00 00 00 00"

        ;

        // create the pdu
        return changePduStatus(makePdu(PDU, seq), status);

    }

    /**
     * These builders override the inherited ones, so the inherited bind and unbind handling
     * exchanges these layouts.
     */
    public byte[] makeBindRxReq(int seq) {

        // bind receiver
        final String PDU = 

            "00 00 00 2D 00 01 00 01 00 00 00 00 00 00 00 01 " +
            "00 00 00 00 " +

            "73 6D 73 63 6F 6E 00 " + // system_id
            "70 61 73 73 77 6F 72 64 00 " + // password

            "00 00 FF FF 00 00 00 00 00"

        ;

        // create the pdu
        return makePdu(PDU, seq);
    }

    public byte[] makeBindRxRespOk(int seq) {

        // bind receiver ok response
        final String PDU = 

            "00 00 00 1F 80 01 00 01 00 00 00 00 00 00 00 01 " +
            "00 00 00 00 73 6d 73 63 6f 6e 00 00 00 00 00"

        ;

        // create the pdu
        return makePdu(PDU, seq);

    }

    public byte[] makeBindTxReq(int seq) {
        
        // bind transmitter
        final String PDU = 

            "00 00 00 2D 00 01 00 02 00 00 00 00 00 00 00 01 " +
            "00 00 00 00 " +

            "73 6D 73 63 6F 6E 00 " + // system_id
            "70 61 73 73 77 6F 72 64 00 " + // password

            "00 00 FF FF 00 00 00 00 00"

        ;

        // create the pdu
        return makePdu(PDU, seq);
    }

    public byte[] makeBindTxRespOk(int seq) {

        // bind transmitter ok response
        final String PDU = 

            "00 00 00 1F 80 01 00 02 00 00 00 00 00 00 00 01 " +
            "00 00 00 00 73 6d 73 63 6f 6e 00 00 00 00 00"

        ;

        // create the pdu
        return makePdu(PDU, seq);

    }

    public byte[] makeUnbindReq(int seq) {

        // unbind
        final String PDU =

            "00 00 00 14 00 01 00 06 00 00 00 00 00 00 00 02 " +
            "00 00 00 00"

        ;

        // create the pdu
        return makePdu(PDU, seq);

    }

    public byte[] makeUnbindRespOk(int seq) {

        // unbind response Ok
        final String PDU =

            "00 00 00 14 80 01 00 06 00 00 00 00 00 00 00 02 " +
            "00 00 00 00"

        ;

        // create the pdu
        return makePdu(PDU, seq);

    }

}
