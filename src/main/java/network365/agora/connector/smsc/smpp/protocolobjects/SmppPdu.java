package network365.agora.connector.smsc.smpp.protocolobjects;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The base of every SMPP 3.3/3.4 PDU: the 16-byte header (command_length, command_id,
 * command_status, sequence_number, all big-endian) and, under SMPP 3.4, the optional
 * tag-length-value parameters that follow the mandatory body.
 *
 * Subclasses write and read their mandatory body in encodeBody and decodeBody. A response whose
 * status is not 0 is sent and accepted without a body.
 */
public abstract class SmppPdu {

    /** Command status values used by the PDU classes. */
    protected static final int ESME_RINVMSGLEN = 0x01;
    protected static final int ESME_RINVCMDLEN = 0x02;
    protected static final int ESME_RINVCMDID = 0x03;
    protected static final int ESME_RINVPRTFLG = 0x06;
    protected static final int ESME_RINVSRCADR = 0x0A;
    protected static final int ESME_RINVDSTADR = 0x0B;
    protected static final int ESME_RINVMSGID = 0x0C;
    protected static final int ESME_RINVPASWD = 0x0E;
    protected static final int ESME_RINVSYSID = 0x0F;
    protected static final int ESME_RINVSERTYP = 0x15;
    protected static final int ESME_RINVNUMDESTS = 0x33;
    protected static final int ESME_RINVDESTFLAG = 0x40;
    protected static final int ESME_RINVSYSTYP = 0x53;
    protected static final int ESME_RINVSCHED = 0x61;
    protected static final int ESME_RINVEXPIRY = 0x62;
    protected static final int ESME_RINVOPTPARSTREAM = 0xC0;
    protected static final int ESME_ROPTPARNOTALLWD = 0xC1;
    protected static final int ESME_RINVPARLEN = 0xC2;
    protected static final int ESME_RINVOPTPARAMVAL = 0xC4;

    /** Length of the common header. */
    protected static final int HEADER_LENGTH = 16;

    /** Bit set in the command_id of every response. */
    protected static final int RESPONSE_BIT = 0x80000000;

    protected ConnectionContext connectionContext;

    private final int id;
    private int status;
    private int sequenceNumber;

    /** Optional parameters in the order they were set or read: Integer tag to byte[] value. */
    private final Map optionalParameters = new LinkedHashMap();

    protected SmppPdu(ConnectionContext connectionContext, int id) {
        this.connectionContext = connectionContext;
        this.id = id;
    }

    /**
     * @return the command_id of this PDU.
     */
    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * Builds the response to this request, with the same sequence number and status 0.
     *
     * @throws SmppProtocolException if this PDU has no response (a response, generic_nack,
     *             outbind or alert_notification).
     */
    public SmppPdu getResponseInstance() throws SmppProtocolException {
        SmppPdu response = createResponse();
        if (response == null) {
            throw new SmppProtocolException(ESME_RINVCMDID, "PDU 0x" + Integer.toHexString(id)
                    + " has no response");
        }
        response.setSequenceNumber(sequenceNumber);
        return response;
    }

    /**
     * @return a new response PDU for this request, or null if there is none.
     */
    protected SmppPdu createResponse() {
        return null;
    }

    /**
     * Appends the whole PDU, header included, to the buffer.
     *
     * @return the buffer.
     */
    public SmppByteBuffer encode(SmppByteBuffer buffer) throws SmppProtocolException {
        SmppByteBuffer body = new SmppByteBuffer();
        if (!isResponse() || status == 0) {
            encodeBody(body);
            if (isSmpp34()) {
                for (Iterator it = optionalParameters.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    byte[] value = (byte[]) entry.getValue();
                    body.appendUnsignedShort(((Integer) entry.getKey()).intValue());
                    body.appendUnsignedShort(value.length);
                    body.appendBytes(value);
                }
            }
        }
        buffer.appendInt(HEADER_LENGTH + body.length());
        buffer.appendInt(id);
        buffer.appendInt(status);
        buffer.appendInt(sequenceNumber);
        buffer.appendByteBuffer(body);
        return buffer;
    }

    /**
     * Reads one whole PDU, header included, from the front of the buffer.
     */
    public void decode(SmppByteBuffer buffer) throws SmppProtocolException {
        int length = buffer.extractInt();
        int commandId = buffer.extractInt();
        if (length < HEADER_LENGTH) {
            throw new SmppProtocolException(ESME_RINVCMDLEN, "Invalid command length " + length);
        }
        if (commandId != id) {
            throw new SmppProtocolException(ESME_RINVCMDID, "Expected command id 0x"
                    + Integer.toHexString(id) + ", got 0x" + Integer.toHexString(commandId));
        }
        status = buffer.extractInt();
        sequenceNumber = buffer.extractInt();
        SmppByteBuffer body = buffer.extractByteBuffer(length - HEADER_LENGTH);
        optionalParameters.clear();
        if (isResponse() && body.length() == 0) {
            return;
        }
        decodeBody(body);
        if (body.length() == 0) {
            return;
        }
        if (!isSmpp34()) {
            connectionContext.logEvent(50, "Ignoring " + body.length()
                    + " bytes after the body of PDU 0x" + Integer.toHexString(id));
            return;
        }
        while (body.length() > 0) {
            if (body.length() < 4) {
                throw new SmppProtocolException(ESME_RINVOPTPARSTREAM,
                        "Truncated optional parameter");
            }
            int tag = body.extractUnsignedShort();
            int valueLength = body.extractUnsignedShort();
            if (valueLength > body.length()) {
                throw new SmppProtocolException(ESME_RINVOPTPARSTREAM,
                        "Optional parameter 0x" + Integer.toHexString(tag) + " is truncated");
            }
            optionalParameters.put(Integer.valueOf(tag), body.extractBytes(valueLength));
        }
    }

    /**
     * Appends the mandatory body. The default body is empty.
     */
    protected void encodeBody(SmppByteBuffer body) throws SmppProtocolException {
    }

    /**
     * Reads the mandatory body; the optional parameters are read after it. The default body is
     * empty.
     */
    protected void decodeBody(SmppByteBuffer body) throws SmppProtocolException {
    }

    protected boolean isResponse() {
        return (id & RESPONSE_BIT) != 0;
    }

    protected boolean isSmpp34() {
        return connectionContext.protocolVersion == ConnectionContext.VERSION_34;
    }

    /**
     * Throws unless the connection speaks SMPP 3.4.
     */
    protected void requireSmpp34(int status, String what) throws SmppProtocolException {
        if (!isSmpp34()) {
            throw new SmppProtocolException(status, what + " needs SMPP 3.4");
        }
    }

    // ---- mandatory field checks ----

    /**
     * Checks a C-string field: not null, at most maxLength characters.
     *
     * @return the value.
     */
    protected static String checkString(String value, int maxLength, int status, String name)
            throws SmppProtocolException {
        if (value == null || value.length() > maxLength) {
            throw new SmppProtocolException(status, "Invalid " + name + ": " + value);
        }
        return value;
    }

    /**
     * Checks an absolute or relative time field: empty or 16 characters.
     */
    protected static String checkTime(String value, int status, String name)
            throws SmppProtocolException {
        if (value == null || (value.length() != 0 && value.length() != 16)) {
            throw new SmppProtocolException(status, "Invalid " + name + ": " + value);
        }
        return value;
    }

    /**
     * Checks an unsigned one-byte field.
     */
    protected static int checkUnsignedByte(int value, int status, String name)
            throws SmppProtocolException {
        if (value < 0 || value > 0xFF) {
            throw new SmppProtocolException(status, "Invalid " + name + ": " + value);
        }
        return value;
    }

    /**
     * Checks a short message: at most 160 bytes under SMPP 3.3, 254 under 3.4.
     *
     * @return the value.
     */
    protected byte[] checkShortMessage(byte[] value) throws SmppProtocolException {
        int max = isSmpp34() ? 254 : 160;
        if (value == null || value.length > max) {
            throw new SmppProtocolException(ESME_RINVMSGLEN, "Invalid short message length");
        }
        return value;
    }

    /**
     * Checks a message_id: at most 8 characters under SMPP 3.3, 64 under 3.4.
     */
    protected String checkMessageId(String value) throws SmppProtocolException {
        return checkString(value, isSmpp34() ? 64 : 8, ESME_RINVMSGID, "message_id");
    }

    /**
     * Reads sm_length and the short message that follows it.
     */
    protected static byte[] extractShortMessage(SmppByteBuffer body)
            throws SmppNotEnoughDataException {
        return body.extractBytes(body.extractUnsignedByte());
    }

    // ---- optional parameters ----

    private void checkOptional(String name) throws SmppProtocolException {
        requireSmpp34(ESME_ROPTPARNOTALLWD, name);
    }

    /**
     * Sets an unsigned integer parameter of size bytes (1, 2 or 4).
     */
    protected void setOptionalInt(int tag, int size, long value, String name)
            throws SmppProtocolException {
        checkOptional(name);
        if (value < 0 || value > (1L << (8 * size)) - 1) {
            throw new SmppProtocolException(ESME_RINVOPTPARAMVAL, "Invalid " + name + ": "
                    + value);
        }
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (value >> (8 * (size - 1 - i)));
        }
        optionalParameters.put(Integer.valueOf(tag), bytes);
    }

    /**
     * @return the unsigned value of an integer parameter, or -1 if it is absent.
     */
    protected long getOptionalLong(int tag) {
        byte[] bytes = (byte[]) optionalParameters.get(Integer.valueOf(tag));
        if (bytes == null) {
            return -1;
        }
        long value = 0;
        for (int i = 0; i < bytes.length; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * @return the value of an integer parameter of up to 2 bytes, or -1 if it is absent.
     */
    protected int getOptionalInt(int tag) {
        return (int) getOptionalLong(tag);
    }

    /**
     * Sets an octet-string parameter whose length must lie in minLength..maxLength.
     */
    protected void setOptionalBytes(int tag, byte[] value, int minLength, int maxLength,
            String name) throws SmppProtocolException {
        checkOptional(name);
        if (value == null || value.length < minLength || value.length > maxLength) {
            throw new SmppProtocolException(ESME_RINVPARLEN, "Invalid " + name + " length");
        }
        optionalParameters.put(Integer.valueOf(tag), (byte[]) value.clone());
    }

    /**
     * @return a copy of an octet-string parameter, or null if it is absent.
     */
    protected byte[] getOptionalBytes(int tag) {
        byte[] bytes = (byte[]) optionalParameters.get(Integer.valueOf(tag));
        return bytes == null ? null : (byte[]) bytes.clone();
    }

    /**
     * Sets a C-string parameter of at most maxLength characters (the NUL is added).
     */
    protected void setOptionalString(int tag, String value, int maxLength, String name)
            throws SmppProtocolException {
        checkOptional(name);
        if (value == null || value.length() > maxLength) {
            throw new SmppProtocolException(ESME_RINVPARLEN, "Invalid " + name + ": " + value);
        }
        SmppByteBuffer bytes = new SmppByteBuffer();
        bytes.appendCString(value);
        optionalParameters.put(Integer.valueOf(tag), bytes.getBytes());
    }

    /**
     * @return a C-string parameter without its NUL, or null if it is absent.
     */
    protected String getOptionalString(int tag) {
        byte[] bytes = (byte[]) optionalParameters.get(Integer.valueOf(tag));
        if (bytes == null) {
            return null;
        }
        int length = bytes.length;
        if (length > 0 && bytes[length - 1] == 0) {
            length--;
        }
        try {
            return new SmppByteBuffer(bytes).extractString(length);
        } catch (SmppNotEnoughDataException e) {
            return null;
        }
    }

    /**
     * Sets a parameter that has no value.
     */
    protected void setOptionalFlag(int tag, String name) throws SmppProtocolException {
        checkOptional(name);
        optionalParameters.put(Integer.valueOf(tag), new byte[0]);
    }
}
