package network365.agora.connector.smsc.smpp.protocolobjects;

import java.util.Date;

import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SMPPDecodingException;
import network365.agora.connector.smsc.smpp.SMPPEncodingException;

/**
 * The base of every SMPP V4 PDU: the 20-byte header (command_length, command_id,
 * command_status, sequence_number and a reserved word, all big-endian), and the field checks the
 * V4 bodies share. The V4 PDUs do not look at the connection's protocol version.
 *
 * Setters take any value; encode checks the fields in wire order and throws
 * SmppProtocolException with the status of the first bad one. Decode does the same while it
 * reads; it reads the body before it checks the command_id, so a bad field is reported with its
 * own status. A response whose status is not 0 is written and read without a body.
 */
public abstract class SmppV4Pdu extends SmppPdu {

    /** Command status for a field that has no status of its own (password, dates). */
    protected static final int V4_RINVPARAM = 9;
    protected static final int V4_RINVSRCADR = 70;
    protected static final int V4_RINVDSTADR = 71;
    protected static final int V4_RINVSRCTON = 72;
    protected static final int V4_RINVSRCNPI = 73;
    protected static final int V4_RINVDSTTON = 80;
    protected static final int V4_RINVDSTNPI = 81;
    protected static final int V4_RINVMSGMODE = 0xA3;
    protected static final int V4_RINVMSGREF = 0xA4;
    protected static final int V4_RINVPRIORITY = 0xA5;
    protected static final int V4_RINVREGDELMODE = 0xA6;
    protected static final int V4_RINVDCS = 0xA8;
    protected static final int V4_RINVMSGCLASS = 0xA9;
    protected static final int V4_RINVTELEMATIC = 0xAA;
    protected static final int V4_RINVDEFMSGID = 0xAB;

    /** Length of the V4 header. */
    protected static final int V4_HEADER_LENGTH = 20;

    /** The longest msg_reference, in characters. */
    protected static final int MAX_MSG_REFERENCE_LENGTH = 8;

    /** The longest short message: submit_sm's sm_length has 12 bits. */
    protected static final int MAX_SM_LENGTH = 4095;

    /** The message_class that names no class. */
    protected static final int NO_MESSAGE_CLASS = 0xFFFF;

    /** The value of a 1-byte field that is not given (TON, NPI, priority, telematic). */
    protected static final int NOT_GIVEN = 0xFF;

    /** The message_class bit that asks for a replace. */
    private static final int REPLACE_BIT = 0x8000;

    private int length;
    private int reservedField;

    protected SmppV4Pdu(ConnectionContext connectionContext, int id) {
        super(connectionContext, id);
    }

    /**
     * @return the command_length last encoded or decoded.
     */
    public int getLength() {
        return length;
    }

    public int getReservedField() {
        return reservedField;
    }

    /**
     * Appends the whole PDU, header included, to the buffer; nothing is appended if a field is
     * bad.
     *
     * @return the buffer.
     */
    public SmppByteBuffer encode(SmppByteBuffer buffer) throws SmppProtocolException {
        SmppByteBuffer body = new SmppByteBuffer();
        if (!isResponse() || getStatus() == 0) {
            encodeBody(body);
        }
        length = V4_HEADER_LENGTH + body.length();
        buffer.appendInt(length);
        buffer.appendInt(getId());
        buffer.appendInt(getStatus());
        buffer.appendInt(getSequenceNumber());
        buffer.appendInt(reservedField);
        buffer.appendByteBuffer(body);
        return buffer;
    }

    /**
     * Reads one whole PDU, header included, from the front of the buffer. If the buffer holds
     * less than command_length says, the body is read from what there is.
     */
    public void decode(SmppByteBuffer buffer) throws SmppProtocolException {
        length = buffer.extractInt();
        int commandId = buffer.extractInt();
        setStatus(buffer.extractInt());
        setSequenceNumber(buffer.extractInt());
        reservedField = buffer.extractInt();
        if (length < V4_HEADER_LENGTH) {
            throw new SmppProtocolException(ESME_RINVCMDLEN, "Invalid command length " + length);
        }
        SmppByteBuffer body = buffer.extractByteBuffer(Math.min(length - V4_HEADER_LENGTH,
                buffer.length()));
        if (!isResponse() || (getStatus() == 0 && body.length() > 0)) {
            decodeBody(body);
        }
        if (commandId != getId()) {
            throw new SmppProtocolException(ESME_RINVCMDID, "Expected command id 0x"
                    + Integer.toHexString(getId()) + ", got 0x" + Integer.toHexString(commandId));
        }
    }

    // ---- field checks; each returns the value it accepts ----

    protected static int checkRange(int value, int min, int max, int status, String name)
            throws SmppProtocolException {
        if (value < min || value > max) {
            throw new SmppProtocolException(status, "Invalid " + name + ": " + value);
        }
        return value;
    }

    /**
     * Checks a TON: 0 to 9, or 0xFF for none.
     */
    protected static int checkTon(int value, int status) throws SmppProtocolException {
        return value == NOT_GIVEN ? value : checkRange(value, 0, 9, status, "TON");
    }

    /**
     * Checks an NPI: 0, 1, 3, 4, 5, 6, 8, 9, 10, or 0xFF for none.
     */
    protected static int checkNpi(int value, int status) throws SmppProtocolException {
        if (value == NOT_GIVEN || (value >= 0 && value <= 10 && value != 2 && value != 7)) {
            return value;
        }
        throw new SmppProtocolException(status, "Invalid NPI: " + value);
    }

    /**
     * Checks a message_class: class 0 to 3, with or without the replace bit 0x8000, or 0xFFFF.
     */
    protected static int checkMessageClass(int value) throws SmppProtocolException {
        if (value != NO_MESSAGE_CLASS) {
            checkRange(value & ~REPLACE_BIT, 0, 3, V4_RINVMSGCLASS, "msg_class");
        }
        return value;
    }

    /**
     * Checks a telematic_interworking value: the GSM 03.40 protocol identifiers 0x00 to 0x0D,
     * 0x10 to 0x12 and 0x18 to 0x1F, or 0xFF for none.
     */
    protected static int checkTelematicInterworking(int value) throws SmppProtocolException {
        if (value == NOT_GIVEN || (value >= 0 && value <= 0x0D)
                || (value >= 0x10 && value <= 0x12) || (value >= 0x18 && value <= 0x1F)) {
            return value;
        }
        throw new SmppProtocolException(V4_RINVTELEMATIC, "Invalid telematic_interworking: "
                + value);
    }

    /**
     * Checks a priority_level: 0 to 3, or 0xFF for none.
     */
    protected static int checkPriorityLevel(int value) throws SmppProtocolException {
        return value == NOT_GIVEN ? value : checkRange(value, 0, 3, V4_RINVPRIORITY,
                "priority_level");
    }

    /**
     * Checks a data_coding: 0 to 5 or 8.
     */
    protected static int checkDataCoding(int value) throws SmppProtocolException {
        return value == 8 ? value : checkRange(value, 0, 5, V4_RINVDCS, "data_coding");
    }

    // ---- fields written and read through the V4 value types ----

    /**
     * Appends a C-string of at most maxLength characters; null is written as "".
     */
    protected static void appendCString(SmppByteBuffer body, String value, int maxLength,
            int status, String name) throws SmppProtocolException {
        try {
            new SmppV4VariableLengthCString(maxLength + 1, value == null ? "" : value).encode(body);
        } catch (SMPPEncodingException e) {
            throw new SmppProtocolException(status, "Invalid " + name + ": " + e.getMessage());
        }
    }

    /**
     * Reads a C-string of at most maxLength characters; a missing terminator gives the status
     * too.
     */
    protected static String extractCString(SmppByteBuffer body, int maxLength, int status,
            String name) throws SmppProtocolException {
        SmppV4VariableLengthCString field = new SmppV4VariableLengthCString(maxLength + 1);
        try {
            field.decode(body);
        } catch (SMPPDecodingException e) {
            throw new SmppProtocolException(status, "Invalid " + name + ": " + e.getMessage());
        }
        return field.getValue();
    }

    /**
     * Appends an absolute time; null is written as "".
     */
    protected static void appendTime(SmppByteBuffer body, Date value, int status, String name)
            throws SmppProtocolException {
        try {
            new SmppV4AbsoluteTime(value).encode(body);
        } catch (SMPPEncodingException e) {
            throw new SmppProtocolException(status, "Invalid " + name + ": " + e.getMessage());
        }
    }

    /**
     * Reads an absolute time; "" gives null.
     */
    protected static Date extractTime(SmppByteBuffer body, int status, String name)
            throws SmppProtocolException {
        SmppV4AbsoluteTime field = new SmppV4AbsoluteTime();
        try {
            field.decode(body);
        } catch (SMPPDecodingException e) {
            throw new SmppProtocolException(status, "Invalid " + name + ": " + e.getMessage());
        }
        return field.getValue();
    }

    /**
     * Appends a TON, an NPI and an address.
     */
    protected static void appendAddress(SmppByteBuffer body, SmppV4SmeAddress address,
            int tonStatus, int npiStatus, int addressStatus) throws SmppProtocolException {
        body.appendUnsignedByte(checkTon(address.getTon(), tonStatus));
        body.appendUnsignedByte(checkNpi(address.getNpi(), npiStatus));
        appendCString(body, address.getAddress(), SmppV4SmeAddress.MAX_ADDRESS_LENGTH,
                addressStatus, "address");
    }

    /**
     * Reads a TON, an NPI and an address. A bad or missing address gives status 70 whether it is
     * a source or a destination.
     */
    protected static SmppV4SmeAddress extractAddress(SmppByteBuffer body, int tonStatus,
            int npiStatus) throws SmppProtocolException {
        int ton = checkTon(body.extractUnsignedByte(), tonStatus);
        int npi = checkNpi(body.extractUnsignedByte(), npiStatus);
        return new SmppV4SmeAddress(ton, npi, extractCString(body,
                SmppV4SmeAddress.MAX_ADDRESS_LENGTH, V4_RINVSRCADR, "address"));
    }

    /**
     * Appends the 2-byte sm_length and the short message.
     */
    protected static void encodeShortMessage(SmppByteBuffer body, byte[] shortMessage)
            throws SmppProtocolException {
        checkRange(shortMessage.length, 0, MAX_SM_LENGTH, ESME_RINVMSGLEN, "sm_length");
        body.appendUnsignedShort(shortMessage.length);
        body.appendBytes(shortMessage);
    }

    /**
     * Reads the 2-byte sm_length and the short message.
     */
    protected static byte[] decodeShortMessage(SmppByteBuffer body)
            throws SmppProtocolException {
        int smLength = checkRange(body.extractUnsignedShort(), 0, MAX_SM_LENGTH, ESME_RINVMSGLEN,
                "sm_length");
        return body.extractBytes(smLength);
    }
}
