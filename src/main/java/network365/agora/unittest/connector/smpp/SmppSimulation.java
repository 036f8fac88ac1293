package network365.agora.unittest.connector.smpp;

import network365.agora.unittest.framework.protocol.Simulation;

/**
 * Simulation helpers for smpp test cases.
 *
 */
public class SmppSimulation extends Simulation
{
    public static final String BIND_SYSTEM_ID = "smscon";
    public static final String BIND_SYSTEM_TYPE = "";
    public static final String BIND_PASSWORD = "password";

    public static final int PROTOCOL_VERSION_NOT_SPECIFIED = 0;
    public static final int PROTOCOL_VERSION_3_3 = 1;
    public static final int PROTOCOL_VERSION_3_4 = 2;

    public static final int BIND_MODE_TRANSMITTER = 1;
    public static final int BIND_MODE_RECEIVER = 2;
    public static final int BIND_MODE_TRANSCEIVER = 3;


    /**
     * Defaults are SMPP 3.4, transmitter binding, and both sequence counters starting at 1.
     */
    protected int protocolVersion = PROTOCOL_VERSION_3_4; // by default
    protected int bindMode = BIND_MODE_TRANSMITTER;
    protected int outSeq = 1;
    protected int inSeq = 1;

    /**
     * Creates a simulation instance.
     * @param server - simulation name, passed to the base simulation.
     */
    public SmppSimulation(String server)
    {
        // "US-ASCII" is handed to the base Simulation together with the name.
        super( server, "US-ASCII" );
    }

    /**
     * Gets the protocol version in use for this simulation.
     */
    public int getProtocolVersion()
    {
        return protocolVersion;
    }

    /**
     * Sets protocol version in use for this simulation.
     */
    public void setProtocolVersion(int ver)
    {
        // Only the three PROTOCOL_VERSION_* values are accepted, and anything else is reported
        // through fail.
        switch ( ver )
        {
            case PROTOCOL_VERSION_NOT_SPECIFIED:
            case PROTOCOL_VERSION_3_3:
            case PROTOCOL_VERSION_3_4:
                break;
            default:
                fail( new StringBuffer().append("Invalid protocol version selection ").append(ver).toString() );
                break;
        }

        protocolVersion = ver;
    }

    /**
     * Gets the bind mode to simulate
     */
    public int getBindMode()
    {
        return bindMode;
    }

    /**
     * Sets the bind mode to simulate
     */
    public void setBindMode(int ver)
    {
        // Only the three BIND_MODE_* values are accepted, and anything else is reported through
        // fail.
        switch (ver)
        {
            case BIND_MODE_TRANSMITTER:
            case BIND_MODE_RECEIVER:
            case BIND_MODE_TRANSCEIVER:
                break;
            default:
                fail( new StringBuffer().append("Invalid bind mode selection ").append(ver).toString() );
                break;
        }

        bindMode = ver;
    }

    /**
     * Both counters are stored as given, with no range check.
     */
    public void resetSequenceNumbers(int in, int out)
    {
        inSeq = in;
        outSeq = out;
    }

    /**
     * This works on a copy, so a shared template array is never changed. Unlike the String
     * overload it does not call setLength, so the length field stays as it is in pdu.
     */
    public byte[] makePdu(byte[] pdu, int seq )
    {
        byte[] copy = new byte[pdu.length];
        System.arraycopy( pdu, 0, copy, 0, pdu.length );

        SmppPduUtils.setSequenceNumber( copy, seq );

        return copy;
    }

    /**
     * The hex is parsed, then seq is written into the result and the result is passed to
     * SmppPduUtils.setLength.
     */
    public byte[] makePdu( String hex, int seq )
    {
        byte[] copy = hexToBytes( hex );

        SmppPduUtils.setSequenceNumber( copy, seq );
        SmppPduUtils.setLength( copy );

        return copy;
    }

    /**
     * This changes buf in place and returns the same array. A PDU shorter than the 16-byte header
     * is reported through fail.
     */
    public byte[] changePduStatus( byte[] buf, int status )
    {
        if ( buf.length < 16 )
        {
            fail("PDU is too short to change status!");
        }
        // Status is written big-endian into bytes 8 to 11, so status 0x0D gives 00 00 00 0D.
        buf[8] = (byte) ( (status >> 24) & 0xFF );
        buf[9] = (byte) ( (status >> 16) & 0xFF );
        buf[10]= (byte) ( (status >> 8 ) & 0xFF );
        buf[11]= (byte) ( (status      ) & 0xFF );
        return buf;
    }

    public byte[] makeGenericNack(int status, int seq)
    {
        // This is a 16-byte, header-only PDU, and the status and sequence words here are
        // overwritten by changePduStatus and makePdu.
        final String PDU = ""
            + "00 00 00 10 " // Len
            + "80 00 00 00 " // Generic NACK
            + "00 00 00 00 " // No error
            + "00 00 00 02"; // Sequence 2

        return changePduStatus( makePdu( PDU, seq ), status );
    }

    /**
     * newSize may equal buf.length, and a smaller value is reported through fail. buf itself is
     * left unchanged.
     */
    public byte[] makeOversizePdu(byte[] buf, int newSize)
    {
        if ( newSize < buf.length )
        {
            fail("new size should be larger than existing size");
        }

        // Bytes past the copied PDU stay zero.
        byte[] newBuf = new byte[newSize];
        System.arraycopy( buf, 0, newBuf, 0, buf.length);

        // The length field is rewritten big-endian to claim the whole new size, so newSize 300
        // (0x12C) gives 00 00 01 2C. makePdu is not used here, so nothing recomputes it
        // afterwards.
        newBuf[0] = (byte) ( (newSize >> 24) & 0xFF );
        newBuf[1] = (byte) ( (newSize >> 16) & 0xFF );
        newBuf[2] = (byte) ( (newSize >> 8 ) & 0xFF );
        newBuf[3] = (byte) ( (newSize      ) & 0xFF );

        return newBuf;
    }

    public byte[] makeBindTxReq(int seq)
    {
        // PROTOCOL_VERSION_NOT_SPECIFIED shares the 3.3 layout in every version-dependent builder.
        switch ( protocolVersion )
        {
            case PROTOCOL_VERSION_NOT_SPECIFIED:
            case PROTOCOL_VERSION_3_3:
            {
                // 37 bytes: 16 header + 7 for "smscon" and its null + 9 for "password" and its
                // null + 5 single-byte fields.
                final String PDU = ""
                    + "00 00 00 25 " // LEN
                    + "00 00 00 02 " // Bind Tx
                    + "00 00 00 00 "
                    + "00 00 00 00 "
                    + "73 6D 73 63 6F 6E 00 " // ascii(smscon)+null
                    + "70 61 73 73 77 6F 72 64 00 " // ascii(password)+null
                    + "00 " //type
                    + "33 " // 3.3
                    + "00 " // ton
                    + "00 " // npi
                    + "00"; // address range

                return makePdu( PDU , seq );
            }

            case PROTOCOL_VERSION_3_4:
            {
                // Same 37-byte size as the 3.3 layout, differing only in the single-byte fields
                // after the password.
                final String PDU = ""
                    + "00 00 00 25 " // 37
                    + "00 00 00 02 " // 0x00000002 BIND TX
                    + "00 00 00 00 " // status (ignored in request)
                    + "00 00 00 01 " // sequence

                    + "73 6D 73 63 6F 6E " // bind username "smscon"
                    + "00 " // null term string

                    + "70 61 73 73 77 6F 72 64 " // bind pw "password"
                    + "00 " // null term string

                    + "00 " // bind type, seems to be irrelevant ?!

                    + "34 " // 0x34 sc_interface_version 3.4
                    + "01 " // 0x01 addr_ton
                    + "01 " // 0x01 addr_npi
                    + "00";// address range field can be blank

                return makePdu( PDU,  seq );
            }
        }

        // This is reached only if protocolVersion is none of the three version constants.
        return failVersionVariantNyi("makeBindTxReq()");
    }

    public byte[] makeBindTxRespOk(int seq)
    {
        switch ( protocolVersion )
        {
            case PROTOCOL_VERSION_NOT_SPECIFIED:
            case PROTOCOL_VERSION_3_3:
            {
                // 23 bytes: the 16-byte header plus the 7-byte null-terminated system id, with no
                // optional fields in the 3.3 layout.
                final String PDU = ""
                    + "00 00 00 17 " // 23 byte pdu
                    + "80 00 00 02 " // Bind Tx Resp
                    + "00 00 00 00 " // status okay
                    + "00 00 00 01 " // sequence
                    + "73 6d 73 63 6f 6e 00";

                return makePdu( PDU, seq );
            }
            case PROTOCOL_VERSION_3_4:
            {
                // 28 bytes: the 23 of the 3.3 layout plus a 5-byte tag, length and value (2 + 2 +
                // 1) for interface_version.
                final String PDU = ""
                    + "00 00 00 1c " // 28 byte pdu
                    + "80 00 00 02 " // Bind Tx Resp
                    + "00 00 00 00 " // status okay
                    + "00 00 00 01 " // sequence

                    + "73 6d 73 63 6f 6e " // components of system id returned
                    + "00 " // null term string

                    // optional interface_version tag
                    + "02 10 " // tag
                    + "00 01 " // and its value length
                    + "34" // value
                    ;

                return makePdu( PDU, seq );
            }
        }

        return failVersionVariantNyi("makeBindTxRespOk()");
    }

    public byte[] makeBindTxRespError(int seq)
    {
        // The same error PDU is returned for all three versions.
        switch ( protocolVersion )
        {
            case PROTOCOL_VERSION_NOT_SPECIFIED:
            case PROTOCOL_VERSION_3_3:
            case PROTOCOL_VERSION_3_4:
            {
                final String PDU = ""
                    + "00 00 00 10 " // 16 bytes
                    + "80 00 00 02 " // Bind Tx Resp
                    + "00 00 00 0D " // ESME_RINVPASWD
                    + "00 00 00 01 " // sequence

                    + "";

                return makePdu( PDU, seq );
            }
        }

        return failVersionVariantNyi("makeBindTxRespError()");
    }

    public byte[] makeBindRxReq(int seq)
    {
        switch ( protocolVersion )
        {
            case PROTOCOL_VERSION_NOT_SPECIFIED:
            case PROTOCOL_VERSION_3_3:
            {
                // Same 37-byte breakdown as the transmitter bind request.
                final String PDU = ""
                    + "00 00 00 25 " // 37 Length
                    + "00 00 00 01 " // Bind Rx request
                    + "00 00 00 00 " // status = 0
                    + "00 00 00 00 " // Sequence
                    + "73 6D 73 63 6F 6E 00 " // ascii(smscon)+null
                    + "70 61 73 73 77 6F 72 64 00 " // ascii(password)+null
                    + "00 " // type
                    + "33 " // sc_interface_version 3.3
                    + "01 " // addr_ton
                    + "01 " // addr_npi
                    + "00"; // address range

                return makePdu( PDU, seq );
            }

            case PROTOCOL_VERSION_3_4:
            {
                final String PDU = ""
                    + "00 00 00 25 " // 37
                    + "00 00 00 01 " // 0x00000001 BIND RX
                    + "00 00 00 00 " // status (ignored in request)
                    + "00 00 00 00 " // sequence

                    + "73 6D 73 63 6F 6E " // bind username "smscon"
                    + "00 " // null

                    + "70 61 73 73 77 6F 72 64 " // bind pw "password"
                    + "00 " // null

                    + "00 " // bind type, seems to be irrelevant

                    + "34 " // 0x34 sc_interface_version 3.4
                    + "01 " // 0x01 addr_ton
                    + "01 " // 0x01 addr_npi
                    + "00";// address range field can be blank

                return makePdu( PDU, seq );
            }
        }
        return failVersionVariantNyi("makeBindRxReq()");
    }

    public byte[] makeBindRxRespOk(int seq)
    {
        switch ( protocolVersion )
        {
            case PROTOCOL_VERSION_NOT_SPECIFIED:
            case PROTOCOL_VERSION_3_3:
            {
                // Same 23-byte and 28-byte layouts as the transmitter bind responses, apart from
                // the command id.
                final String PDU = ""
                    + "00 00 00 17 " // 23 byte pdu
                    + "80 00 00 01 " // Bind Rx Resp
                    + "00 00 00 00 " // status okay
                    + "00 00 00 01 " // sequence
                    + "73 6d 73 63 6f 6e 00";

                return makePdu( PDU, seq );
            }
            case PROTOCOL_VERSION_3_4:
            {
                final String PDU = ""
                    + "00 00 00 1c " // 28 byte pdu
                    + "80 00 00 01 " // Bind Rx Resp
                    + "00 00 00 00 " // status okay
                    + "00 00 00 01 " // sequence

                    + "73 6d 73 63 6f 6e " // components of system id returned
                    + "00 " // null term string

                    // optional interface_version tag
                    + "02 10 " // tag
                    + "00 01 " // and its value length
                    + "34" // value
                    ;

                return makePdu( PDU, seq );
            }
        }

        return failVersionVariantNyi("makeBindRxRespOk()");
    }

    public byte[] makeBindTrxReq(int seq)
    {
        switch ( protocolVersion )
        {
            case PROTOCOL_VERSION_NOT_SPECIFIED:
            case PROTOCOL_VERSION_3_3:
            {
                // Same 37-byte breakdown as the transmitter bind request.
                final String PDU = ""
                    + "00 00 00 25 " // LEN
                    + "00 00 00 09 " // Bind TRx request
                    + "00 00 00 00 "
                    + "00 00 00 00 "
                    + "73 6D 73 63 6F 6E 00 " // ascii(smscon)+null
                    + "70 61 73 73 77 6F 72 64 00 " // ascii(password)+null
                    + "00 "
                    + "33 "
                    + "01 "
                    + "01 "
                    + "00";
                return makePdu( PDU, seq );
            }
            case PROTOCOL_VERSION_3_4:
            {
                final String PDU = ""
                    + "00 00 00 25 " // 37
                    + "00 00 00 09 " // 0x00000009 BIND TRX
                    + "00 00 00 00 " // status (ignored in request)
                    + "00 00 00 01 " // sequence

                    + "73 6D 73 63 6F 6E " // bind username "smscon"
                    + "00 " // null

                    + "70 61 73 73 77 6F 72 64 " // bind pw "password"
                    + "00 " // null

                    + "00 " // bind type, seems to be irrelevant

                    + "34 " // 0x34 sc_interface_version 3.4
                    + "01 " // 0x01 addr_ton
                    + "01 " // 0x01 addr_npi
                    + "00";// address range field can be blank

                return makePdu( PDU, seq );
            }
        }

        return failVersionVariantNyi("makeBindTrxReq()");
    }

    public byte[] makeBindTrxRespOk(int seq)
    {
        switch (protocolVersion)
        {
            case PROTOCOL_VERSION_NOT_SPECIFIED:
            case PROTOCOL_VERSION_3_3:
            {
                // Same 23-byte and 28-byte layouts as the transmitter bind responses.
                final String PDU = ""
                    + "00 00 00 17 " // 23 byte pdu
                    + "80 00 00 09 " // Bind TRx Resp
                    + "00 00 00 00 " // status okay
                    + "00 00 00 01 " // sequence
                    + "73 6d 73 63 6f 6e 00";
                return makePdu( PDU, seq );
            }
            case PROTOCOL_VERSION_3_4: // Bind Resp
            {
                final String PDU = ""
                    + "00 00 00 1c " // 28 byte pdu
                    + "80 00 00 09 " // Bind Resp
                    + "00 00 00 00 " // status okay
                    + "00 00 00 01 " // sequence

                    + "73 6d 73 63 6f 6e " // components of system id returned
                    + "00 " // null term string

                    // optional interface_version tag
                    + "02 10 " // tag
                    + "00 01 " // and its value length
                    + "34" // value
                    ;
                return makePdu( PDU, seq );
            }
        }

        return failVersionVariantNyi("makeBindTrxRespOk()");
    }

    public byte[] makeBindTrxRespError(int seq)
    {
        switch ( protocolVersion )
        {
            case PROTOCOL_VERSION_NOT_SPECIFIED:
            case PROTOCOL_VERSION_3_3:
            case PROTOCOL_VERSION_3_4:
            {
                // The same error PDU is returned for all three versions.
                final String PDU = ""
                + "00 00 00 10 " // 16 bytes
                + "80 00 00 09 " // Bind TRx Resp
                + "00 00 00 0D " // ESME_RINVPASWD
                + "00 00 00 01 " // sequence

                + "";

                return makePdu( PDU, seq );
            }
        }

        return failVersionVariantNyi("makeBindTrxRespError()");
    }

    public byte[] makeUnbindReq(int seq)
    {
        // This is a 16-byte header-only PDU, and makePdu replaces its trailing sequence word with
        // seq.
        final String PDU = ""
        + "00 00 00 10 "
        + "00 00 00 06 "
        + "00 00 00 00 "
        + "00 00 00 02";

        return makePdu( PDU, seq );
    }

    public byte[] makeUnbindRespOk(int seq)
    {
        final String PDU = ""
        + "00 00 00 10 "
        + "80 00 00 06 "
        + "00 00 00 00 "
        + "00 00 00 02";

        return makePdu( PDU, seq );
    }

    public byte[] makeEnquireLinkReq(int seq)
    {
        // This is a 16-byte header-only PDU, and makePdu replaces its trailing sequence word with
        // seq.
        final String PDU = ""
        + "00 00 00 10 "
        + "00 00 00 15 "
        + "00 00 00 00 " // status
        + "00 00 00 00";
        return makePdu( PDU, seq );
    }

    public byte[] makeEnquireLinkRespOk(int seq)
    {
        final String PDU = ""
        + "00 00 00 10 "
        + "80 00 00 15 "
        + "00 00 00 00 " // ok
        + "00 00 00 00";
        return makePdu( PDU, seq );
    }

    public byte[] makeAlertNotification(int seq)
    {
        final String PDU = ""
        + "00 00 00 1E "
        + "00 00 01 02 "
        + "00 00 00 00 " // ok
        + "00 00 00 "
        +
        "0001 "
        + "01 30 31 32 33 00 " //type from ascii string: 01 0123
        + "01 01 30 31 32 33 00 ";
        return makePdu( PDU, seq );
    }

    public byte[] makeUnknownCommandReq(int seq)
    {
        final String PDU = ""
        + "00 00 00 20 "
        + "7F FF FF FF "
        + "00 00 00 00 "
        + "00 00 00 "

        + "0000 "
        + "00 00 "
        + "00 00 "
        + "00 00 00 00 "
        + "00 00 "
        + "00 " // type
        + "00 " // interface version
        + "00 00 00";

        return makePdu( PDU, seq );
    }

    public byte[] makeUnknownCommandRespError(int seq)
    {
        final String PDU = ""
        +"00 00 00 10 "
        +"80 00 00 00 "
        +"00 00 00 03 "
        +"00 00 00 00";

        return makePdu( PDU, seq );
    }

    public byte[] makeShortEnquireLinkReq(int seq)
    {
        final String PDU = ""
        +"00 00 00 00 "
        +"00 00 00 15 "
        +"00 00 00 00 "
        +"00 00 00 00";

        return makePdu( hexToBytes( PDU ), seq );
    }

    public byte[] makeShortEnquireLinkRespError(int seq)
    {
        final String PDU = ""
        +"00 00 00 10 "
        +"80 00 00 15 "
        +"00 00 00 02 "
        +"00 00 00 00";

        return makePdu( PDU, seq );
    }

    /**
     * Callers use this as their return value once no version branch has matched, and it gives back
     * null after fail.
     */
    private byte[] failVersionVariantNyi( String methodName )
    {
        fail( new StringBuffer(128).append(methodName)
                .append(" - Version code ").append(protocolVersion)
                .append(" Not yet implemented!").toString() );
        return null;
    }

}
