package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

/**
 * These static helpers edit raw PDUs in place. The SMPP header is 16 bytes, big-endian: length
 * (0-3), command id (4-7), status (8-11), sequence (12-15).
 */
public class SmppPduUtils {
    /**
     * Set the standard SMPP header length field on the PDU.
     *
     * @param pdu the pdu to update.
     */
    public static void setLength(byte[] pdu) {
        // Only the low two bytes hold the length, so PDUs must be shorter than 65536 bytes. For
        // example, a 300-byte PDU gives 00 00 01 2C.
        pdu[0] = pdu[1] = 0;
        pdu[2] = (byte) ((pdu.length >> 8) & 0xFF);
        pdu[3] = (byte) (pdu.length & 0xFF);
    }

    /**
     * Set the standard SMPP header command status field on the PDU.
     *
     * @param status the status code to set the PDU to.
     * @param pdu    the pdu to update.
     */
    public static void setStatus(int status, byte[] pdu) {
        // Writes the status big-endian. For example, 0x0102 gives 00 00 01 02. The PDU needs at
        // least 12 bytes.
        pdu[8] = (byte) ((status >> 24) & 0xFF);
        pdu[9] = (byte) ((status >> 16) & 0xFF);
        pdu[10] = (byte) ((status >> 8) & 0xFF);
        pdu[11] = (byte) (status & 0xFF);
    }

    /**
     * Set the standard SMPP header sequence number field on the PDU.
     *
     * @param pdu the pdu to update.
     */
    public static void setSequenceNumber(byte[] pdu, int sequenceNumber) {
        // A PDU shorter than the 16-byte header fails the test instead of throwing an index error.
        if (pdu.length >= 16) {
            // The byte cast keeps the low 8 bits, so no mask is needed. For example, 258 gives 00
            // 00 01 02.
            pdu[12] = (byte) (sequenceNumber >> 24);
            pdu[13] = (byte) (sequenceNumber >> 16);
            pdu[14] = (byte) (sequenceNumber >> 8);
            pdu[15] = (byte) (sequenceNumber & 0xFF);
        } else {
            Assert.fail("Supplied PDU is less than the minimum length");
        }
    }

    /**
     * Given a sequence of hex (ASCII) nybbles, translate them to a sequence of bytes. The
     * characters in the input sequence are case-insensitive with respect to values 'A'-'F'
     * and 'a'-'f'. Spaces between hex pairs are ignored.
     *
     * @param buf    character array holding the hex input data
     * @param start  initial offset into the character buffer.
     * @param length number of characters in the buffer to convert.
     *
     * @return a byte array containing the translated byte data
     */
    public static byte[] hexToBytes(char[] buf, int start, int length) {
        int saveOffs = start, saveLen = length;
        // This is the worst case, with no spaces and two characters per byte. With spaces the
        // result is shorter and gets trimmed below.
        byte[] result = new byte[length / 2];

        int offs = start, out = 0;
        while (length > 0) {
            // ignore spaces
            while ((length > 0) && (buf[offs] == ' ')) {
                ++offs;
                --length;
            }
            // Only spaces were left. Empty or all-space input gives an empty array.
            if (length == 0) break;

            // A single character left at the end cannot form a byte.
            if (length < 2) {
                String errmsg = new StringBuffer(128).append("Hex string [").append(buf, saveOffs, saveLen).append("] doesn't end in two hex chars").toString();
                Assert.fail(errmsg);
            }

            int v1 = hexToNybble(buf[offs]);
            if (v1 < 0) {
                // The reported offset is relative to start, not to the buffer.
                String errmsg = new StringBuffer(128).append("Hex string [").append(buf, saveOffs, saveLen).append("] has invalid hex char [").append(buf[offs]).append("] at offset [").append(offs - saveOffs).append("]").toString();
                Assert.fail(errmsg);
            }
            ++offs;
            --length;

            int v2 = hexToNybble(buf[offs]);
            if (v2 < 0) {
                String errmsg = new StringBuffer(128).append("Hex string [").append(buf, saveOffs, saveLen).append("] has invalid hex char [").append(buf[offs]).append("] at offset [").append(offs - saveOffs).append("]").toString();
                Assert.fail(errmsg);
            }
            ++offs;
            --length;

            // A high nybble of 8 or more makes the shifted byte negative, but the OR still gives
            // the right bits. For example, "F0" gives (byte) 0xF0, which is -16.
            result[out++] = (byte) ((byte) (v1 << 4) | (byte) v2);
        }

        // if the input length wasn't exactly correct, then we need to shorten the result
        // array
        if (out != result.length) {
            byte[] t = new byte[out];
            System.arraycopy(result, 0, t, 0, out);
            result = t;
        }
        return result;
    }

    /**
     * Given a sequence of hex (ASCII) nybbles, translate them to a sequence of bytes. The
     * characters in the input sequence are case-insensitive with respect to values 'A'-'F'
     * and 'a'-'f'. Spaces between hex pairs are ignored.
     *
     * @param str string input data, in hex format.
     *
     * @return a byte array containing the translated byte data
     */
    public static byte[] hexToBytes(String str) {
        char[] buf = str.toCharArray();
        return hexToBytes(buf, 0, buf.length);
    }

    /**
     * Helper method to translate a single hex nybble to the correct decimal digit. Returns
     * -1 if the given character is not a valid hex nybble.
     *
     * @param c the ASCII character to translate to a hex nybble.
     *
     * @return int 0-15, corresponding to the value of the hex nybble, or -1 if not a valid
     *         hex nybble.
     */
    private static int hexToNybble(char c) {
        // Only ASCII digits and the letters a-f or A-F are accepted.
        if ((c >= '0') && (c <= '9')) {
            return c - '0';
        } else if ((c >= 'a') && (c <= 'f')) {
            return (c - 'a') + 10;
        } else if ((c >= 'A') && (c <= 'F')) {
            return (c - 'A') + 10;
        }

        return -1;
    }

}
