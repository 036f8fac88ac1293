/*
 * Converts between raw UCP frames and UcpObject instances. decode() checks the framing, TRN, LEN,
 * the O/R marker and the checksum, then keeps the raw field strings; getObject() later picks a
 * class from the operation type and gives it those strings, so an unsupported type fails only when
 * the object is asked for. encode() goes the other way, rebuilding LEN and the checksum from the
 * object's fields. readFrame() cuts STX…ETX byte runs out of a stream for decode(). setObject()
 * and decode() each clear the other's representation, so the object and the pending fields never
 * both apply.
 */
package network365.agora.connector.smsc.ucp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * One UCP (EMI) frame:
 * <pre>STX TRN/LEN/O|R/OT/field/.../field/CHK ETX</pre>
 * TRN is the two-digit transaction reference, LEN the five-digit number of
 * characters between STX and ETX, and CHK the sum of the bytes from TRN up to
 * the last '/', modulo 256, in two upper-case hex digits.
 *
 * decode() checks the frame; the object is built from its fields when
 * getObject() is first called.
 */
public class ProtocolDataUnit {

    public static final byte STX = 0x02;
    public static final byte ETX = 0x03;

    /** The longest frame LEN can describe, with STX and ETX. */
    private static final int MAX_FRAME = 99999 + 2;

    private static final String ASCII = "US-ASCII";

    private int transactionReference;
    private UcpObject object;

    // What decode() found, until getObject() builds the object from it.
    private boolean result;
    private int operationType;
    /**
     * Non-null only between a decode() and the first getObject() that succeeds. setObject() clears
     * it.
     */
    private String[] fields;

    public ProtocolDataUnit() {
    }

    public ProtocolDataUnit(int transactionReference, UcpObject object) {
        setTransactionReference(transactionReference);
        setObject(object);
    }

    public int getTransactionReference() {
        return transactionReference;
    }

    /** Sets TRN, 0 to 99. */
    public void setTransactionReference(int trn) {
        // The range is 0 to 99 because TRN is written as exactly two digits.
        if (trn < 0 || trn > 99) {
            throw new IllegalArgumentException("Transaction reference out of range: " + trn);
        }
        transactionReference = trn;
    }

    public void setObject(UcpObject object) {
        this.object = object;
        // Clearing the fields stops a later getObject() from replacing this object with earlier
        // decoded data.
        this.fields = null;
    }

    /** The operation or result the frame holds; null when there is none. */
    public UcpObject getObject() throws DecodeException {
        // The object is built only once; fields is then nulled and the object cached. If
        // createObject throws, fields is kept, so each call retries and fails the same way.
        if (object == null && fields != null) {
            UcpObject obj = createObject(result, operationType, fields);
            obj.setFields(fields);
            object = obj;
            fields = null;
        }
        return object;
    }

    /**
     * Decodes a frame, STX and ETX included.
     */
    public void decode(byte[] buf, int offset, int length) throws DecodeException {
        // The length check comes first so that reading the last byte cannot index outside the
        // frame.
        if (length < 2 || buf[offset] != STX || buf[offset + length - 1] != ETX) {
            throw new DecodeException("Frame not enclosed in STX and ETX", ProtocolException.SYNTAX_ERROR);
        }
        String text;
        try {
            // US-ASCII must be supported by every Java platform, so the catch is not expected to
            // run.
            text = new String(buf, offset + 1, length - 2, ASCII);
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }

        // The -1 limit keeps empty trailing parts. A frame ending in '/' (no checksum) then yields
        // an empty last part that fails the checksum comparison, instead of its fields silently
        // shifting.
        String[] parts = text.split("/", -1);
        // Five is the minimum: TRN, LEN, O/R, OT and CHK.
        if (parts.length < 5) {
            throw new DecodeException("Frame too short: " + text, ProtocolException.SYNTAX_ERROR);
        }
        int trn = number(parts[0], 2, "TRN");
        // LEN counts every character between STX and ETX, which is exactly the length of text.
        if (number(parts[1], 5, "LEN") != text.length()) {
            throw new DecodeException("LEN " + parts[1] + " does not match frame length " + text.length(),
                                      ProtocolException.SYNTAX_ERROR);
        }
        boolean isResult;
        if ("O".equals(parts[2])) {
            isResult = false;
        }
        else if ("R".equals(parts[2])) {
            isResult = true;
        }
        else {
            throw new DecodeException("Neither O nor R: " + parts[2], ProtocolException.SYNTAX_ERROR);
        }
        int ot = number(parts[3], 2, "OT");
        String chk = parts[parts.length - 1];
        // The checksum covers everything up to and including the last '/', which matches how
        // encode() computes it.
        String expected = checksum(text.substring(0, text.length() - chk.length()));
        if (!expected.equalsIgnoreCase(chk)) {
            throw new DecodeException("Checksum " + chk + ", expected " + expected,
                                      ProtocolException.CHECKSUM_ERROR);
        }

        // The data fields are the parts between OT and CHK. For example, 7 parts give 2 values.
        String[] values = new String[parts.length - 5];
        System.arraycopy(parts, 4, values, 0, values.length);

        // State is assigned only after every check has passed, so a failing decode leaves the
        // previous frame intact.
        transactionReference = trn;
        result = isResult;
        operationType = ot;
        fields = values;
        object = null;
    }

    /**
     * Encodes the frame, STX and ETX included.
     */
    public byte[] encode() throws EncodeException {
        UcpObject obj;
        try {
            // A frame that was only decoded is built into an object here, so it can be re-encoded.
            // A build failure keeps its error code in the EncodeException.
            obj = getObject();
        }
        catch (DecodeException e) {
            throw new EncodeException("Cannot encode a frame that does not decode: " + e.getMessage(),
                                      e.getErrorCode());
        }
        if (obj == null) {
            throw new EncodeException("No object to encode", ProtocolException.SYNTAX_ERROR);
        }

        StringBuffer body = new StringBuffer(256);
        body.append(obj.isResult() ? "R/" : "O/");
        body.append(twoDigits(obj.getOperationType())).append('/');
        String[] values = obj.getFields();
        for (int i = 0; i < values.length; i++) {
            String value = values[i];
            for (int j = 0; j < value.length(); j++) {
                char c = value.charAt(j);
                // Only printable ASCII other than '/' is allowed, because '/' separates fields and
                // control bytes include STX and ETX.
                if (c < 0x20 || c > 0x7E || c == '/') {
                    throw new EncodeException("Character 0x" + Integer.toHexString(c)
                                              + " not allowed in field " + (i + 1) + " of " + obj,
                                              ProtocolException.SYNTAX_ERROR);
                }
            }
            body.append(value).append('/');
        }

        // TRN "nn/", LEN "nnnnn/", the body and the two checksum characters
        int length = 3 + 6 + body.length() + 2;
        // This keeps LEN within five digits. For example, a body "O/31/a/" of 7 characters gives 3
        // + 6 + 7 + 2 = 18.
        if (length > MAX_FRAME - 2) {
            throw new EncodeException("Frame too long: " + length, ProtocolException.SYNTAX_ERROR);
        }
        // Prefixing "0000" and taking the last five characters pads the length: 18 becomes
        // "000018" and then "00018".
        String len = "0000" + length;
        String text = twoDigits(transactionReference) + "/" + len.substring(len.length() - 5) + "/" + body;
        // The checksum is computed over TRN through the final '/', the same span that decode()
        // checks.
        text = text + checksum(text);

        byte[] frame = new byte[text.length() + 2];
        frame[0] = STX;
        for (int i = 0; i < text.length(); i++) {
            frame[i + 1] = (byte) text.charAt(i);
        }
        frame[frame.length - 1] = ETX;
        return frame;
    }

    /**
     * Reads the next frame from a stream, STX and ETX included; bytes before
     * the STX are skipped.  Returns null at the end of the stream.
     */
    public static byte[] readFrame(InputStream in) throws IOException {
        int b;
        do {
            // Noise before a frame, such as the tail of a broken frame, is discarded here.
            b = in.read();
            if (b < 0) {
                // End of stream in the middle of a frame also returns null, and the partial bytes
                // are dropped.
                return null;
            }
        } while (b != STX);

        ByteArrayOutputStream frame = new ByteArrayOutputStream(256);
        frame.write(STX);
        do {
            b = in.read();
            if (b < 0) {
                return null;
            }
            // After reset(), the STX itself is written below, so the new frame still starts with
            // STX.
            if (b == STX) {
                // a new frame starts: drop the broken one
                frame.reset();
            }
            frame.write(b);
            // The size cap keeps a stream that never sends ETX from growing the buffer without
            // limit.
            if (frame.size() > MAX_FRAME) {
                throw new IOException("UCP frame longer than " + MAX_FRAME + " bytes");
            }
        } while (b != ETX);
        return frame.toByteArray();
    }

    /** Whether the decoded frame is a result; read before getObject(). */
    boolean isResultFrame() {
        // Right after decode(), object is null, so the decoded flag answers. This lets a caller
        // route a frame without building its object, which could throw.
        return (object != null) ? object.isResult() : result;
    }

    /** The decoded frame's operation type; read before getObject(). */
    int getFrameOperationType() {
        return (object != null) ? object.getOperationType() : operationType;
    }

    public String toString() {
        return twoDigits(transactionReference) + " " + (object != null ? object.toString() : "(no object)");
    }

    private static UcpObject createObject(boolean isResult, int ot, String[] values)
        throws DecodeException
    {
        // Unsupported operation types are rejected for results as well as operations.
        if (Operation.fixedFieldCount(ot) < 0) {
            throw new DecodeException("Operation type " + ot + " not supported",
                                      ProtocolException.OPERATION_NOT_SUPPORTED);
        }
        if (isResult) {
            // The first field of a result, "A" or "N", decides between ACK and NACK.
            if (values.length > 0 && "A".equals(values[0])) {
                return new PositiveResult(ot);
            }
            if (values.length > 0 && "N".equals(values[0])) {
                return new NegativeResult(ot);
            }
            throw new DecodeException("Result is neither A nor N", ProtocolException.SYNTAX_ERROR);
        }
        switch (ot) {
            case 1:
                return new CallInputRequest();
            case 51:
                return new SubmitShortMessageRequest();
            case 52:
                return new DeliveryShortMessageRequest();
            case 53:
                return new DeliveryNotificationRequest();
            case 60:
                return new SessionManagementRequest();
            // Other supported types fall back to Operation, which only keeps the fields.
            default:
                return new Operation(ot);
        }
    }

    private static int number(String text, int digits, String name) throws DecodeException {
        // The digit count must be exact, and the pattern rejects the signs that parseInt accepts:
        // "7" fails as TRN, while "07" gives 7.
        if (text.length() == digits && text.matches("[0-9]+")) {
            return Integer.parseInt(text);
        }
        throw new DecodeException(name + " is not " + digits + " digits: " + text,
                                  ProtocolException.SYNTAX_ERROR);
    }

    private static String checksum(String text) {
        int sum = 0;
        for (int i = 0; i < text.length(); i++) {
            sum += text.charAt(i);
        }
        // The OR with 0x100 forces three hex digits, so substring(1) always gives two with a
        // leading zero: a sum of 0x0A gives "10A" and then "0A".
        String hex = Integer.toHexString((sum & 0xFF) | 0x100).toUpperCase();
        return hex.substring(1);
    }

    private static String twoDigits(int n) {
        // Pads 0 to 9 with a zero, as TRN and OT need exactly two digits.
        return (n < 10 ? "0" : "") + n;
    }
}
