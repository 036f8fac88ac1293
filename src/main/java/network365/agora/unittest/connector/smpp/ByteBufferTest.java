/*
 * Unit tests for SmppByteBuffer: each test appends values of one kind to a fresh buffer and reads
 * them back with the matching extract method, expecting them in append order. Each test then
 * drains the buffer and checks that one more extract throws SmppNotEnoughDataException. For the
 * unsigned and reference kinds, it also checks that an out-of-range or null value is refused. The
 * outer catch prints any unexpected exception and turns it into a failure. fail() throws a JUnit
 * assertion error, which is an Error rather than an Exception, so it passes through every catch
 * (Exception) unchanged.
 */
package network365.agora.unittest.connector.smpp;

import java.util.Arrays;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.protocolobjects.SmppByteBuffer;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppNotEnoughDataException;

/**
 * This is used to test the byte buffer.
 * @see network365.agora.connector.smsc.smpp.protocolobjects.SmppByteBuffer
 */
public class ByteBufferTest extends TestCase {

    /**
     * Constructs a test case with the given name.
     * 
     * @param name
     */
    public ByteBufferTest(String name) {
        super(name);
    }
        
    /**
     * Tests appending 4-byte signed integers to the byte buffer.
     */
    public void testAppendInt() {
        int test1 = 0;
        int test2 = 1;
        // The extreme values exercise the sign bit: MIN_VALUE has only the top bit set and
        // MAX_VALUE every other bit. A byte-order or sign-extension slip would change either one
        // on the round trip.
        int test3 = Integer.MIN_VALUE;
        int test4 = Integer.MAX_VALUE;
        // Each test builds its own buffer, so no data carries over between test methods.
        SmppByteBuffer bb = new SmppByteBuffer();
        try {
            bb.appendInt(test1);
            bb.appendInt(test2);
            bb.appendInt(test3);
            bb.appendInt(test4);
            // Extraction is first in, first out, so the values come back in append order, each
            // extract consuming what one append wrote.
            if (bb.extractInt() != test1) {
                System.out.println("Can not extract Test1: " + test1);
                fail();
            }
            if (bb.extractInt() != test2) {
                System.out.println("Can not extract Test2: " + test2);
                fail();
            }
            if (bb.extractInt() != test3) {
                System.out.println("Can not extract Test3: " + test3);
                fail();
            }
            if (bb.extractInt() != test4) {
                System.out.println("Can not extract Test4: " + test4);
                fail();
            }
            // Four ints were written and four read, so the buffer is now empty and a fifth extract
            // must throw instead of returning a value.
            try {
                bb.extractInt();
                fail();
            } catch (SmppNotEnoughDataException smppnede) {
                // success the exception was thrown
            }
        } catch (Exception e) {
            System.out.println("Problems appending/extracting ints.");
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Tests appending of unsigned ints to the byte buffer.
     */
    public void testAppendUnsignedInt() {
        long test1 = 0;
        long test2 = 1;
        long test3 = 500;
        // The L makes the arithmetic long: 2147483647 * 2 + 1 = 4294967295, the largest unsigned
        // 32-bit value. In int arithmetic the same expression would overflow to -1.
        long test4 = Integer.MAX_VALUE * 2L + 1;
        // -1 lies below the unsigned range, so appending it is expected to throw
        // IllegalArgumentException.
        long test5 = -1;
        SmppByteBuffer bb = new SmppByteBuffer();
        try {
            bb.appendUnsignedInt(test1);
            bb.appendUnsignedInt(test2);
            bb.appendUnsignedInt(test3);
            bb.appendUnsignedInt(test4);
            try {
                bb.appendUnsignedInt(test5);
                fail();
            } catch (IllegalArgumentException iae) {
                // success the exception should be thrown
            }
            // Four extracts follow the refused append, and a fifth then hits the end. That only
            // works if the refused -1 left no bytes in the buffer.
            if (bb.extractUnsignedInt() != test1) {
                System.out.println("Can not extract Test1: " + test1);
                fail();
            }
            if (bb.extractUnsignedInt() != test2) {
                System.out.println("Can not extract Test2: " + test2);
                fail();
            }
            if (bb.extractUnsignedInt() != test3) {
                System.out.println("Can not extract Test3: " + test3);
                fail();
            }
            if (bb.extractUnsignedInt() != test4) {
                System.out.println("Can not extract Test4: " + test4);
                fail();
            }
            try {
                bb.extractUnsignedInt();
                fail();
            } catch (SmppNotEnoughDataException smppnede) {
                // success the exception was thrown
            }
        } catch (Exception e) {
            System.out.println("Problems appending/extracting ints.");
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Tests appending of shorts to the byte buffer.
     */
    public void testAppendShort() {
        short test1 = 0;
        short test2 = 1;
        short test3 = Short.MAX_VALUE;
        // Short.MIN_VALUE (-32768) and Short.MAX_VALUE (32767) bound the signed 16-bit range, and
        // both must survive the round trip with their sign.
        short test4 = Short.MIN_VALUE;
        SmppByteBuffer bb = new SmppByteBuffer();
        try {
            bb.appendShort(test1);
            bb.appendShort(test2);
            bb.appendShort(test3);
            bb.appendShort(test4);
            if (bb.extractShort() != test1) {
                System.out.println("Can not extract Test1: " + test1);
                fail();
            }
            if (bb.extractShort() != test2) {
                System.out.println("Can not extract Test2: " + test2);
                fail();
            }
            if (bb.extractShort() != test3) {
                System.out.println("Can not extract Test3: " + test3);
                fail();
            }
            if (bb.extractShort() != test4) {
                System.out.println("Can not extract Test4: " + test4);
                fail();
            }
            try {
                bb.extractShort();
                fail();
            } catch (SmppNotEnoughDataException smppnede) {
                // success we should throw the exception
            }
        } catch (Exception e) {
            System.out.println("Problems appending/extracting shorts.");
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Tests appending of unsigned shorts to the byte buffer.
     */
    public void testAppendUnsignedShort() {
        int test1 = 0;
        int test2 = 1;
        int test3 = 500;
        // Int arithmetic is wide enough here: 32767 * 2 + 1 = 65535, the largest unsigned 16-bit
        // value, so no long is needed.
        int test4 = Short.MAX_VALUE * 2 + 1;
        int test5 = -1;
        SmppByteBuffer bb = new SmppByteBuffer();
        try {
            bb.appendUnsignedShort(test1);
            bb.appendUnsignedShort(test2);
            bb.appendUnsignedShort(test3);
            bb.appendUnsignedShort(test4);
            try {
                // -1 must be refused, and the extract sequence below relies on that append adding
                // nothing.
                bb.appendUnsignedShort(test5);
                fail();
            } catch (IllegalArgumentException iae) {
                // success the exception should be thrown
            }
            // Values up to 65535 must come back as positive ints, not as negative shorts
            // sign-extended to int.
            if (bb.extractUnsignedShort() != test1) {
                System.out.println("Can not extract Test1: " + test1);
                fail();
            }
            if (bb.extractUnsignedShort() != test2) {
                System.out.println("Can not extract Test2: " + test2);
                fail();
            }
            if (bb.extractUnsignedShort() != test3) {
                System.out.println("Can not extract Test3: " + test3);
                fail();
            }
            if (bb.extractUnsignedShort() != test4) {
                System.out.println("Can not extract Test4: " + test4);
                fail();
            }
            try {
                bb.extractUnsignedShort();
                fail();
            } catch (SmppNotEnoughDataException smppnede) {
                // success the exception was thrown
            }
        } catch (Exception e) {
            System.out.println("Problems appending/extracting shorts.");
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Tests appending of bytes to the byte buffer.
     */
    public void testAppendByte() {
        byte test1 = 0;
        byte test2 = 1;
        byte test3 = Byte.MAX_VALUE;
        // Byte.MIN_VALUE is -128. The != comparison promotes both sides to int, so a value
        // returned as 128 instead of -128 would fail.
        byte test4 = Byte.MIN_VALUE;
        SmppByteBuffer bb = new SmppByteBuffer();
        try {
            bb.appendByte(test1);
            bb.appendByte(test2);
            bb.appendByte(test3);
            bb.appendByte(test4);
            if (bb.extractByte() != test1) {
                System.out.println("Can not extract Test1: " + test1);
                fail();
            }
            if (bb.extractByte() != test2) {
                System.out.println("Can not extract Test2: " + test2);
                fail();
            }
            if (bb.extractByte() != test3) {
                System.out.println("Can not extract Test3: " + test3);
                fail();
            }
            if (bb.extractByte() != test4) {
                System.out.println("Can not extract Test4: " + test4);
                fail();
            }
            try {
                bb.extractByte();
                fail();
            } catch (SmppNotEnoughDataException smppnede) {
                // success we should throw the exception
            }
        } catch (Exception e) {
            System.out.println("Problems appending/extracting bytes.");
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Tests appending of unsigned bytes to the byte buffer.
     */
    public void testAppendUnsignedByte() {
        int test1 = 0;
        int test2 = 1;
        int test3 = Byte.MAX_VALUE;
        // As an int, Byte.MIN_VALUE is -128, below the unsigned byte range of 0 to 255, and 260
        // lies above that range, so both appends are expected to throw.
        int test4 = Byte.MIN_VALUE;
        int test5 = 260;
        SmppByteBuffer bb = new SmppByteBuffer();
        try {
            bb.appendUnsignedByte(test1);
            bb.appendUnsignedByte(test2);
            bb.appendUnsignedByte(test3);
            try {
                bb.appendUnsignedByte(test4);
                fail();
            } catch (IllegalArgumentException iae) {
                // success the exception should be thrown
            }
            try {
                bb.appendUnsignedByte(test5);
                fail();
            } catch (IllegalArgumentException iae) {
                // success the exception should be thrown
            }
            // Only three values were accepted, so the fourth extract below must throw. Any byte
            // left behind by a refused append would break that.
            if (bb.extractUnsignedByte() != test1) {
                System.out.println("Can not extract Test1: " + test1);
                fail();
            }
            if (bb.extractUnsignedByte() != test2) {
                System.out.println("Can not extract Test2: " + test2);
                fail();
            }
            if (bb.extractUnsignedByte() != test3) {
                System.out.println("Can not extract Test3: " + test3);
                fail();
            }
            try {
                bb.extractUnsignedByte();
                fail();
            } catch (SmppNotEnoughDataException smppnede) {
                // success the exception was thrown
            }
        } catch (Exception e) {
            System.out.println("Problems appending/extracting bytes.");
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Tests appending of null terminated strings to the byte buffer.
     */
    public void testAppendCString() {
        // The empty string checks that an entry with no characters is still written and read back
        // as its own entry, ahead of the second string.
        String test1 = "";
        String test2 = "Hello, World!";
        String test3 = null;
        SmppByteBuffer bb = new SmppByteBuffer();
        try {
            bb.appendCString(test1);
            bb.appendCString(test2);
            try {
                // Null must be refused. The catch accepts any Exception subtype, including a
                // NullPointerException, but not the Error thrown by fail().
                bb.appendCString(test3);
                fail();
            } catch (Exception e) {
                // success we should throw the exception
            }
            // extractCString takes no length because the terminator marks where a string ends. The
            // empty string must come back on its own, not merged into the next one.
            if (!bb.extractCString().equals(test1)) {
                System.out.println("Can not extract Test1: " + test1);
                fail();
            }
            if (!bb.extractCString().equals(test2)) {
                System.out.println("Can not extract Test2: " + test2);
                fail();
            }
            try {
                bb.extractCString();
                fail();
            } catch (SmppNotEnoughDataException smppnede) {
                // success we should throw the exception
            }
        } catch (Exception e) {
            System.out.println("Problems appending/extracting CString.");
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Tests appending of null terminated strings to the byte buffer.
     */
    public void testAppendCStringNonDefaultEncoding() {
        String test1 = "";
        String test2 = "Hello, World!";
        String test3 = null;
        SmppByteBuffer bb = new SmppByteBuffer();
        try {
            // The same charset name is passed when appending and when extracting. The test text is
            // plain ASCII, whose UTF-8 form uses one byte per character.
            bb.appendCString(test1, "utf-8");
            bb.appendCString(test2, "utf-8");
            try {
                bb.appendCString(test3, "utf-8");
                fail();
            } catch (Exception e) {
                // success we should throw the exception
            }
            if (!bb.extractCString("utf-8").equals(test1)) {
                System.out.println("Can not extract Test1: " + test1);
                fail();
            }
            if (!bb.extractCString("utf-8").equals(test2)) {
                System.out.println("Can not extract Test2: " + test2);
                fail();
            }
            try {
                bb.extractCString("utf-8");
                fail();
            } catch (SmppNotEnoughDataException smppnede) {
                // success we should throw the exception
            }
        } catch (Exception e) {
            System.out.println("Problems appending/extracting CString.");
            e.printStackTrace();
            fail();
        }
    }    

    /**
     * Tests appending of non-terminated strings to the byte buffer.
     */
    public void testAppendString() {
        String test1 = "";
        String test2 = "Hello, World!";
        String test3 = null;
        SmppByteBuffer bb = new SmppByteBuffer();
        try {
            bb.appendString(test1);
            bb.appendString(test2);
            try {
                bb.appendString(test3);
                fail();
            } catch (Exception e) {
                // success we should throw the exception
            }
            // Non-terminated strings carry no end marker, so the caller supplies each length: 0
            // for the empty string and 13 for the second string.
            if (!bb.extractString(test1.length()).equals(test1)) {
                System.out.println("Can not extract Test1: " + test1);
                fail();
            }
            if (!bb.extractString(test2.length()).equals(test2)) {
                System.out.println("Can not extract Test2: " + test2);
                fail();
            }
            try {
                // The buffer is empty at this point, so asking for 5 must throw rather than return
                // a shorter string.
                bb.extractString(5);
                fail();
            } catch (SmppNotEnoughDataException smppnede) {
                // success we should throw the exception
            }
        } catch (Exception e) {
            System.out.println("Problems appending/extracting CString.");
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Tests appending of non-terminated strings to the byte buffer.
     */
    public void testAppendStringNonDefaultEncoding() {
        String test1 = "";
        String test2 = "Hello, World!";
        String test3 = null;
        SmppByteBuffer bb = new SmppByteBuffer();
        try {
            bb.appendString(test1, "utf-8");
            bb.appendString(test2, "utf-8");
            try {
                bb.appendString(test3, "utf-8");
                fail();
            } catch (Exception e) {
                // success we should throw the exception
            }
            // test2.length() is 13 and the text is ASCII, so its UTF-8 form is also 13 bytes. The
            // char count and byte count agree whichever one extractString expects.
            if (!bb.extractString(test1.length(), "utf-8").equals(test1)) {
                System.out.println("Can not extract Test1: " + test1);
                fail();
            }
            if (!bb.extractString(test2.length(), "utf-8").equals(test2)) {
                System.out.println("Can not extract Test2: " + test2);
                fail();
            }
            try {
                bb.extractString(5, "utf-8");
                fail();
            } catch (SmppNotEnoughDataException smppnede) {
                // success we should throw the exception
            }
        } catch (Exception e) {
            System.out.println("Problems appending/extracting CString.");
            e.printStackTrace();
            fail();
        }
    }
    
    /**
     * Tests appending of byte arrays to the byte buffer.
     */
    public void testAppendBytes() {
        // The zero-length array checks that extractBytes(0) returns an empty array and does not
        // disturb the three bytes that follow.
        byte[] test1 = new byte[] {};
        byte[] test2 = new byte[] { 0, 1, 2 };
        byte[] test3 = null;
        SmppByteBuffer bb = new SmppByteBuffer();
        try {
            bb.appendBytes(test1);
            bb.appendBytes(test2);
            try {
                bb.appendBytes(test3);
                fail();
            } catch (Exception e) {
                // success we should throw the exception
            }
            // Arrays.equals compares the arrays element by element; == would only compare the two
            // references.
            if (!Arrays.equals(bb.extractBytes(test1.length),test1)) {
                System.out.println("Can not extract Test1: " + test1);
                fail();
            }
            if (!Arrays.equals(bb.extractBytes(test2.length),test2)) {
                System.out.println("Can not extract Test2: " + test2);
                fail();
            }
            try {
                // After 0 and then 3 bytes are taken, the buffer is empty, so a request for 5
                // bytes must throw.
                bb.extractBytes(5);
                fail();
            } catch (SmppNotEnoughDataException smppnede) {
                // success we should throw the exception
            }
        } catch (Exception e) {
            System.out.println("Problems appending/extracting CString.");
            e.printStackTrace();
            fail();
        }
    }

    /**
     * 
     * Tests appending of a smpp byte buffer
     */
    public void testAppendSmppByteBuffer() {
        // These buffers wrap fixed arrays, one empty and one holding three bytes. Their length()
        // later tells extractByteBuffer how many bytes to take back.
        SmppByteBuffer test1 = new SmppByteBuffer(new byte[] {});
        SmppByteBuffer test2 = new SmppByteBuffer(new byte[] { 0, 1, 2 });
        SmppByteBuffer test3 = null;
        SmppByteBuffer bb = new SmppByteBuffer();
        try {
            bb.appendByteBuffer(test1);
            bb.appendByteBuffer(test2);
            try {
                bb.appendByteBuffer(test3);
                fail();
            } catch (Exception e) {
                // success we should throw the exception
            }
            // The extracted buffer is checked with equals against the buffer that was appended, in
            // the same order they were added.
            if (!bb.extractByteBuffer(test1.length()).equals(test1)) {
                System.out.println("Can not extract Test1: " + test1);
                fail();
            }
            if (!bb.extractByteBuffer(test2.length()).equals(test2)) {
                System.out.println("Can not extract Test2: " + test2);
                fail();
            }
            try {
                bb.extractByteBuffer(5);
                fail();
            } catch (SmppNotEnoughDataException smppnede) {
                // success we should throw the exception
            }
        } catch (Exception e) {
            System.out.println("Problems appending/extracting CString.");
            e.printStackTrace();
            fail();
        }
    }
    
    /**
     * When started as a program, runs every test method of this class through the text-mode JUnit
     * runner.
     */
    public static void main(String[] args) {
        TestRunner.run(new TestSuite(ByteBufferTest.class));
    }
}
