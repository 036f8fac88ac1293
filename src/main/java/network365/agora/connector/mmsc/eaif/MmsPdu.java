/*
 * Converts between messages and the binary MMS PDU layout. encode writes an m-send-req to a byte
 * stream: fixed headers, From, one To, Cc or Bcc field per recipient, Subject, and Content-Type
 * last, followed by the single or multipart body, through static helpers for text-strings,
 * value-lengths and uintvars. decode wraps the bytes in a single-use instance whose cursor pos is
 * advanced by every read helper. It reads header fields until Content-Type and then takes
 * everything after it as the body, so any header placed after Content-Type becomes part of the
 * content. Reading past the end of the array is reported as an IOException.
 */
package network365.agora.connector.mmsc.eaif;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.activation.FileTypeMap;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.api.extensions.mm7.MMSAddress;
import network365.agora.api.extensions.mm7.MMSProp;
import network365.agora.props.PropertySetImpl;

/**
 * Encodes messages as MMS PDUs (the binary encapsulation of OMA MMS) and decodes them again,
 * as far as EAIF needs: m-send-req and m-retrieve-conf with From, To, Cc, Bcc, Subject,
 * Message-ID and single or multipart content. Other headers are skipped.
 *
 * Phone numbers travel as "NUMBER/TYPE=PLMN" and become MMS addresses of type number; e-mail
 * addresses travel as they are.
 */
class MmsPdu {

    /** The HTTP content type of an MMS PDU. */
    static final String MIME_TYPE = "application/vnd.wap.mms-message";

    // Header fields (short-integer codes).
    private static final int BCC = 0x81;
    private static final int CC = 0x82;
    private static final int CONTENT_TYPE = 0x84;
    private static final int FROM = 0x89;
    private static final int MESSAGE_ID = 0x8B;
    private static final int MESSAGE_TYPE = 0x8C;
    private static final int MMS_VERSION = 0x8D;
    private static final int SUBJECT = 0x96;
    private static final int TO = 0x97;
    private static final int TRANSACTION_ID = 0x98;
    private static final int CONTENT_LOCATION = 0x8E;

    // Values.
    private static final int SEND_REQ = 0x80;
    /**
     * Header values in short-integer form carry the high bit, so m-retrieve-conf is 0x84 here
     * while the same number is the Content-Type field code above.
     */
    private static final int RETRIEVE_CONF = 0x84;
    private static final int VERSION_1_2 = 0x92;
    private static final int ADDRESS_PRESENT = 0x80;
    private static final int INSERT_ADDRESS = 0x81;
    /**
     * CHARSET and NAME are parameter codes inside a content-type value, so sharing a number with
     * INSERT_ADDRESS causes no clash; UTF_8 is the charset's MIBenum, written as the short-integer
     * 0x80 | 106 = 0xEA.
     */
    private static final int CHARSET = 0x81;
    private static final int NAME = 0x85;
    private static final int UTF_8 = 106;

    /**
     * Decoding treats any media type starting with this prefix as multipart; encoding always
     * writes the mixed subtype.
     */
    private static final String MULTIPART = "application/vnd.wap.multipart.";
    /**
     * Set on decoded multipart messages, whichever multipart subtype the PDU named.
     */
    private static final String AGORA_MULTIPART = "application/x-network365-agora-multipart";

    /**
     * Read cursor into pdu; each read helper starts at pos and leaves it just past what it
     * consumed.
     */
    private final byte[] pdu;
    private int pos;

    private MmsPdu(byte[] pdu) {
        this.pdu = pdu;
    }

    // ------------------------------------------------------------------ encoding

    /**
     * Encodes a message as an m-send-req.
     */
    static byte[] encode(Message msg, String transactionId) throws PropertyNotFoundException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(MESSAGE_TYPE);
        out.write(SEND_REQ);
        out.write(TRANSACTION_ID);
        // The transaction id is written as ASCII bytes; a character outside ASCII becomes '?'.
        writeText(out, transactionId.getBytes(StandardCharsets.US_ASCII));
        out.write(MMS_VERSION);
        out.write(VERSION_1_2);

        List from = new ArrayList();
        msg.getFromList(from);
        // From is always written: with a sender it is a value-length, the address-present token
        // and the address; without one it is length 1 and the insert-address token.
        out.write(FROM);
        if (from.size() > 0) {
            ByteArrayOutputStream value = new ByteArrayOutputStream();
            value.write(ADDRESS_PRESENT);
            writeEncodedString(value, addressString((Address) from.get(0)));
            writeValue(out, value);
        }
        else {
            out.write(1);
            out.write(INSERT_ADDRESS);
        }

        List to = new ArrayList();
        msg.getToList(to);
        for (int i = 0; i < to.size(); i++) {
            Address addr = (Address) to.get(i);
            // Recipient type 1 maps to Cc and 2 to Bcc; a missing property or any other value
            // sends the address as To, matching the 0, 1 and 2 that address() uses when decoding.
            int type = addr.containsProperty(Prop.RECIPIENT_TYPE) ? addr.getInt(Prop.RECIPIENT_TYPE) : 0;
            out.write(type == 1 ? CC : type == 2 ? BCC : TO);
            writeEncodedString(out, addressString(addr));
        }

        if (msg.containsProperty(Prop.SUBJECT)) {
            out.write(SUBJECT);
            writeEncodedString(out, msg.getString(Prop.SUBJECT));
        }

        // Content-Type is written last because the body starts right after it; decodeMessage
        // relies on this order.
        out.write(CONTENT_TYPE);
        if (msg.containsProperty(Prop.MULTIPART_CONTENT)) {
            writeText(out, (MULTIPART + "mixed").getBytes(StandardCharsets.US_ASCII));
            PropertySet[] parts = msg.getPropertySetArrayReadOnly(Prop.MULTIPART_CONTENT);
            // Multipart body: a uintvar part count, then per part the header length and data
            // length as uintvars, the headers, and the data.
            writeUintvar(out, parts.length);
            for (int i = 0; i < parts.length; i++) {
                ByteArrayOutputStream headers = new ByteArrayOutputStream();
                writeContentType(headers, parts[i]);
                if (parts[i].containsProperty(MMSProp.FILE_NAME)) {
                    headers.write(CONTENT_LOCATION);
                    writeText(headers, parts[i].getString(MMSProp.FILE_NAME).getBytes(StandardCharsets.UTF_8));
                }
                byte[] data = content(parts[i]);
                // Both lengths come from the finished buffers, so the Content-Location header
                // written above is counted in headers.size().
                writeUintvar(out, headers.size());
                writeUintvar(out, data.length);
                out.writeBytes(headers.toByteArray());
                out.writeBytes(data);
            }
        }
        else {
            writeContentType(out, msg);
            // A single-part body has no length prefix; the decoder takes every remaining byte as
            // content.
            out.writeBytes(content(msg));
        }
        return out.toByteArray();
    }

    private static String addressString(Address addr) throws PropertyNotFoundException {
        String address = addr.getString(Prop.ADDRESS);
        // Addresses holding '@' or '/' are kept as given; for example "12345" becomes
        // "12345/TYPE=PLMN".
        if (address.indexOf('@') >= 0 || address.indexOf('/') >= 0)
            return address;
        return address + "/TYPE=PLMN";
    }

    /** The general form: the media type, the charset of text, the file name. */
    private static void writeContentType(ByteArrayOutputStream out, PropertySet part)
        throws PropertyNotFoundException
    {
        String type = part.containsProperty(Prop.CONTENT_TYPE) ? part.getString(Prop.CONTENT_TYPE) : null;
        String name = part.containsProperty(MMSProp.FILE_NAME) ? part.getString(MMSProp.FILE_NAME) : null;
        boolean text = part.containsProperty(Prop.TEXT_CONTENT);
        // Text content always gets a text/ media type, since it is sent as UTF-8 with a charset
        // parameter; a binary part without a type is guessed from its file name through the
        // default FileTypeMap.
        if (text && (type == null || !type.startsWith("text/")))
            type = "text/plain";
        else if (type == null)
            type = name == null ? "application/octet-stream"
                : FileTypeMap.getDefaultFileTypeMap().getContentType(name);

        // The general form with a value-length is always used, even when no parameter follows the
        // media type.
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        writeText(value, type.getBytes(StandardCharsets.US_ASCII));
        if (text) {
            value.write(CHARSET);
            value.write(0x80 | UTF_8);
        }
        if (name != null) {
            value.write(NAME);
            writeText(value, name.getBytes(StandardCharsets.UTF_8));
        }
        writeValue(out, value);
    }

    private static byte[] content(PropertySet part) throws PropertyNotFoundException {
        if (part.containsProperty(Prop.TEXT_CONTENT))
            return part.getString(Prop.TEXT_CONTENT).getBytes(StandardCharsets.UTF_8);
        return part.getBytes(Prop.BINARY_CONTENT);
    }

    /** A text-string, or a value-length, UTF-8 and a text-string when it is not ASCII. */
    private static void writeEncodedString(ByteArrayOutputStream out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        // The lengths match when each character takes one UTF-8 byte, as ASCII does; otherwise the
        // string is wrapped as a value-length, the UTF-8 short-integer 0xEA, and the text.
        if (bytes.length == s.length()) {
            writeText(out, bytes);
        }
        else {
            ByteArrayOutputStream value = new ByteArrayOutputStream();
            value.write(0x80 | UTF_8);
            writeText(value, bytes);
            writeValue(out, value);
        }
    }

    private static void writeText(ByteArrayOutputStream out, byte[] text) {
        // A leading byte with the high bit set would read as a short-integer, so a 0x7F quote is
        // written first; readText skips it.
        if (text.length > 0 && (text[0] & 0x80) != 0)
            out.write(0x7F);
        out.writeBytes(text);
        out.write(0);
    }

    /** A value-length followed by the value. */
    private static void writeValue(ByteArrayOutputStream out, ByteArrayOutputStream value) {
        // Lengths up to 30 fit in one byte; larger ones are 31 followed by a uintvar, for example
        // 40 bytes gives 0x1F 0x28.
        if (value.size() <= 30) {
            out.write(value.size());
        }
        else {
            out.write(31);
            writeUintvar(out, value.size());
        }
        out.writeBytes(value.toByteArray());
    }

    private static void writeUintvar(ByteArrayOutputStream out, int value) {
        // Finds the highest non-zero 7-bit group, then writes groups most significant first with
        // the continuation bit set on all but the last; 300 gives 0x82 0x2C.
        int shift = 28;
        while (shift > 0 && (value >>> shift) == 0)
            shift -= 7;
        for (; shift > 0; shift -= 7)
            out.write(0x80 | ((value >>> shift) & 0x7F));
        out.write(value & 0x7F);
    }

    // ------------------------------------------------------------------ decoding

    /**
     * Decodes an m-send-req or m-retrieve-conf.
     *
     * @throws IOException  if the PDU is malformed or of another message type.
     */
    static Message decode(byte[] pdu) throws IOException {
        try {
            return new MmsPdu(pdu).decodeMessage();
        }
        catch (IndexOutOfBoundsException e) {
            throw new IOException("Truncated MMS PDU");
        }
    }

    private Message decodeMessage() throws IOException {
        Message msg = MessageFactory.createMessage();
        List to = new ArrayList();
        while (pos < pdu.length) {
            // Fields are read one after another; values of fields this class does not know are
            // stepped over with skipValue or, for application headers, two text-strings.
            int field = pdu[pos++] & 0xFF;
            switch (field) {
                case MESSAGE_TYPE:
                    int type = pdu[pos++] & 0xFF;
                    // A PDU without a Message-Type field is still decoded.
                    if (type != SEND_REQ && type != RETRIEVE_CONF)
                        throw new IOException("Unsupported MMS message type " + type);
                    break;
                case FROM:
                    int end = readValueLength();
                    // end marks where the From value finishes, so pos is moved there whatever
                    // token or encoding the value held.
                    end += pos;
                    if ((pdu[pos++] & 0xFF) == ADDRESS_PRESENT) {
                        List from = new ArrayList();
                        from.add(address(0, readEncodedString()));
                        msg.setFromList(from);
                    }
                    pos = end;
                    break;
                case TO:
                    to.add(address(0, readEncodedString()));
                    break;
                case CC:
                    to.add(address(1, readEncodedString()));
                    break;
                case BCC:
                    to.add(address(2, readEncodedString()));
                    break;
                case SUBJECT:
                    msg.setString(Prop.SUBJECT, readEncodedString());
                    break;
                case MESSAGE_ID:
                    msg.setString(Prop.MESSAGE_ID, new String(readText(), StandardCharsets.US_ASCII));
                    break;
                case CONTENT_TYPE:
                    // The recipients are stored only here, so a PDU without Content-Type yields no
                    // recipients and ends in the exception below.
                    if (to.size() > 0)
                        msg.setToList(to);
                    decodeBody(msg);
                    return msg;
                default:
                    if (field < 0x80) {
                        // An application header: a name and a text value.
                        pos--;
                        readText();
                        readText();
                    }
                    else {
                        skipValue();
                    }
            }
        }
        throw new IOException("MMS PDU without content");
    }

    private void decodeBody(Message msg) throws IOException {
        String[] type = readContentType();
        if (!type[0].startsWith(MULTIPART)) {
            // Without multipart, all bytes from pos to the end are the content.
            setContent(msg, type, null, pdu.length - pos);
            return;
        }
        PropertySet[] parts = new PropertySet[readUintvar()];
        for (int i = 0; i < parts.length; i++) {
            int headersLength = readUintvar();
            int dataLength = readUintvar();
            // headersEnd bounds the part headers, which begin with the part content type; pos is
            // set to it afterwards so a header read short or long cannot shift the data.
            int headersEnd = pos + headersLength;
            String[] partType = readContentType();
            String location = null;
            while (pos < headersEnd) {
                int field = pdu[pos++] & 0xFF;
                if (field == CONTENT_LOCATION) {
                    location = new String(readText(), StandardCharsets.UTF_8);
                }
                else if (field < 0x80) {
                    pos--;
                    readText();
                    readText();
                }
                else {
                    skipValue();
                }
            }
            pos = headersEnd;
            parts[i] = new PropertySetImpl();
            setContent(parts[i], partType, location, dataLength);
        }
        // The message carries its own content type while each part keeps the type read from the
        // PDU.
        msg.setString(Prop.CONTENT_TYPE, AGORA_MULTIPART);
        msg.setPropertySetArray(Prop.MULTIPART_CONTENT, parts);
    }

    /** Text content for text types, binary content for the others. */
    private void setContent(PropertySet part, String[] type, String location, int length)
        throws IOException
    {
        byte[] data = new byte[length];
        System.arraycopy(pdu, pos, data, 0, length);
        pos += length;
        part.setString(Prop.CONTENT_TYPE, type[0]);
        // Text types are decoded with the charset from the content type, UTF-8 when none was
        // given; an unknown charset name fails with an UnsupportedEncodingException, which is an
        // IOException.
        if (type[0].startsWith("text/"))
            part.setString(Prop.TEXT_CONTENT, new String(data, type[1]));
        else
            part.setBytes(Prop.BINARY_CONTENT, data);
        // A name parameter in the content type wins over a Content-Location header.
        String name = type[2] != null ? type[2] : location;
        if (name != null)
            part.setString(MMSProp.FILE_NAME, name);
    }

    private static Address address(int recipientType, String value) {
        // Strips a suffix such as "/TYPE=PLMN"; the rest becomes address type 2 when it holds '@'
        // and 1 otherwise.
        int cut = value.indexOf("/TYPE=");
        String address = cut < 0 ? value : value.substring(0, cut);
        int type = address.indexOf('@') >= 0 ? 2 : 1;
        return new MMSAddress(recipientType, type, address).toAddress();
    }

    /** The media type, the charset name and the file name (or null). */
    private String[] readContentType() throws IOException {
        // Defaults: charset UTF-8 and no file name, kept when the PDU gives no parameters.
        String[] type = { null, "UTF-8", null };
        int b = pdu[pos] & 0xFF;
        if (b >= 0x80) {
            pos++;
            type[0] = wellKnownType(b & 0x7F);
            return type;
        }
        // 0x7F is above 31, so a quoted text-string is read here as a plain media type.
        if (b > 31) {
            type[0] = new String(readText(), StandardCharsets.US_ASCII);
            return type;
        }
        // General form: a value-length, a well-known or text media type, then parameters up to
        // end.
        int end = readValueLength();
        end += pos;
        b = pdu[pos] & 0xFF;
        if (b >= 0x80) {
            pos++;
            type[0] = wellKnownType(b & 0x7F);
        }
        else {
            type[0] = new String(readText(), StandardCharsets.US_ASCII);
        }
        while (pos < end) {
            int param = pdu[pos++] & 0xFF;
            if (param == CHARSET) {
                type[1] = charsetName(readInteger());
            }
            else if (param == NAME) {
                type[2] = new String(readText(), StandardCharsets.UTF_8);
            }
            else {
                // An unknown parameter is either a text name and a value or a short-integer code
                // and a value; both end with skipValue, and pos = end below realigns after any
                // misread.
                if (param < 0x80) {
                    pos--;
                    readText();
                }
                skipValue();
            }
        }
        pos = end;
        // Only the general form is lowercased; the short and text forms keep the case they were
        // given.
        type[0] = type[0].toLowerCase();
        return type;
    }

    private static String wellKnownType(int code) {
        switch (code) {
            case 0x02: return "text/html";
            case 0x03: return "text/plain";
            case 0x1D: return "image/gif";
            case 0x1E: return "image/jpeg";
            case 0x20: return "image/png";
            case 0x21: return "image/vnd.wap.wbmp";
            case 0x23: return MULTIPART + "mixed";
            case 0x26: return MULTIPART + "alternative";
            case 0x33: return MULTIPART + "related";
            default: return "application/octet-stream";
        }
    }

    /**
     * Numbers not listed fall back to UTF-8, so a string in an unlisted charset is decoded as
     * UTF-8.
     */
    private static String charsetName(int mibEnum) {
        switch (mibEnum) {
            case 3: return "US-ASCII";
            case 4: return "ISO-8859-1";
            case 1000: return "UTF-16BE";
            case 1015: return "UTF-16";
            default: return "UTF-8";
        }
    }

    /** A text-string, or a value-length, a charset and a text-string. */
    private String readEncodedString() throws IOException {
        // A byte above 31 or a NUL (an empty string) starts a plain text-string, read as UTF-8;
        // lower values start a value-length with a charset.
        if ((pdu[pos] & 0xFF) > 31 || pdu[pos] == 0)
            return new String(readText(), StandardCharsets.UTF_8);
        int end = readValueLength();
        end += pos;
        String charset = charsetName(readInteger());
        String s = new String(readText(), charset);
        // Jumping to end skips anything after the terminator that the value-length covers.
        pos = end;
        return s;
    }

    private byte[] readText() {
        if (pdu[pos] == 0x7F)
            pos++;
        int start = pos;
        // Reads up to the NUL terminator and then steps past it, so the returned bytes hold no
        // terminator.
        while (pdu[pos] != 0)
            pos++;
        byte[] text = new byte[pos - start];
        System.arraycopy(pdu, start, text, 0, text.length);
        pos++;
        return text;
    }

    /** A short-integer or a long-integer. */
    private int readInteger() {
        int b = pdu[pos++] & 0xFF;
        // A byte of 0x80 or more is a short-integer holding the low 7 bits; a lower byte counts
        // the big-endian bytes that follow, so 0x02 0x03 0xE8 reads 1000.
        if (b >= 0x80)
            return b & 0x7F;
        int value = 0;
        for (int i = 0; i < b; i++)
            value = (value << 8) | (pdu[pos++] & 0xFF);
        return value;
    }

    private int readValueLength() throws IOException {
        int b = pdu[pos++] & 0xFF;
        // 0 to 30 is the length itself; 31 means a uintvar follows; higher values cannot start a
        // value-length.
        if (b < 31)
            return b;
        if (b == 31)
            return readUintvar();
        throw new IOException("Bad value length in MMS PDU");
    }

    private int readUintvar() {
        int value = 0;
        int b;
        do {
            b = pdu[pos++] & 0xFF;
            // Seven bits per byte, most significant first, until a byte without the high bit; 0x82
            // 0x2C reads (2 << 7) | 44 = 300.
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return value;
    }

    /** Skips a header value of any encoding. */
    private void skipValue() throws IOException {
        // The first byte selects the encoding: 0x80 or more is a one-byte short-integer, above 31
        // a text-string, and the rest a value-length that gives how many bytes to skip.
        int b = pdu[pos] & 0xFF;
        if (b >= 0x80) {
            pos++;
        }
        else if (b > 31) {
            readText();
        }
        else {
            int length = readValueLength();
            pos += length;
        }
    }
}
