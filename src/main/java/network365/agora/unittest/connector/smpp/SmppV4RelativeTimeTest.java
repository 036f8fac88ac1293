/*
 * Unit tests for the two-byte SMPP v4 relative time value: a units byte followed by an unsigned
 * offset byte. The tests round-trip values through SmppByteBuffer via the private encode and
 * decode helpers, which turn codec exceptions into test failures. Results are checked with two
 * assertEquals overloads, one for raw bytes and one for a decoded object. The invalid-input tests
 * instead expect the codec to throw. Units 0 through 5 appear, labelled in the messages as
 * minutes, hours, days, weeks, months and years.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.SMPPDecodingException;
import network365.agora.connector.smsc.smpp.SMPPEncodingException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppByteBuffer;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4RelativeTime;

import org.apache.log4j.Category;

public class SmppV4RelativeTimeTest
    extends TestCase {

  /**
   * log4j category
   */
  private static final Category log =
      Category.getInstance(
          SmppV4RelativeTimeTest.class);

  public static void main (String[] args) {
    TestRunner.run (suite());
  }

  public static Test suite ( ) {
    return new TestSuite(SmppV4RelativeTimeTest.class);
  }

  /**
   * Constructs a SmppV4RelativeTimeTest
   * @param name name of test method
   */
  public SmppV4RelativeTimeTest(String name) {
    super(name);
  }

  /*
   * test encoding of values
   */
  public void testEncode( ) {
    log.info(this.getClass().getName()+".testEncode()");
    // A freshly constructed value is expected to encode as units 0, offset 0.
    SmppV4RelativeTime time = new SmppV4RelativeTime();
    
    // testing default values    
    assertEquals(
        "Default value encoded incorrectly. ",
        0,
        0,
        encode(time));
    
    time.setUnits(0);
    time.setOffset(60);
    assertEquals(
        "60 minutes encoded incorrectly. ",
        0,
        60,
        encode(time));

    time.setUnits(1);
    time.setOffset(48);
    assertEquals(
        "48 hours encoded incorrectly. ",
        1,
        48,
        encode(time));

    time.setUnits(2);
    time.setOffset(28);
    assertEquals(
        "28 days encoded incorrectly. ",
        2,
        28,
        encode(time));

    time.setUnits(3);
    time.setOffset(10);
    assertEquals(
        "10 weeks encoded incorrectly. ",
        3,
        10,
        encode(time));
    
    time.setUnits(4);
    time.setOffset(9);
    assertEquals(
        "9 months encoded incorrectly. ",
        4,
        9,
        encode(time));

    time.setUnits(5);
    time.setOffset(7);
    assertEquals(
        "7 years encoded incorrectly. ",
        5,
        7,
        encode(time));
    
    // testing unsigned offset
    time.setUnits(0);
    // 208 exceeds 127, so as a Java byte it is negative (0xD0 = -48); the byte-array check masks
    // it back to 208.
    time.setOffset(208);
    assertEquals(
        "208 minutes encoded incorrectly. ",
        0,
        208,
        encode(time));
  }

  /*
   * test decoding of values
   */
  public void testDecode() {
    log.info(this.getClass().getName()+".testDecode()");    
    SmppV4RelativeTime time = new SmppV4RelativeTime();
    
    // The decode cases mirror testEncode: each two-byte array is read into the same reused object,
    // so every case overwrites the previous units and offset.
    byte[] encoded = new byte[] { 
        0, 60 
    };
    decode(encoded, time);
    // Only this first case checks the decoded object's getters directly; the later ones re-encode
    // and compare bytes, so they test decode and encode together.
    assertEquals(
        "60 minutes decoded incorrectly. ",
        0,
        60,
        time);
    
    encoded = new byte[] { 1, 48 };
    decode(encoded, time);
    assertEquals(
        "48 hours decoded incorrectly. ",
        1,
        48,
        encode(time));
    
    encoded = new byte[] { 2, 28 };
    decode(encoded, time);
    assertEquals(
        "28 days decoded incorrectly. ",
        2,
        28,
        encode(time));

    encoded = new byte[] { 3, 10 };
    decode(encoded, time);
    assertEquals(
        "10 weeks decoded incorrectly. ",
        3,
        10,
        encode(time));
    
    encoded = new byte[] { 4, 9 };
    decode(encoded, time);
    assertEquals(
        "9 months decoded incorrectly. ",
        4,
        9,
        encode(time));

    encoded = new byte[] { 5, 7 };
    decode(encoded, time);
    assertEquals(
        "7 years decoded incorrectly. ",
        5,
        7,
        encode(time));
    
    // testing unsigned offset
    encoded = new byte[] { 0, -48 };
    // Byte -48 is 0xD0, so an unsigned read of the offset gives 208.
    decode(encoded, time);
    assertEquals(
        "208 minutes decoded incorrectly. ",
        0,
        208,
        encode(time));
  }

  /*
   * test encoding with invalid parameter values
   */
  public void testInvalidEncode() {
    log.info(this.getClass().getName()+".testInvalidEncode()");
    SmppV4RelativeTime time = new SmppV4RelativeTime();
    // One buffer and one value are reused across the three cases; each case sets both units and
    // offset before encoding.
    SmppByteBuffer buf = new SmppByteBuffer();
    
    // test with invalid units
    try {
      // Units 12 lies outside the 0 to 5 used in the valid cases and is expected to make encode
      // throw SMPPEncodingException; the empty catch is the passing path.
      time.setUnits(12);
      time.setOffset(10);
      time.encode(buf);
      fail("Expected encode to fail with invalid units.");
    }
    catch (SMPPEncodingException e) {
    }

    // test with negative offset
    try {
      time.setUnits(1);
      time.setOffset(-5);
      time.encode(buf);
      fail("Expected encode to fail with negative offset.");
    }
    catch (SMPPEncodingException e) {
    }
    
    // test with offset too large
    try {
      time.setUnits(1);
      // 0x00ff + 1 is 256, one above the largest value an unsigned byte holds, so the accepted
      // offset range tested here is 0 to 255.
      time.setOffset(0x00ff+1);
      time.encode(buf);
      fail("Expected encode to fail with offset > 255.");
    }
    catch (SMPPEncodingException e) {
    }
    
   }
  
  /*
   * test decoding with invalid parameter values
   */
  public void testInvalidDecode() {
    log.info(this.getClass().getName()+".testInvalidDecode()");
    SmppV4RelativeTime time = new SmppV4RelativeTime();
    
    // test with invalid units
    try {
      // The same out-of-range units value 12 must be rejected on decode, with
      // SMPPDecodingException.
      byte[] encoded = new byte[] { (byte) 12, (byte) 10 };
      SmppByteBuffer buf = new SmppByteBuffer(encoded);
      time.decode(buf);
      fail("Expected decode to fail with invalid units.");
    }
    catch (SMPPDecodingException e) {
    }
  }

  /*
   * test decoding with valid units and end-of-buffer (no offset) 
   */
  public void testEOBDecode() {
    log.info(this.getClass().getName()+".testEOBDecode()");
    
    SmppV4RelativeTime time = new SmppV4RelativeTime();
    
    // test with missing offset
    try {
      // A lone units byte with no offset byte must make decode throw rather than return with the
      // offset missing.
      byte[] encoded = new byte[] { 1 };
      SmppByteBuffer buf = new SmppByteBuffer(encoded);
      time.decode(buf);
      fail("Expected decode to fail with end-of-buffer.");
    }
    catch (SMPPDecodingException e) {
    }    
  }

  /**
   * Encodes the relative time, failing the test on error.
   * @param time value to encode
   * @return encoded bytes
   */
  private byte[] encode(SmppV4RelativeTime time) {
    // A new buffer per call means the returned bytes hold only this value, which the length check
    // of 2 relies on.
    SmppByteBuffer buf = new SmppByteBuffer();
    try {
      time.encode(buf);
    }
    catch (SMPPEncodingException e) {
      // fail throws, so on an encoding error the getBytes line below is never reached.
      fail( new StringBuffer(128)
          .append("Failed to encode relative time value. ")
          .append(e.toString()).toString());
    }
    byte[] encoded = buf.getBytes();
    return encoded;
  }

  /**
   * Decodes the bytes into the relative time, failing the test on error.
   * @param encoded bytes to decode
   * @param time value to decode into
   */
  private void decode(
      byte[] encoded,
      SmppV4RelativeTime time) {
    // Decoding writes into the caller's object rather than returning a new one.
    SmppByteBuffer buf = new SmppByteBuffer(encoded);
    try {
      time.decode(buf);
    }
    catch (SMPPDecodingException e) {
      fail( new StringBuffer(128)
          .append("Failed to decode relative time value. ")
          .append(e.toString()).toString());
    }
  }

  /**
   * Checks an encoded value byte by byte: length must be exactly 2, byte 0 must equal units, and
   * byte 1, masked with 0x00ff, must equal offset as an unsigned number, e.g. a stored -48
   * compares as 208.
   */
  private void assertEquals(
      String msg,
      int units,
      int offset,
      byte[] encoded) {
    // check length
    assertEquals(
        new StringBuffer()
          .append(msg)
          .append("Encoded length is incorrect. ").toString(),
        2,
        encoded.length);
    // check units (first byte)
    assertEquals(
        new StringBuffer()
          .append(msg)
          .append("Units encoded incorrecty. ").toString(),
        units,
        encoded[0]);
    // check offset (second byte)
    assertEquals(
        new StringBuffer()
          .append(msg)
          .append("Offset encoded incorrecty. ").toString(),
        offset,
        (0x00ff & encoded[1]));
  }

  /**
   * Overload for a decoded object, chosen by the type of the last argument; it compares the
   * getters instead of bytes, so no length check applies.
   */
  private void assertEquals(
      String msg,
      int units,
      int offset,
      SmppV4RelativeTime time) {
    // check units
    assertEquals(
        new StringBuffer()
          .append(msg)
          .append("Units encoded incorrecty. ").toString(),
        units,
        time.getUnits());
    // check offset
    assertEquals(
        new StringBuffer()
          .append(msg)
          .append("Offset encoded incorrecty. ").toString(),
        offset,
        time.getOffset());
  }
}
