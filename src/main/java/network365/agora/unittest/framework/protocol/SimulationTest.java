/*
 * Tests the Simulation class through one loopback pipe: setUp connects pipeOut to pipeIn, and each
 * Simulation is attached to that same pair, so bytes it sends can be read back from pipeIn and
 * bytes the test writes into pipeOut are what it reads. The private assertSend, assertExpect and
 * assertNotExpect helpers play the far peer on that pipe. Simulation reports bad input or
 * mismatches by throwing AssertionFailedError, so negative cases catch that error and call fail
 * outside the try block. Every read consumes pipe bytes, so the order of sends and expects within
 * a test matters.
 */
package network365.agora.unittest.framework.protocol;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/** Test cases for the "Simulation" utility class, framework used for unit-testing client/server implementations.
 *
 *  @see Simulation
 */
public class SimulationTest extends TestCase
{
    // Main entry point
    public static void main(String[] args) { TestRunner.run(suite()); }

    // Suite accessor
    public static Test suite() { return new TestSuite(SimulationTest.class); }

    /** Construct the test case
     * 
     *  @param name Name of the test case (ala JUnit).
     */
    public SimulationTest(String name) { super(name); }

    // Sets up for a test
    public void setUp() {
        // Passing pipeIn to the PipedOutputStream constructor connects the two ends; without that
        // connection any write to pipeOut throws IOException.
        try {
            pipeIn = new PipedInputStream();
            pipeOut = new PipedOutputStream(pipeIn);
        } catch(IOException e) {
            fail(new StringBuffer(128).append("Unexpected error creating piped streams in setUp()").append(e.toString()).toString());
        }
    }

    // Tears down from a test
    public void tearDown() {
        // Close connected piped streams
        try { if (pipeIn != null) pipeIn.close(); } catch(IOException ignored) { }
        // Nulling after close keeps the null checks above meaningful if tearDown runs after a
        // setUp that failed before both streams existed.
        pipeIn = null;
        try { if (pipeOut != null) pipeOut.close(); } catch(IOException ignored) { }
        pipeOut = null;
    }

    // Tests constructors
    public void testConstructors() {
        // One variable is reused so that each constructor overload is checked in turn on a fresh
        // instance.
        Simulation s = null;

        // Simple constructor (defaults name to class name)
        s = new Simulation();
        // With no name given, the name falls back to the runtime class name, here Simulation's
        // own.
        assertEquals("Invalid sim0 name",s.getName(),s.getClass().getName());
        // No charset argument leaves the charset null rather than picking a default.
        assertNull("Invalid sim0 charset",s.getCharSet());

        // Named constructor
        s = new Simulation("name1");
        assertEquals("Invalid sim1 name",s.getName(),"name1");
        assertNull("Invalid sim1 charset",s.getCharSet());

        // Charset constructor
        s = new Simulation("name2","US-ASCII");
        assertEquals("Invalid sim2 name",s.getName(),"name2");
        assertEquals("Invalid sim2 charset",s.getCharSet(),"US-ASCII");
    }

    // Tests the hex utilities
    public void testHexUtils() {
        Simulation s = new Simulation("testHexUtils");

        // CHARS1 holds 18 lower-case byte pairs separated by single spaces with no trailing space,
        // the exact form bytesToHex must produce for BYTES1.
        char[] CHARS1 = "00 ff 0f 1e 2d 3c 4b 5a 69 78 87 96 a5 b4 c3 d2 e1 f0".toCharArray();
        char[] CHARS2 = "0f 1e".toCharArray();
        byte[] BYTES1 = { (byte)0x00, (byte)0xff, (byte)0x0f, (byte)0x1e, (byte)0x2d, (byte)0x3c, (byte)0x4b, (byte)0x5a, (byte)0x69, (byte)0x78, (byte)0x87, (byte)0x96, (byte)0xa5, (byte)0xb4, (byte)0xc3, (byte)0xd2, (byte)0xe1, (byte)0xf0 };
        byte[] BYTES2 = { (byte)0x0f, (byte)0x1e };

        // Hex -> bytes
        assertTrue("hexToBytes(CHARS1, 0, CHARS1.length)",Arrays.equals(BYTES1,s.hexToBytes(CHARS1,0,CHARS1.length)));
        // Offset 6 with length 5 selects the characters "0f 1e" (index 6 to 10), so a partial
        // range decodes only the pairs inside it.
        assertTrue("hexToBytes(CHARS1, 6, 5)",Arrays.equals(BYTES2,s.hexToBytes(CHARS1,6,5)));
        assertTrue("hexToBytes(CHARS1)",Arrays.equals(BYTES1,s.hexToBytes(CHARS1)));
        assertTrue("hexToBytes(String(CHARS1))",Arrays.equals(BYTES1,s.hexToBytes(new String(CHARS1))));

        // Bytes -> hex
        assertTrue("bytesToHex(BYTES1, 0, BYTES1.length)",Arrays.equals(CHARS1,s.bytesToHex(BYTES1,0,BYTES1.length)));
        // Bytes 2 and 3 of BYTES1 are 0x0f and 0x1e, giving "0f 1e"; the separator appears only
        // between pairs.
        assertTrue("bytesToHex(BYTES1, 2, 2)",Arrays.equals(CHARS2,s.bytesToHex(BYTES1,2,2)));
        assertTrue("bytesToHex(BYTES1)",Arrays.equals(CHARS1,s.bytesToHex(BYTES1)));

        // Flexible hex
        byte[] FLEX_BYTES = { (byte)0x01, (byte)0x23, (byte)0xcd, (byte)0xef };
        // Whitespace may lead, trail, repeat or be absent between pairs ("23cd"), and digits may
        // be any case; every string must decode to FLEX_BYTES.
        String[] FLEX_STRS = { "0123cdef", "0123CDEF" , " 0123CDEF", "0123CDEF ", "01 23 cD Ef", " 01  23cd   ef   ", };
        for(int i=0;i<FLEX_STRS.length;i++) {
            String str = FLEX_STRS[i];
            if (!Arrays.equals(FLEX_BYTES,s.hexToBytes(str))) fail(new StringBuffer(128).append("hexToBytes [").append(str).append("] failed but should have passed").toString());
        }

        // Empty hex
        assertTrue("hexToBytes(empty)",Arrays.equals(new byte[0],s.hexToBytes("")));
        // Empty and whitespace-only input yield a zero-length array instead of a failure.
        assertTrue("hexToBytes(spaces)",Arrays.equals(new byte[0],s.hexToBytes("  ")));

        // Bad hex
        String[] BAD_STRS = { "1", " 1", "1 ", "g", "1g", "g1", "1G", "G1", "1 2", "?" };
        for(int i=0;i<BAD_STRS.length;i++) {
            String str = BAD_STRS[i];
            try {
                s.hexToBytes(str);
            } catch(AssertionFailedError ignored) { continue; }
            fail(new StringBuffer(128).append("hexToBytes [").append(str).append("] passed but should have failed").toString());
        }
    }

    // Tests char-set validation
    public void testCharsetValidation() {
        Simulation s = null;

        // Charsets with a predictable string->bytes conversion
        String[] charsets = { "US-ASCII", "ISO-8859-1", "UTF-8", "UTF-16BE", "UTF-16LE", "UTF-16", null };

        // Test creating with these character sets
        for(int i=0;i<charsets.length;i++) {
            String charset = charsets[i];
            try {
                s = new Simulation("construct OK charset",charset);
                assertSame("Simulation returned different charset",charset,s.getCharSet());
            } catch(AssertionFailedError e) {
                // The catch turns a rejection of a valid charset into a failure message that names
                // the charset.
                fail(new StringBuffer().append("Failed to create with valid charset [").append(charset).append("]").append(e.toString()).toString());
            }
        }            

        // Test setting these character sets
        s = new Simulation("set OK charset");
        for(int i=0;i<charsets.length;i++) {
            String charset = charsets[i];
            try {
                s.setCharSet(charset);
                assertSame("Simulation set returned different charset",charset,s.getCharSet());
            } catch(AssertionFailedError e) {
                fail(new StringBuffer().append("Failed to set valid charset [").append(charset).append("]").append(e.toString()).toString());
            }
        }

        // Test creating with a bad charset
        boolean accepted = false;
        try {
            s = new Simulation("Construct BAD charset","bogus-charset");
            accepted = true;
        } catch(AssertionFailedError ignored) { }
        if (accepted) fail("Simulation set accepted a bogus character set");

        // Test setting a bad charset
        accepted = false;
        try {
            s = new Simulation("Set bad charset");
            s.setCharSet("bogus-charset");
            accepted = true;
        } catch(AssertionFailedError ignored) { }
        if (accepted) fail("Simulation set accepted a bogus character set");
    }

    // Tests char<->byte conversions
    public void testCharUtils() {
        Simulation s = new Simulation("testCharUtils","US-ASCII");
        // Attaching the pipe is required here because this test later switches charsets on a live
        // simulation.
        s.attach(pipeIn,pipeOut);

        // Every character is below 0x80, so US-ASCII maps each one to a byte of the same value,
        // listed in ASCII_BYTES.
        String ASCII_STR = "0123\u0061\u0062\u0063\u0041\u0042\u0043\u007b\u007c\u007d\u007e";
        char[] ASCII_CHARS = ASCII_STR.toCharArray();
        byte[] ASCII_BYTES = { (byte)0x30, (byte)0x31, (byte)0x32, (byte)0x33, (byte)0x61, (byte)0x62, (byte)0x63, (byte)0x41, (byte)0x42, (byte)0x43, (byte)0x7b, (byte)0x7c, (byte)0x7d, (byte)0x7e };

        // US-ASCII conversion tests
        assertTrue("charsToBytes(ASCII_STR) failed",Arrays.equals(ASCII_BYTES,s.charsToBytes(ASCII_STR)));
        assertTrue("charsToBytes(ASCII_CHARS) failed",Arrays.equals(ASCII_BYTES,s.charsToBytes(ASCII_CHARS,0,ASCII_CHARS.length)));
        assertTrue("bytesToChars(ASCII_BYTESS) failed",Arrays.equals(ASCII_CHARS,s.bytesToChars(ASCII_BYTES,0,ASCII_BYTES.length)));

        // US-ASCII char reduction tests
        String NON_ASCII_STR = "\u00a0";
        byte[] NON_ASCII_BYTES = { (byte)'?' };
        // A character US-ASCII cannot encode is replaced by a single '?' byte instead of causing a
        // failure.
        assertTrue("charsToBytes(non-ascii) reduction failed",Arrays.equals(NON_ASCII_BYTES,s.charsToBytes(NON_ASCII_STR)));

        // Tests a few other unicode char-sets
        String A0_STR = "\u00a0";
        char[] A0_CHARS = { (char)0x00a0 };
        // U+00A0 encodes as 00 a0 in UTF-16BE, a0 00 in UTF-16LE and c2 a0 in UTF-8; each charset
        // is set in turn and checked in both directions.
        byte[] A0_UTF16BE = { (byte)0x00, (byte)0xa0 };
        byte[] A0_UTF16LE = { (byte)0xa0, (byte)0x00 };
        byte[] A0_UTF8 = { (byte)0xc2, (byte)0xa0 };

        s.setCharSet("UTF-16BE");
        assertTrue("charsToBytes(UTF-16BE) conversion failed",Arrays.equals(A0_UTF16BE,s.charsToBytes(A0_STR)));
        assertTrue("bytesToChars(UTF-16BE) conversion failed",Arrays.equals(A0_CHARS,s.bytesToChars(A0_UTF16BE)));

        s.setCharSet("UTF-16LE");
        assertTrue("charsToBytes(UTF-16LE) conversion failed",Arrays.equals(A0_UTF16LE,s.charsToBytes(A0_STR)));
        assertTrue("bytesToChars(UTF-16LE) conversion failed",Arrays.equals(A0_CHARS,s.bytesToChars(A0_UTF16LE)));

        s.setCharSet("UTF-8");
        assertTrue("charsToBytes(UTF-8) conversion failed",Arrays.equals(A0_UTF8,s.charsToBytes(A0_STR)));
        assertTrue("bytesToChars(UTF-8) conversion failed",Arrays.equals(A0_CHARS,s.bytesToChars(A0_UTF8)));
    }

    // Tests getting/setting the simulation name
    public void testName() {
        Simulation s = new Simulation("testName","US-ASCII");
        assertEquals("Incorrect constructor name","testName",s.getName());

        s.setName("newName");
        assertEquals("Incorrect updated name","newName",s.getName());

        // Setting a null name restores the default class-name name rather than storing null.
        s.setName(null);
        assertEquals("Incorrect default name",s.getClass().getName(),s.getName());
    }

    // Tests sending zero-length buffers
    public void testSendZeroLength() {
        // Each one-line check below calls send with an empty or negative-length buffer and expects
        // it to be rejected before anything reaches the pipe.
        Simulation s = new Simulation("testSendZeroLength","US-ASCII");
        s.attach(pipeIn,pipeOut);

        // Invalid (zero-length)
        boolean ok = false; try { s.send(new byte[0]); ok = true; } catch(AssertionFailedError ignored) { } if (ok) fail("send(new byte[0]) should not have succeeded");
        // Invalid (bad length)
        ok = false; try { s.send(new byte[32],0,-1); ok = true; } catch(AssertionFailedError ignored) { } if (ok) fail("send(new byte[32], 0, -1) should not have succeeded");

        // Invalid (zero-length)
        ok = false; try { s.send(new char[0]); ok = true; } catch(AssertionFailedError ignored) { } if (ok) fail("send(new char[0]) should not have succeeded");
        // Invalid (bad length)
        ok = false; try { s.send(new char[32],0,-1); ok = true; } catch(AssertionFailedError ignored) { } if (ok) fail("send(new char[32], 0, -1) should not have succeeded");

        // String
        // Invalid (zero-length)
        ok = false; try { s.send(""); ok = true; } catch(AssertionFailedError ignored) { } if (ok) fail("send(\"\") should not have succeeded");

        // Hex
        // Invalid (zero-length)
        ok = false; try { s.sendHex(""); ok = true; } catch(AssertionFailedError ignored) { } if (ok) fail("sendHex(\"\") should not have succeeded");
    }

    // Tests expecting zero-length buffers
    public void testExpectZeroLength() {
        // As with send, expect must reject empty or negative-length buffers; a wrongly accepted
        // check would block reading the empty pipe.
        Simulation s = new Simulation("testExpectZeroLength","US-ASCII");
        s.attach(pipeIn,pipeOut);

        // Invalid (zero-length)
        boolean ok = false; try { s.expect(new byte[0]); ok = true; } catch(AssertionFailedError ignored) { } if (ok) fail("expect(new byte[0]) should not have succeeded");
        // Invalid (bad length)
        ok = false; try { s.expect(new byte[32],0,-1); ok = true; } catch(AssertionFailedError ignored) { } if (ok) fail("expect(new byte[32], 0, -1) should not have succeeded");

        // Invalid (zero-length)
        ok = false; try { s.expect(new char[0]); ok = true; } catch(AssertionFailedError ignored) { } if (ok) fail("expect(new char[0]) should not have succeeded");
        // Invalid (bad length)
        ok = false; try { s.expect(new char[32],0,-1); ok = true; } catch(AssertionFailedError ignored) { } if (ok) fail("expect(new char[32], 0, -1) should not have succeeded");

        // String
        // Invalid (zero-length)
        ok = false; try { s.expect(""); ok = true; } catch(AssertionFailedError ignored) { } if (ok) fail("expect(\"\") should not have succeeded");

        // Hex
        // Invalid (zero-length)
        ok = false; try { s.expectHex(""); ok = true; } catch(AssertionFailedError ignored) { } if (ok) fail("expectHex(\"\") should not have succeeded");
    }

    // Tests sending/expecting binary data
    public void testBinary() {
        Simulation s = new Simulation("testBinary","US-ASCII");
        s.attach(pipeIn,pipeOut);

        // BUF2 is BUF1 bytes 1 to 2 and BUF3 is bytes 2 to 3, so range sends and partial reads can
        // be compared against them.
        byte[] BUF1 = { (byte)0x00, (byte)0x01, (byte)0x02, (byte)0x03 };
        byte[] BUF2 = { (byte)0x01, (byte)0x02 };
        byte[] BUF3 = { (byte)0x02, (byte)0x03 };

        // Test send/assertExpect
        s.send(BUF1); assertExpect("Failed to expect(BUF1)",BUF1);
        // send(BUF1,1,2) writes only 01 02, which is exactly BUF2.
        s.send(BUF1,1,2); assertExpect("Failed to expect(BUF2)",BUF2);
        // Four bytes are sent; assertNotExpect reads 00 01 and passes since it differs from 01 02,
        // leaving 02 03 for the following assertExpect of BUF3.
        s.send(BUF1); assertNotExpect("Shouldn't expect(BUF2)",BUF2); assertExpect("Failed to expect(BUF3)",BUF3);

        // Test assertSend/expect
        assertSend("Failed to send(BUF1)",BUF1); s.expect(BUF1);
        // The test writes 01 02 and expect(BUF1,1,2) compares them with BUF1 bytes 1 to 2.
        assertSend("Failed to send(BUF2)",BUF2); s.expect(BUF1,1,2);
        // After 00 01 02 03 is written, expect(BUF3) compares 00 01 with 02 03 and must throw.
        assertSend("Failed to send(BUF1)",BUF1); boolean ok = false; try { s.expect(BUF3); ok = true; } catch(AssertionFailedError ignored) { } if (ok) fail("Unexpected success from expect(BUF3)");

        // Succeeding here shows the failed expect consumed exactly two bytes, leaving 02 03 in the
        // pipe.
        s.expect(BUF3);
    }

    // Tests sending/expecting hex data
    public void testHex() {
        Simulation s = new Simulation("testHex","US-ASCII");
        s.attach(pipeIn,pipeOut);

        String HEX1 = "00 01 02 03";
        byte[] BUF1 = { (byte)0x00, (byte)0x01, (byte)0x02, (byte)0x03 };
        byte[] BUF2 = { (byte)0x01, (byte)0x02 };
        String HEX3 = "02 03";
        byte[] BUF3 = { (byte)0x02, (byte)0x03 };

        // Test sendHex/assertExpect
        s.sendHex(HEX1); assertExpect("Failed to expect(BUF1)",BUF1);
        // sendHex of HEX1 puts 00 01 02 03 on the pipe; the not-expect read takes 00 01, so the
        // remaining two bytes must equal BUF3.
        s.sendHex(HEX1); assertNotExpect("Shouldn't expect(BUF2)",BUF2); assertExpect("Failed to expect(BUF3)",BUF3);

        // Test assertSend/expectHex
        assertSend("Failed to send(BUF1)",BUF1); s.expectHex(HEX1);
        // expectHex of HEX3 sees 00 01 first and must fail.
        assertSend("Failed to send(BUF1)",BUF1); boolean ok = false; try { s.expectHex(HEX3); ok = true; } catch(AssertionFailedError ignored) { } if (ok) fail("Unexpected success from expect(BUF3)");

        // The remaining 02 03 matches HEX3, showing the failed expectHex consumed only its own two
        // bytes.
        s.expectHex(HEX3);
    }

    // Tests sending/expecting char data
    public void testChars() {
        Simulation s = new Simulation("testChars","US-ASCII");
        s.attach(pipeIn,pipeOut);

        String STR1 = "0123";
        char[] CHAR1 = { '0', '1', '2', '3' };
        // Under US-ASCII each digit character is one byte, so the char and String forms must
        // produce these byte buffers.
        byte[] BUF1 = { (byte)'0', (byte)'1', (byte)'2', (byte)'3' };
        byte[] BUF2 = { (byte)'1', (byte)'2' };
        String STR3 = "23";
        char[] CHAR3 = { '2', '3' };
        byte[] BUF3 = { (byte)'2', (byte)'3' };

        // Test send/assertExpect
        // Raw char buffer
        s.send(CHAR1); assertExpect("Failed to expect(BUF1)",BUF1);
        // The range 1 to 2 of CHAR1 is "12", sent as the bytes of BUF2.
        s.send(CHAR1,1,2); assertExpect("Failed to expect(BUF2)",BUF2);
        // String buffer
        s.send(STR1); assertExpect("Failed to expect(BUF2) again",BUF1);
        // Raw char buffer
        s.send(CHAR1); assertNotExpect("Shouldn't expect(BUF2)",BUF2); assertExpect("Failed to expect(BUF3)",BUF3);

        // Test assertSend/expect
        // Raw char buffer
        assertSend("Failed to send(BUF1)",BUF1); s.expect(CHAR1);
        // The test writes "12" and expect(CHAR1,1,2) encodes only that char range for comparison.
        assertSend("Failed to send(BUF2)",BUF2); s.expect(CHAR1,1,2);
        // String buffer
        assertSend("Failed to send(BUF1) again",BUF1); s.expect(STR1);
        // Raw char buffer
        assertSend("Failed to send(BUF1) negative",BUF1); boolean ok = false; try { s.expect(CHAR3); ok = true; } catch(AssertionFailedError ignored) { } if (ok) fail("Unexpected success from expect(BUF3)");

        // The failed expect(CHAR3) consumed "01", so "23" remains and now matches.
        s.expect(CHAR3);
    }

    // Tests read from sim
    public void testRead() {
        Simulation s = new Simulation("testRead","US-ASCII");
        s.attach(pipeIn,pipeOut);

        byte[] BUF1 = { (byte)0x00, (byte)0x01, (byte)0x02, (byte)0x03 };

        assertSend("Failed to send(BUF1)",BUF1);

        // The buffer is sized to the four bytes already written, so a single read can return them
        // all.
        byte[] buf = new byte[BUF1.length];
        // read returns the byte count actually read, which must equal what was written.
        int cb = s.read(buf);
        assertEquals("Failed to read() correct byte count",BUF1.length,cb);
        assertTrue("Failed to read() bytes that were written",Arrays.equals(buf,BUF1));
    }

    // Tests skip data
    public void testSkip() {
        Simulation s = new Simulation("testSkip","US-ASCII");
        s.attach(pipeIn,pipeOut);

        byte[] BUF1 = { (byte)0x00, (byte)0x01, (byte)0x02, (byte)0x03 };
        byte[] BUF2 = { (byte)0x02, (byte)0x03 };

        assertSend("Failed to send(BUF1) for skip()",BUF1);

        // skip returns how many bytes it discarded; dropping 00 01 leaves 02 03 for the read
        // below.
        assertEquals("Failed to skip(2)",2L,s.skip(2L));

        byte[] buf = new byte[BUF2.length];
        int cb = s.read(buf);
        assertEquals("Failed to read() correct byte count",BUF2.length,cb);
        assertTrue("Failed to read() bytes that were written",Arrays.equals(buf,BUF2));
    }

    // Assertion for raw send data against the piped-out output stream
    private void assertSend(String message,byte[] buf) { assertSend(message,buf,0,buf.length); }
    /**
     * Writes straight into pipeOut as the far peer would, so the Simulation sees the bytes on its
     * input side; an IOException becomes a test failure.
     */
    private void assertSend(String message,byte[] buf,int offs,int length) {
        try {
            pipeOut.write(buf,offs,length);
        } catch(IOException e) {
            fail(new StringBuffer(128).append(message).append(" - error sending data to pipe.  Exception: ").append(e.toString()).toString());
        }
    }

    // Assertion for raw expect data against the piped-in stream
    private void assertExpect(String message,byte[] expected) { assertExpect(message,expected,0,expected.length); }
    /**
     * Reads as the far peer from pipeIn with one read call, so the data must already be in the
     * pipe.
     */
    private void assertExpect(String message,byte[] expected,int offs,int length) {
        byte[] buf = new byte[length];

        int cb=-1;
        try { cb = pipeIn.read(buf); } catch(IOException e) { fail(new StringBuffer(128).append(message).append(" - error reading data from pipe.  Exception: ").append(e.toString()).toString()); }

        // A single read can return fewer bytes than asked if fewer are waiting, which shows up
        // here as a length mismatch.
        assertEquals(new StringBuffer().append(message).append("- length mismatch").toString(),cb,length);
        for(int i=0;i<length;i++) {
            // Compares expected from offset offs with buf from index 0, and reports the first
            // differing index.
            if (expected[offs + i] != buf[i]) fail(new StringBuffer(128).append(message).append(" - content mismatch at offset [").append(i).append("]").toString());
        }
    }

    // Assertion for not-expecting raw data against the piped-in stream
    private void assertNotExpect(String message,byte[] expected) { assertNotExpect(message,expected,0,expected.length); }
    /**
     * Reads from pipeIn and passes if what it reads differs from the expected bytes; those bytes
     * are consumed either way.
     */
    private void assertNotExpect(String message,byte[] expected,int offs,int length) {
        // The buffer is sized by expected.length, not by length, so one read may take up to that
        // many bytes.
        byte[] buf = new byte[expected.length];

        int cb=-1;
        try { cb = pipeIn.read(buf); } catch(IOException e) { fail(new StringBuffer(128).append(message).append(" - error reading data from pipe.  Exception: ").append(e.toString()).toString()); }

        // A short read counts as "not the expected data" and passes silently.
        if (cb != expected.length) return; 
        for(int i=0;i<length;i++) {
            if (expected[offs + i] != buf[i]) return;
        }
        // Reached only when the count and every compared byte match.
        fail(new StringBuffer(128).append(message).append(" - Content matches but wasn't expected to").toString());
    }

    // ------------------------------------------------------------------
    // Members
    private PipedInputStream pipeIn;
    /**
     * Connected to pipeIn in setUp; together they form the loopback shared by the Simulation and
     * the helpers.
     */
    private PipedOutputStream pipeOut;
    // ------------------------------------------------------------------
}
