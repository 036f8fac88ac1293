/*
 * Checks a non-error query_sm_resp PDU in three ways. Encoding a message reference, final date,
 * message state and error code with sequence number 1 must give a fixed 51-byte array. Decoding
 * that array must give the same values back. An array with a wrong command id must be rejected.
 * The final date is held in a static Calendar that setUp resets to a fixed GMT time before each
 * test, and both the encode and decode tests read it.
 */
package network365.agora.unittest.connector.smpp;

import java.util.Calendar;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppByteBuffer;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppProtocolException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduQuerySmResp;

import org.apache.log4j.Category;

public class PduV4QuerySmRespTest
    extends SmppV4TestBase
{
  private static final Category log = Category.getInstance(PduV4QuerySmRespTest.class);

  // encoded pdu query sm response (not an error response)
  private static final byte[] QUERY_SM_RESP =
  {
      0, 0, 0, 51, // pdu length
      (byte) 0x80, 0x01, 0x00, 0x03, // command id
      0, 0, 0, 0, // command status
      0, 0, 0, 1, // sequence id
      0, 0, 0, 0, // reserved field
      0x30, 0x30, 0x30, 0x30, 0x31, 0x32, 0x33, 0x34, 0x0, // msg ref
      0x30, 0x33, 0x30, 0x36, 0x33, 0x30, 0x31, 0x33, 0x31, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30,
      0x2b, 0x0, // final date "030630131000000+"
      0, // message state
      0, 0, 0, 0, // error code
  };

  // bad pdu (bad command id)
  private static final byte[] QUERY_SM_RESP_BAD_COMMAND_ID =
  {
      0, 0, 0, 51, // pdu length
      (byte) 0x80, 0x00, 0x00, 0x03, // command id
      0, 0, 0, 0, // command status
      0, 0, 0, 1, // sequence id
      0, 0, 0, 0, // reserved field
      0x30, 0x30, 0x30, 0x30, 0x31, 0x32, 0x33, 0x34, 0x0, // msg ref
      0x30, 0x33, 0x30, 0x36, 0x33, 0x30, 0x31, 0x33, 0x31, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30,
      0x2b, 0x0, // final date "030630131000000+"
      0, // message state
      0, 0, 0, 0, // error code
  };

  // the msg ref
  private static String MSG_REF = "00001234";

  // the final delivery time to be returned
  private static Calendar FINAL_DATE = Calendar.getInstance();

  // the message state
  private static int MSG_STATE = 0;

  // the net error code
  private static int NET_ERR_CODE = 0;

  // Connection context used to encode the PDU
  protected ConnectionContext connectionContext;
  protected SmppV4PduQuerySmResp querySMResp;

  public static void main(String[] args)
  {
    TestRunner.run(PduV4QuerySmRespTest.suite());
  }

  public static Test suite()
  {
    return new TestSuite(PduV4QuerySmRespTest.class);
  }

  public PduV4QuerySmRespTest(String name)
  {
    super(name);
  }

  public void setUp()
  {
    connectionContext = new ConnectionContext(null);
    connectionContext.protocolVersion = 1;

    // The time zone is set first so the field values below are taken as GMT. The instance was
    // created holding the current time at class load, so every field down to milliseconds is
    // overwritten, because Date equality compares milliseconds.
    FINAL_DATE.setTimeZone(TimeZone.getTimeZone("GMT"));
    FINAL_DATE.set(Calendar.YEAR, 2003);
    FINAL_DATE.set(Calendar.MONTH, Calendar.JUNE);
    FINAL_DATE.set(Calendar.DATE, 30);
    FINAL_DATE.set(Calendar.HOUR_OF_DAY, 13);
    FINAL_DATE.set(Calendar.MINUTE, 10);
    FINAL_DATE.set(Calendar.SECOND, 0);
    FINAL_DATE.set(Calendar.MILLISECOND, 0);

    querySMResp = new SmppV4PduQuerySmResp(connectionContext);
  }

  public void testEncode()
  {
    log.info(this.getClass().getName() + ".testEncode()");
    try
    {
      querySMResp.setSequenceNumber(1);
      querySMResp.setScMessageReference(MSG_REF);
      // The Date passed here is the one whose encoded form appears in the array as the final date
      // string.
      querySMResp.setFinalDate(FINAL_DATE.getTime());
      querySMResp.setMessageState(MSG_STATE);
      querySMResp.setErrorCode(NET_ERR_CODE);
      SmppByteBuffer data = new SmppByteBuffer();
      querySMResp.encode(data);
      // The expected length of 51 is 20 header bytes, plus 9 reference bytes (eight characters and
      // a null), plus 17 date bytes (sixteen characters and a null), plus 1 state byte, plus 4
      // error-code bytes.
      assertEquals("Query sm response pdu encoded incorrectly. "
                   , QUERY_SM_RESP, data.getBytes());
    }
    catch (SmppProtocolException e)
    {
      fail("Not expecting to get a protocol exception here");
    }
  }

  public void testDecode()
  {
    log.info(this.getClass().getName() + ".testDecode()");
    try
    {
      querySMResp.decode(new SmppByteBuffer(QUERY_SM_RESP));
      assertEquals("Invalid pdu length", 51, querySMResp.getLength());
      assertEquals("Invalid command id. ", 0x80010000 + 0x03, querySMResp.getId());
      assertEquals("Invalid command status", 0, querySMResp.getStatus());
      assertEquals("Invalid sequence number", 1, querySMResp.getSequenceNumber());
      assertEquals("Invalid reserved field", 0, querySMResp.getReservedField());

      assertEquals("Invalid reference field", MSG_REF, querySMResp.getScMessageReference());
      // This comparison is exact to the millisecond, which is why setUp sets the millisecond field
      // to zero.
      assertEquals("Invalid final date field", FINAL_DATE.getTime(), querySMResp.getFinalDate());
      assertEquals("Invalid message state field", MSG_STATE, querySMResp.getMessageState());
      assertEquals("Invalid error code field", NET_ERR_CODE, querySMResp.getErrorCode());
    }
    catch (SmppProtocolException e)
    {
      fail("Decode test failed. " + e);
    }
  }

  public void testDecodeResponseWithBadCommandId()
  {
    log.info(this.getClass().getName() + ".testDecodeResponseWithBadCommandId()");
    try
    {
      // Only the second command-id byte differs from QUERY_SM_RESP, so the id reads 0x80000003
      // instead of 0x80010003. The body is unchanged, so the id alone must trigger the exception.
      querySMResp.decode(new SmppByteBuffer(QUERY_SM_RESP_BAD_COMMAND_ID));
      fail("Failed to detect bad command ID in query_sm_resp.");
    }
    catch (SmppProtocolException expected)
    {
      //success !
    }
  }
}
