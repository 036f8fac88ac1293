/*
 * Builds a plain-text test message whose body is a run of CJK characters of a requested length. It
 * exposes that body as a string and as byte arrays in three encodings, so tests can compare them
 * with what the system under test produces. The constructor fills ucs2MsgBody first, then takes
 * one originator and one recipient through the inherited helpers and sets the message properties.
 * All three encoding getters read that same body, and each fails the running JUnit test if the JVM
 * lacks the named charset.
 */
package network365.agora.unittest.framework.message;

import java.io.UnsupportedEncodingException;

import junit.framework.Assert;

import network365.agora.api.Address;
import network365.agora.api.Prop;

public class JISMessage extends TestMessage
{

    protected int textIndex;

    /**
     * Characters the body cycles through; the table's length of eight sets how often the pattern
     * repeats.
     */
    protected static char[] ucs2CharacterTable =
    {
        '\u4eba',
        '\u513f',
        '\u5165',
        '\u516b',
        '\u5182',
        '\u5196',
        '\u51ab',
        '\u51e0',
    };

    private String ucs2MsgBody;

    public JISMessage(AddressFactory addressFactory, int size)
    {
        super(addressFactory);

        // Must run before TEXT_CONTENT is set below, because ucs2MsgBody is still null until then.
        makeMsgBody(size);

        Address[] from = new Address[]{getValidOriginatorAddress()};
        Address[] to = new Address[]{getValidRecipientAddress()};
        // Routing identifier 1 goes on both the recipient address and the message itself.
        to[0].setInt(Prop.ROUTING_IDENTIFIER, 1);

        message.setPropertySetArray(Prop.FROM, from);
        message.setPropertySetArray(Prop.TO, to);
        message.setInt(Prop.ROUTING_IDENTIFIER, 1);
        message.setString(Prop.CONTENT_TYPE, "text/plain");
        message.setString(Prop.TEXT_CONTENT, ucs2MsgBody);
    }

    public String getUcs2MsgBody()
    {
        return ucs2MsgBody;
    }

    public byte[] getJISX0208EncodedBody()
    {
        try
        {
            // Uses the charset name "JIS0208"; if the runtime does not know that name, the catch
            // turns it into a test failure.
            return ucs2MsgBody.getBytes("JIS0208");
        }
        catch (UnsupportedEncodingException e)
        {
            Assert.fail(new StringBuffer(128)
                    .append("Failed to create test JIS X 0208 encoding. ")
                    .append(e.toString())
                    .toString());
            // Assert.fail throws AssertionFailedError, so this return only satisfies the compiler.
            return null;
        }
    }

    public byte[] getShiftJISEncodedBody()
    {
        try
        {
            return ucs2MsgBody.getBytes("SHIFT_JIS");
        }
        catch (UnsupportedEncodingException e)
        {
            Assert.fail(new StringBuffer(128)
                    .append("Failed to create test Shift JIS encoding. ")
                    .append(e.toString())
                    .toString());
            return null;
        }
    }

    public byte[] getUCS2EncodedBody()
    {
        try
        {
            // UTF-16BE writes no byte order mark, and every table character lies in the Basic
            // Multilingual Plane, so a body of size n encodes to exactly 2n bytes.
            return ucs2MsgBody.getBytes("UTF-16BE");
        }
        catch (UnsupportedEncodingException e)
        {
            Assert.fail(new StringBuffer(128)
                    .append("Failed to create test UCS-2 encoding. ")
                    .append(e.toString())
                    .toString());
            return null;
        }
    }

    /**
     * Appends exactly size characters by cycling the table. For size 10 the indices run 0 to 7 and
     * then 0, 1, so the last two characters repeat the first two. Size 0 gives an empty body, and
     * a negative size makes the StringBuffer constructor throw NegativeArraySizeException.
     */
    private void makeMsgBody(int size)
    {
        int charIdx;
        StringBuffer b = new StringBuffer(size);

        for (int i = 0; i < size; i++)
        {
            charIdx = i % ucs2CharacterTable.length;
            b.append(ucs2CharacterTable[charIdx]);
        }
        ucs2MsgBody = b.toString();
    }
}
