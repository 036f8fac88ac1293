/*
 * Base class for SMPP tests that adds a byte-array assertEquals to JUnit's TestCase.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.TestCase;

public class SmppV4TestBase extends TestCase
{

    public SmppV4TestBase(String name)
    {
        super(name);
    }

    /**
     * Fails on a length mismatch before comparing any bytes, then reports only the first index
     * where the bytes differ.
     */
    protected void assertEquals(String msg, byte[] expected, byte[] actual)
    {
        super.assertEquals(new StringBuffer(128).append(msg).append(
            " Lengths do not match. ").toString(), expected.length, actual.length);

        for (int i = 0; i < expected.length; i++)
        {
            if (expected[i] != actual[i])
            {
                fail(new StringBuffer(128).append("Byte values differ at index ").append(i).append(
                    ". Expected: ").append(expected[i]).append(" Actual:").append(actual[i]).append(".")
                    .toString());
            }
        }
    }

}
