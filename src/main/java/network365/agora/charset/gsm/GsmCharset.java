package network365.agora.charset.gsm;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

/**
 * The GSM 03.38 default alphabet as a Java charset. Each character is one 7-bit septet held in a
 * byte of its own (the unpacked form SMPP uses); the characters of the extension table take two,
 * the escape 0x1B followed by their code. Characters outside both tables encode as '?'.
 *
 * toBytes and toString convert between text and septets, optionally packed eight septets into
 * seven octets.
 */
public class GsmCharset extends Charset {

    /** The escape to the extension table. */
    private static final int ESCAPE = 0x1B;

    /** The default alphabet, indexed by septet; the escape has no character of its own. */
    private static final String DEFAULT_TABLE =
        "@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5"
        + "\u0394_\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u03a3\u0398\u039e"
        + "\u001b\u00c6\u00e6\u00df\u00c9"
        + " !\"#\u00a4%&'()*+,-./"
        + "0123456789:;<=>?"
        + "\u00a1ABCDEFGHIJKLMNO"
        + "PQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7"
        + "\u00bfabcdefghijklmno"
        + "pqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0";

    /** The extension table: septet codes and their characters, pairwise. */
    private static final String EXTENSION_CODES = "\n\u0014()/<=>@e";
    private static final String EXTENSION_CHARS = "\u000c^{}\\[~]|\u20ac";

    public GsmCharset() {
        super("X-GSM-03.38", null);
    }

    public boolean contains(Charset cs) {
        return cs instanceof GsmCharset;
    }

    public CharsetDecoder newDecoder() {
        return new Decoder(this);
    }

    public CharsetEncoder newEncoder() {
        return new Encoder(this);
    }

    /**
     * @return the text as unpacked septets, one per byte.
     */
    public byte[] toBytes(String text) {
        return text.getBytes(this);
    }

    /**
     * @return the text as septets, packed eight into seven octets if packed is set.
     */
    public byte[] toBytes(String text, boolean packed) {
        byte[] septets = toBytes(text);
        return packed ? pack(septets) : septets;
    }

    /**
     * @param bytes septets, packed or one per byte.
     * @throws UnsupportedEncodingException if the bytes are no GSM text.
     */
    public String toString(byte[] bytes, boolean packed) throws UnsupportedEncodingException {
        byte[] septets = packed ? unpack(bytes) : bytes;
        try {
            return newDecoder().decode(ByteBuffer.wrap(septets)).toString();
        } catch (CharacterCodingException e) {
            throw new UnsupportedEncodingException("Not GSM 03.38 text: " + e);
        }
    }

    private static byte[] pack(byte[] septets) {
        byte[] octets = new byte[(septets.length * 7 + 7) / 8];
        for (int i = 0; i < septets.length; i++) {
            int bit = i * 7;
            int value = (septets[i] & 0x7F) << (bit % 8);
            octets[bit / 8] |= (byte) value;
            if (bit % 8 > 1) {
                octets[bit / 8 + 1] |= (byte) (value >> 8);
            }
        }
        return octets;
    }

    /**
     * Unpacks septets. When the octets hold room for one septet more than was packed, the last
     * septet is the zero fill and is dropped.
     */
    private static byte[] unpack(byte[] octets) {
        int count = octets.length * 8 / 7;
        if (count > 0 && octets.length % 7 == 0 && (octets[octets.length - 1] & 0xFE) == 0) {
            count--;
        }
        byte[] septets = new byte[count];
        for (int i = 0; i < count; i++) {
            int bit = i * 7;
            int value = (octets[bit / 8] & 0xFF) >> (bit % 8);
            if (bit % 8 > 1) {
                value |= (octets[bit / 8 + 1] & 0xFF) << (8 - bit % 8);
            }
            septets[i] = (byte) (value & 0x7F);
        }
        return septets;
    }

    /** Septets, one per byte, to characters. */
    private static class Decoder extends CharsetDecoder {

        Decoder(Charset cs) {
            super(cs, 1.0f, 1.0f);
        }

        protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
            while (in.hasRemaining()) {
                int code = in.get(in.position()) & 0xFF;
                int length = 1;
                char c;
                if (code > 0x7F) {
                    return CoderResult.malformedForLength(1);
                } else if (code == ESCAPE) {
                    if (in.remaining() < 2) {
                        return CoderResult.UNDERFLOW;
                    }
                    length = 2;
                    int extended = in.get(in.position() + 1) & 0xFF;
                    int index = EXTENSION_CODES.indexOf(extended);
                    if (index >= 0) {
                        c = EXTENSION_CHARS.charAt(index);
                    } else if (extended <= 0x7F && extended != ESCAPE) {
                        // An unknown extension shows as the default character (03.38).
                        c = DEFAULT_TABLE.charAt(extended);
                    } else {
                        return CoderResult.malformedForLength(2);
                    }
                } else {
                    c = DEFAULT_TABLE.charAt(code);
                }
                if (!out.hasRemaining()) {
                    return CoderResult.OVERFLOW;
                }
                out.put(c);
                in.position(in.position() + length);
            }
            return CoderResult.UNDERFLOW;
        }
    }

    /** Characters to septets, one per byte. */
    private static class Encoder extends CharsetEncoder {

        Encoder(Charset cs) {
            super(cs, 1.0f, 2.0f, new byte[] {(byte) '?'});
        }

        protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
            while (in.hasRemaining()) {
                char c = in.get(in.position());
                int code = (c == ESCAPE) ? -1 : DEFAULT_TABLE.indexOf(c);
                if (code >= 0) {
                    if (!out.hasRemaining()) {
                        return CoderResult.OVERFLOW;
                    }
                    out.put((byte) code);
                } else {
                    int index = EXTENSION_CHARS.indexOf(c);
                    if (index < 0) {
                        return CoderResult.unmappableForLength(1);
                    }
                    if (out.remaining() < 2) {
                        return CoderResult.OVERFLOW;
                    }
                    out.put((byte) ESCAPE);
                    out.put((byte) EXTENSION_CODES.charAt(index));
                }
                in.position(in.position() + 1);
            }
            return CoderResult.UNDERFLOW;
        }
    }
}
