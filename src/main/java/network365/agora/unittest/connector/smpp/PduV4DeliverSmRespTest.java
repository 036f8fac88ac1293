package network365.agora.unittest.connector.smpp;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppByteBuffer;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppProtocolException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduDeliverSmResp;

import org.apache.log4j.Category;

/**
 * Tests for the version 4 deliver_sm response PDU.
 *
 * <P>Table 37 Overview by PDU Type (V4)<BR>
 * <TABLE ALIGN=CENTER BORDER=1>
 *   <TR><TH>Name</TH>       <TH>request</TH>  <TH>response</TH> <TH>Notes</TH></TR>
 *   <TR>
 *     <TD>deliver_sm_resp</TD>
 *     <TD> -- </TD>
 *     <TD>0x80010005</TD>
 *     <TD>-</TD>
 *   </TR>
 * </TABLE>
 *
 * <P>Table 38 deliver_sm response (V4)<BR>
 * <TABLE ALIGN=CENTER BORDER=1>
 *   <TR><TH>Field Name</TH>  <TH>Data Type</TH>  <TH>Size</TH>         <TH>Notes</TH></TR>
 *   <TR><TD>command_length</TD>   <TD>uint (32)</TD>  <TD>-</TD>               <TD>-</TD></TR>
 *   <TR><TD>command_id</TD>       <TD>uint (32)</TD>  <TD>-</TD>               <TD>-</TD></TR>
 *   <TR><TD>command_status</TD>   <TD>uint (32)</TD>  <TD>-</TD>               <TD>-</TD></TR>
 *   <TR><TD>sequence_number</TD>  <TD>uint (32)</TD>  <TD>-</TD>               <TD>-</TD></TR>
 *   <TR><TD>reserved</TD>         <TD>uint (32)</TD>  <TD>-</TD>               <TD>&nbsp;</TD></TR>
 * </TABLE>
 */

public class PduV4DeliverSmRespTest extends SmppV4TestBase
{
  //-------------------------------------------------------
  // Constants
  //-------------------------------------------------------

  static private final Category log = Category.getInstance(PduV4DeliverSmRespTest.class);

  /**
   * Five 32-bit fields make 5 * 4 = 20 bytes, which matches the command_length of 0x14. The
   * sequence number of 1 must stay in step with testEncode and testDecode.
   */
  static private final byte [] DELIVER_SM_RESP = {
      0x00, 0x00, 0x00, 0x14, //command_length
      (byte)0x80, 0x01, 0x00, 0x05, // Command_id

      0x00, 0x00, 0x00, 0x00, // Command status (no error)
      0x00, 0x00, 0x00, 0x01, // Command sequence number
      0x00, 0x00, 0x00, 0x00, // reserved data
  };

  /**
   * Same bytes as DELIVER_SM_RESP except the second byte of command_id, giving 0x80000005 instead
   * of 0x80010005. Decode must therefore reject the PDU on the command id alone, since length,
   * status and sequence are all valid.
   */
  static private final byte [] DELIVER_SM_RESP_BAD_COMMAND_ID = {
      0x00, 0x00, 0x00, 0x14, //command_length
      (byte)0x80, 0x00, 0x00, 0x05, // Command_id

      0x00, 0x00, 0x00, 0x00, // Command status (no error)
      0x00, 0x00, 0x00, 0x01, // Command sequence number
      0x00, 0x00, 0x00, 0x00, // reserved data
  };

  //-------------------------------------------------------
  // Members
  //-------------------------------------------------------

  protected ConnectionContext connectionContext;
  protected SmppV4PduDeliverSmResp deliverSmResp;

  //-------------------------------------------------------
  // Methods
  //-------------------------------------------------------

  static public void main(String[] args)
  {
    TestRunner.run(suite());
  }

  public static Test suite() {
    // Builds the suite from every public test* method of this class.
    return new TestSuite(PduV4DeliverSmRespTest.class);
  }

  public PduV4DeliverSmRespTest(String name) {
    super(name);
  }

  /**
   * Runs before every test, so each test decodes or encodes into a new PDU object.
   */
  public void setUp()
  {
    connectionContext = new ConnectionContext(null);
    connectionContext.protocolVersion = 1;
    deliverSmResp = new SmppV4PduDeliverSmResp(connectionContext);
  }

   //--------------------------------------------------------------
  //
  //    T E S T   C A S E S
  //
  //--------------------------------------------------------------

  /**
   * Tests encoding of a deliver_sm response.
   */
  public void testEncode()
  {
    log.info(getClass().getName() + ".testEncode()");

    try {
      // The encoded bytes are compared with the whole fixture, so this value must equal the
      // fixture's sequence_number field.
      deliverSmResp.setSequenceNumber(1);

      SmppByteBuffer data = new SmppByteBuffer();
      deliverSmResp.encode(data);
      assertEquals("Deliver sm response pdu encoded incorrectly. ", DELIVER_SM_RESP, data.getBytes());

    } catch(SmppProtocolException e) {
      // This should not happen.
      fail("Not expecting to get a protocol exception here");
    }
  }

  public void testDecode()
  {
    log.info(getClass().getName() + ".testDecode()");

    try {
      deliverSmResp.decode( new SmppByteBuffer(DELIVER_SM_RESP));

      // 20 is the 0x14 in the fixture's first four bytes.
      assertEquals("Invalid pdu length", 20, deliverSmResp.getLength());
      assertEquals("Invalid command id. ", 0x80010005, deliverSmResp.getId());
      assertEquals("Invalid command status", 0, deliverSmResp.getStatus());
      assertEquals("Invalid sequence number", 1, deliverSmResp.getSequenceNumber());
      assertEquals("Invalid reserved field", 0,  deliverSmResp.getReservedField());
    } catch(SmppProtocolException ex) {
      fail("Decode test failed. " + ex);
    }
  }

  /**
   * Tests that we can detect an invalid command id in the decoded pdu.
   */
  public void testDecodeResponseWithBadCommandId()
  {
    log.info(getClass().getName() + ".testDecodeResponseWithBadCommandId()");

    try {
      deliverSmResp.decode( new SmppByteBuffer(DELIVER_SM_RESP_BAD_COMMAND_ID));
      // This line is reached only if decode returns normally. The empty catch below is the passing
      // path.
      fail("Failed to detect bad command ID in deliver_sm_resp.");
    } catch(SmppProtocolException expected) {

    }
  }

}
