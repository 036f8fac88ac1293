/*
 * Unit tests for SmppV4AbsoluteTime converting between a Date and its byte form in an
 * SmppByteBuffer. Encode tests build a Date from calendar fields in a chosen time zone, encode it,
 * and compare the 16 ASCII characters before the trailing zero byte with an expected string.
 * Decode tests feed fixed byte arrays and check the resulting Date field by field through
 * verifyDecodedTime. The empty cases check that an object with no value encodes to a single zero
 * byte and that a lone zero byte decodes to a null value, and a truncated buffer must raise
 * SMPPDecodingException. Each test relies on setUp having just made a fresh GMT calendar.
 */
package network365.agora.unittest.connector.smpp;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.SMPPDecodingException;
import network365.agora.connector.smsc.smpp.SMPPEncodingException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppByteBuffer;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4AbsoluteTime;

import org.apache.log4j.Category;

public class SmppV4AbsoluteTimeTest extends TestCase {

    /**
     * Recreated by setUp before every test; encode tests change its zone and fields, and
     * verifyDecodedTime reuses it to split a decoded Date into fields.
     */
    private GregorianCalendar calendar;

    public static void main(String[] args) {
	TestRunner.run(suite());
    }

    public static Test suite() {
	return new TestSuite(SmppV4AbsoluteTimeTest.class);
    }

    /**
     * Vanilla constructor.
     */
    public SmppV4AbsoluteTimeTest(String name) {
	super(name);
    }


    /**
     * Creates the calendar used by the tests, set to GMT.
     */
    public void setUp() {
	calendar = new GregorianCalendar();
	// Fields set and read later are taken as GMT unless a test changes the zone.
	calendar.setTimeZone(TimeZone.getTimeZone("GMT"));	// default time zone
    }

    /**
     * Test empty encoding.
     */
    public void testEmptyEncode() {
	log.info(this.getClass().getName()+".testEmptyEncode()");
	SmppV4AbsoluteTime absTime = new SmppV4AbsoluteTime();
	SmppByteBuffer buffer = new SmppByteBuffer();
	try {
	    // An object built with no date must still encode without exception; any
	    // SMPPEncodingException fails the test.
	    absTime.encode(buffer);
	}
	catch (SMPPEncodingException e) {
	    fail(new StringBuffer(128).
	      append("Unexpected exception encoding empty date/time. ").
	      append(e.toString()).
	      toString());
	}

	// Validate buffer bytes.
	byte[] bytes = buffer.getBytes();
	// The empty encoding must be exactly one byte, and that byte must be zero.
	assertEquals("Incorrect buffer length. ", 1, bytes.length);
	assertEquals("Invalid encoding in buffer. ", 0, bytes[0]);
    }

    /**
     * Test empty decoding.
     */
    public void testEmptyDecode() {
	log.info(this.getClass().getName()+".testEmptyDecode()");

	byte[] bytes = new byte[1];
	bytes[0] = 0;
	// A buffer holding only the zero byte stands for an absent time.
	SmppByteBuffer buffer = new SmppByteBuffer(bytes);

	SmppV4AbsoluteTime absTime = new SmppV4AbsoluteTime();
	try {
	    absTime.decode(buffer);
	}
	catch (SMPPDecodingException e) {
	    fail(new StringBuffer(128).
	      append("Unexpected exception decoding empty date/time. ").
	      append(e.toString()).
	      toString());
	}
	
	// Decoding the lone zero byte must leave the value null rather than some default date.
	assertNull("Unexpected date/time returned. ", absTime.getValue());
    }


    /**
     * Test encoding of a date/time without an offset from GMT.
     */
    public void testGmtEncode() {
	log.info(this.getClass().getName()+".testDateTimeEncode()");

        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
	calendar.set(Calendar.YEAR, 2003);
	// Calendar months count from zero, so 5 is June, which shows up as 06 in the expected string.
	calendar.set(Calendar.MONTH, 5);
	calendar.set(Calendar.DAY_OF_MONTH, 30);
	calendar.set(Calendar.HOUR_OF_DAY, 15);
	calendar.set(Calendar.MINUTE, 30);
	calendar.set(Calendar.SECOND, 49);
	// The calendar starts at the current time, so any field left unset would carry into the Date
	// and could change the expected string.
	calendar.set(Calendar.MILLISECOND, 0);

	SmppV4AbsoluteTime absTime = new SmppV4AbsoluteTime(calendar.getTime());
	SmppByteBuffer buffer = new SmppByteBuffer();
	try {
	    absTime.encode(buffer);
	}
	catch (SMPPEncodingException e) {
	    fail(new StringBuffer(128).
	      append("Unexpected exception encoding GMT date/time. ").
	      append(e.toString()).
	      toString());
	}

	// Validate buffer bytes.
	byte[] bytes = buffer.getBytes();
	// Sixteen characters plus a zero terminator give 17 bytes.
	assertEquals("Encoded length is incorrect. ", 17, bytes.length);
	assertEquals("Encoding not null-terminated. ", bytes[16], 0);
	String str = null;
	try {
	    // Only the first 16 bytes are turned into text, leaving out the terminator checked above.
	    str = new String(bytes, 0, 16, "us-ascii");
	}
	catch (UnsupportedEncodingException e) {
	    fail(new StringBuffer(128).
	      append("Unexpected exception getting string ecoding. ").
	      append(e.toString()).
	      toString());
	}
	// Traced from the fields set above: 03 for 2003, 06 for June, then 30, 15, 30 and 49, followed
	// by 000+ for the remaining characters.
	assertEquals("Error in encoding.", "030630153049000+", str);
    }


    /**
     * Test decoding a time without an offset from GMT.
     */
    public void testGmtDecode() {
	log.info(this.getClass().getName()+".testGmtDecode()");

	// Build buffer.
	byte[] bytes = {
            0x30, 0x31, 0x30, 0x38, 0x31, 0x39, 0x31, 0x34,
            0x35, 0x35, 0x33, 0x30, 0x34, 0x30, 0x30, 0x2B,
            0x00 };

	SmppByteBuffer buffer = new SmppByteBuffer(bytes);
	SmppV4AbsoluteTime absTime = new SmppV4AbsoluteTime();
	try {
	    absTime.decode(buffer);
	}
	catch (SMPPDecodingException e) {
	    fail(new StringBuffer(128).
	      append("Unexpected exception decoding byte buffer. ").
	      append(e.toString()).
	      toString());
	}

	// Check date/time.
	verifyDecodedTime(absTime, 2001, 7, 19, 14, 55, 30, 400);
    }


    /**
     * Test encoding of a date/time with a positive offset from GMT.
     */
    public void testPositiveTimezoneOffsetEncode() {
	log.info(this.getClass().getName()+".testPositiveTimezoneOffsetEncode()");

        // With the zone at GMT+09:00, the fields set next describe local time nine hours ahead of
        // GMT.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+09:00"));
	calendar.set(Calendar.YEAR, 2003);
	calendar.set(Calendar.MONTH, 5);
	calendar.set(Calendar.DAY_OF_MONTH, 30);
	calendar.set(Calendar.HOUR_OF_DAY, 8);
	calendar.set(Calendar.MINUTE, 30);
	calendar.set(Calendar.SECOND, 49);
	calendar.set(Calendar.MILLISECOND, 0);

	SmppV4AbsoluteTime absTime = new SmppV4AbsoluteTime(calendar.getTime());
	SmppByteBuffer buffer = new SmppByteBuffer();
	try {
	    absTime.encode(buffer);
	}
	catch (SMPPEncodingException e) {
	    fail(new StringBuffer(128).
	      append("Unexpected exception encoding GMT date/time. ").
	      append(e.toString()).
	      toString());
	}

	// Validate buffer bytes.
	byte[] bytes = buffer.getBytes();
	assertEquals("Encoded length is incorrect. ", 17, bytes.length);
	assertEquals("Encoding not null-terminated. ", bytes[16], 0);
	String str = null;
	try {
	    str = new String(bytes, 0, 16, "us-ascii");
	}
	catch (UnsupportedEncodingException e) {
	    fail(new StringBuffer(128).
	      append("Unexpected exception getting string ecoding. ").
	      append(e.toString()).
	      toString());
	}
	// 08:30:49 on 30 June at GMT+09:00 is 23:30:49 on 29 June in GMT, and the expected string
	// holds that GMT date and time, so the encoder must shift to GMT and roll the date back one
	// day.
	assertEquals("Error in encoding.", "030629233049000+", str);
    }


    /**
     * Test decoding of a date/time with a positive offset from GMT.
     */
    public void testPositiveTimezoneOffsetDecode() {
	log.info(this.getClass().getName()+".testPositiveTimezoneOffsetDecode()");

	// Build buffer.
	byte[] bytes = {
            0x30, 0x31, 0x30, 0x38, 0x31, 0x39, 0x31, 0x38,
            0x35, 0x35, 0x33, 0x30, 0x34, 0x33, 0x32, 0x2B,
            0x00 };

	SmppByteBuffer buffer = new SmppByteBuffer(bytes);
	SmppV4AbsoluteTime absTime = new SmppV4AbsoluteTime();
	try {
	    absTime.decode(buffer);
	}
	catch (SMPPDecodingException e) {
	    fail(new StringBuffer(128).
	      append("Unexpected exception decoding byte buffer. ").
	      append(e.toString()).
	      toString());
	}

	// Check date/time.
	verifyDecodedTime(absTime, 2001, 7, 20, 2, 55, 30, 400);
    }


    /**
     * Test encoding of a date/time with an negative offset from GMT.
     */
    public void testNegativeTimezoneOffsetEncode() {
	log.info(this.getClass().getName()+".testNonGmtEncode()");

        // GMT-08:00 makes the fields below local time eight hours behind GMT.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT-08:00"));
	calendar.set(Calendar.YEAR, 2003);
	calendar.set(Calendar.MONTH, 5);
	calendar.set(Calendar.DAY_OF_MONTH, 30);
	calendar.set(Calendar.HOUR_OF_DAY, 20);
	calendar.set(Calendar.MINUTE, 25);
	calendar.set(Calendar.SECOND, 14);
	// A nonzero millisecond value checks how fractions of a second reach the encoding.
	calendar.set(Calendar.MILLISECOND, 734);

	SmppV4AbsoluteTime absTime = new SmppV4AbsoluteTime(calendar.getTime());
	SmppByteBuffer buffer = new SmppByteBuffer();
	try {
	    absTime.encode(buffer);
	}
	catch (SMPPEncodingException e) {
	    fail(new StringBuffer(128).
	      append("Unexpected exception encoding GMT date/time. ").
	      append(e.toString()).
	      toString());
	}

	// Validate buffer bytes.
	byte[] bytes = buffer.getBytes();
	assertEquals("Encoded length is incorrect. ", 17, bytes.length);
	assertEquals("Encoding not null-terminated. ", bytes[16], 0);
	String str = null;
	try {
	    str = new String(bytes, 0, 16, "us-ascii");
	}
	catch (UnsupportedEncodingException e) {
	    fail(new StringBuffer(128).
	      append("Unexpected exception getting string ecoding. ").
	      append(e.toString()).
	      toString());
	}
	// 20:25:14.734 on 30 June at GMT-08:00 is 04:25:14.734 on 1 July in GMT, so the expected
	// string has 030701042514 for that date and time, then 7, matching the first digit of 734 ms,
	// then 00+.
	assertEquals("Error in encoding.", "030701042514700+", str);
    }


    /**
     * Test decoding of a date/time with an negative offset from GMT.
     */
    public void testNegativeTimezoneOffsetDecode() {
	log.info(this.getClass().getName()+".testNegativeTimezoneOffsetDecode()");

	// Build buffer.
	byte[] bytes = {
            0x30, 0x31, 0x30, 0x38, 0x31, 0x39, 0x30, 0x33,
            0x35, 0x35, 0x33, 0x30, 0x34, 0x32, 0x30, 0x2D,
            0x00 };

	SmppByteBuffer buffer = new SmppByteBuffer(bytes);
	SmppV4AbsoluteTime absTime = new SmppV4AbsoluteTime();
	try {
	    absTime.decode(buffer);
	}
	catch (SMPPDecodingException e) {
	    fail(new StringBuffer(128).
	      append("Unexpected exception decoding byte buffer. ").
	      append(e.toString()).
	      toString());
	}

	// Check date/time.
	verifyDecodedTime(absTime, 2001, 7, 18, 22, 55, 30, 400);
    }


    /**
     * Test for premature end-of-buffer handling.
     */
    public void testEOBDecode() {
	log.info(this.getClass().getName()+".testEOBDecode()");

	// Build incomplete buffer.
	byte[] bytes = {
            0x30, 0x31, 0x30, 0x38, 0x31, 0x39, 0x31, 0x38,
        };

	// Eight bytes is fewer than the 17 of a complete encoding.
	SmppByteBuffer buffer = new SmppByteBuffer(bytes);
	SmppV4AbsoluteTime absTime = new SmppV4AbsoluteTime();
	try {
	    // Decoding must run out of input and throw SMPPDecodingException; returning normally
	    // reaches the fail below.
	    absTime.decode(buffer);
	    fail("Failed to throw exception with premature EOB.");
	}
	catch (SMPPDecodingException e) {
	    // Test PASSED.
	}
    }

    ////////////////////////////////////////
    // Helper methods.
    ////////////////////////////////////////

    /**
     * Method to validate decoded date/times.
     */
    private void verifyDecodedTime(SmppV4AbsoluteTime absTime,
      int year, int month, int date,
      int hour, int minute, int second, int msecond) {
	// The fields are read in the calendar's zone, which setUp set to GMT, so callers pass GMT
	// values; Calendar.MONTH counts from zero, so 7 means August.
	calendar.setTime(absTime.getValue());
	assertEquals("Incorrect year. ", year, calendar.get(Calendar.YEAR));
	assertEquals("Incorrect month. ", month, calendar.get(Calendar.MONTH));
	assertEquals("Incorrect date. ", date, calendar.get(Calendar.DATE));
	assertEquals("Incorrect hour. ", hour, calendar.get(Calendar.HOUR_OF_DAY));
	assertEquals("Incorrect minute. ", minute, calendar.get(Calendar.MINUTE));
	assertEquals("Incorrect second. ", second, calendar.get(Calendar.SECOND));
	assertEquals("Incorrect milli-second. ", msecond, calendar.get(Calendar.MILLISECOND));
    }


    ////////////////////////////////////////
    // Member variables.
    ////////////////////////////////////////
    private static final Category log = Category.getInstance(SmppV4AbsoluteTimeTest.class);
}
