/*
 * Checks outbind PDU coding in four cases: a default PDU with nothing set, a PDU with sequence
 * number 1 and password "11111", decoding of that second form, and rejection of a PDU whose
 * password is too long. Unlike the sibling tests it extends TestCase directly and carries its own
 * byte-array assertEquals, which the encode checks use. Before every test, setUp rebuilds the
 * context with protocolVersion 1 and a new outbind PDU. Encoding and decoding of the populated
 * form go through two private helpers that set or read every field the expected array holds.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppByteBuffer;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppProtocolException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduOutbind;

import org.apache.log4j.Category;

public class PduV4OutbindTest
extends TestCase
{
  //---------------------------------------------------------------------------
  private static final Category log = Category.getInstance(PduV4OutbindTest.class);

  /**
   * Default outbind pdu.  The trailing null terminates the empty password field.
   */
  //---------------------------------------------------------------------------
  private static final byte[] DEFAULT_OUTBIND =
  { 0,0,0,21, // pdu length
    0,1,0,11, // command id
    0,0,0,0,  // command status
    0,0,0,0,  // sequence id
    0,0,0,0,  // reserved field
    0 };      // NULL field terminator
  
  // expected bytes of outbind pdu
  private static final byte[] OUTBIND = {
  0, 0, 0, 26, // pdu length
  0, 1, 0, 11, // command id  
  0, 0, 0, 0, // command status
  0, 0, 0, 1, // sequence id
  0, 0, 0, 0, // reserved field  
  0x31, 0x31, 0x31, 0x31, 0x31, 0x0, // outbind password
  };

  /**
   * The length 31 is 20 header bytes plus ten password characters and the null. Decode must refuse
   * this PDU with command status 9, as testBadPdus checks.
   */
  private static final byte[] OUTBIND_BAD_PASSWORD = {
  0, 0, 0, 31, // pdu length
  0, 1, 0, 11, // command id  
  0, 0, 0, 0, // command status
  0, 0, 0, 0, // sequence id
  0, 0, 0, 0, // reserved field  
  0x31, 0x31, 0x31, 0x31, 0x31, 0x31, 0x31, 0x31, 0x31, 0x31, 0, // outbind password too long
  };

  /**
   * The five characters of this string are the five 0x31 bytes before the null in OUTBIND, which
   * gives that array its length of 20 + 5 + 1 = 26.
   */
  private static String PASSWORD = "11111";
  
  protected ConnectionContext connectionContext;
  protected SmppV4PduOutbind outbind;

  public static void main(java.lang.String[] args)
  {
    TestRunner.run(PduV4OutbindTest.suite());
  }

  //***************************************************************************
  /**
   *
   * @return suite.
   */
  //---------------------------------------------------------------------------
  public static Test suite()
  {
    return new TestSuite(PduV4OutbindTest.class);
  }

  //***************************************************************************
  /**
   * Constructor.
   */
  //---------------------------------------------------------------------------
  public PduV4OutbindTest(String name)
  {
    super(name);
  }

  //***************************************************************************
  /**
   * set up.
   */
  //---------------------------------------------------------------------------
  public void setUp()
  {
    connectionContext = new ConnectionContext(null);
    connectionContext.protocolVersion = 1;
    outbind = new SmppV4PduOutbind(connectionContext);
  }

  //---------------------------------------------------------------------------  
  public void testDefaultEncode()
  {
    log.info(this.getClass().getName() + ".testDefaultEncode()");
    SmppByteBuffer buffer = new SmppByteBuffer();
    try
    {
      // No setter is called first, so the expected array carries sequence id 0 and only the null
      // terminator of an empty password, giving a length of 21.
      outbind.encode(buffer);
    }
    catch ( SmppProtocolException e )
    {
      fail(new StringBuffer(128).append("Failed to encode default outbind. ").
           append(e.toString()).toString());
    }
    assertEquals("Default outbind is incorrect. ", 
                 DEFAULT_OUTBIND, buffer.getBytes()); 
  }
      
  //***************************************************************************
  /**
   * test encode mandatory parameters.
   */
  //---------------------------------------------------------------------------
  public void testEncodeMandatoryParameters()
  {
    log.info(this.getClass().getName() + ".testEncodeMandatoryParameters()");
    encodeMandatoryParameters(outbind);
  }
  
  //----------------------------------------------------------------------------
  public void testDecode()
  {
    log.info(this.getClass().getName() + ".testDecode()");
    try{
      decodeMandatoryParameters(outbind, OUTBIND);
    }
    catch (SmppProtocolException e){
      fail("Decode test failed. " + e);
    }
    
  }
  
  //----------------------------------------------------------------------------
  public void testBadPdus()
  {
    log.info(this.getClass().getName() + ".testBadPdus()");
    
    try{      
      SmppByteBuffer buffer = new SmppByteBuffer(OUTBIND_BAD_PASSWORD);
      outbind.decode(buffer);
      // Reaching fail means decode accepted the PDU. Its assertion error is not a
      // SmppProtocolException, so the catch below does not swallow it.
      fail("should have caught an invalid password exception");
    }
    catch (SmppProtocolException e){
      // Throwing is not enough: the exception must also carry status 9, the code this test treats
      // as an invalid password.
      assertEquals("Expecting a invalid password error code", 
      	9, e.getCommandStatus());
    }
  }
  
  //-----------------------------------------------------------------------
  private void decodeMandatoryParameters(SmppV4PduOutbind outbindPdu, byte[] responsePdu) throws SmppProtocolException
  {
    // Exceptions from decode propagate to the caller, testDecode, which turns them into a test
    // failure.
    outbindPdu.decode(new SmppByteBuffer(responsePdu));
    assertEquals("Invalid pdu length", 26, outbindPdu.getLength());
    assertEquals("Invalid command id. ", 0x00010000 + 0x0b, outbindPdu.getId());
    assertEquals("Invalid command status", 0, outbindPdu.getStatus());
    assertEquals("Invalid sequence number", 1, outbindPdu.getSequenceNumber());
    assertEquals("Invalid reserved field", 0, outbindPdu.getReservedField());
    assertEquals("Invalid password field",PASSWORD,outbindPdu.getOutbindPassword());

  }
  private void encodeMandatoryParameters(SmppV4PduOutbind outbindPdu)
  {
    try
    {
      // Sequence number 1 and PASSWORD are exactly the values OUTBIND holds; changing either one
      // here means changing the array too.
      outbindPdu.setSequenceNumber(1);
      outbindPdu.setOutbindPassword(PASSWORD);
      SmppByteBuffer data = new SmppByteBuffer();
      outbindPdu.encode(data);
      assertEquals("Unbind pdu encoded incorrectly. ",
      OUTBIND, data.getBytes());
    }
    catch (SmppProtocolException e)
    {
      fail("Not expecting to get a protocol exception here");
    }
  }  
  
  //---------------------------------------------------------------------------
  /**
   * Assert that the 2 byte arrays contain the same bytes.
   *
   * @param msg the message to prefix the failure reason with.
   * @param expected
   * @param actual
   */
  private void assertEquals(String msg, byte[] expected, byte[] actual)
  {
    // Lengths are compared first, and a mismatch throws here, so the loop below never indexes past
    // the end of actual. This overload is chosen over TestCase's Object version because byte[] is
    // the more specific type.
    assertEquals(new StringBuffer(128).append(msg).append(" Lengths do not match. ").
                 toString(), expected.length, actual.length);

    for (int i = 0; i < expected.length; i++)
    {
      // The first differing byte fails the test with its index and both values; any later
      // differences go unreported.
      if (expected[i] != actual[i])
      {
        fail(new StringBuffer(128).append("Byte values differ at index ").
             append(i).append(". Expected: ").append(expected[i]).append(" Actual:").
             append(actual[i]).append(".").toString());
      }
    }


  }
}
