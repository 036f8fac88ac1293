package network365.agora.unittest.connector.smpp;

/**
 * <code>SmppV4Simulation</code>
 *
 */
public class SmppV4Simulation extends SmppSimulation {
  /** SMPP protocol version 4.0 */
  public static final int PROTOCOL_VERSION_4_0 = 0x03;

  /**
   * constructs a new simulation with the specified name.
   * @param name name of this simulation.
   */
  public SmppV4Simulation(String name) {
    super(name);
    // Assigned after super(name), so it replaces any value the base constructor set.
    this.protocolVersion = PROTOCOL_VERSION_4_0;
  }

  /**
   * Formats a <i>generic_nack</i> PDU in textual form.  Supplied
   * status code is used in place of the generic default.
   * @param status status code to use in generic_nack.
   * @param seq expected sequence number.
   */
  public byte[] makeGenericNack(int status, int seq) {
    // Built with status 0 and then overwritten, so one template serves every status code.
    String PDU =
        "00 00 00 14 " +               // length = 20bytes
        "80 01 00 00 " +               // command_id = generic_nack
        "00 00 00 00 " +               // command_status = ESME_ROK
        "00 00 00 02 " +               // sequence_number = 2
        "00 00 00 00";
    // Status is patched after makePdu, so the caller's status is what ends up in the returned
    // bytes.
    return changePduStatus(makePdu(PDU, seq), status);
  }

  /**
   * Formats a <i>bind_transmitter</i> PDU in textual form.
   * @param seq expected sequence number.
   */
  public byte[] makeBindTxReq(int seq) {
    // 45 = 5 header words of 4 bytes (20) + 7-byte system_id + 9-byte password + 9 option bytes.
    String PDU =
        "00 00 00 2D " +               // length = 45bytes
        "00 01 00 02 " +               // command_id = bind_transmitter
        "00 00 00 00 " +               // command_status = ESME_ROK
        "00 00 00 00 " +               // sequence_number = 0
        "00 00 00 00 " +
        "73 6D 73 63 6F 6E 00 " +      // login (system_id)
        "70 61 73 73 77 6F 72 64 00 " + // password
        "00 00 ff ff 00 00 00 00 00";  // bind dialog options
    return makePdu(PDU, seq);
  }

  /**
   * Formats a <i>bind_transmitter</i> PDU with the specified address
   * in textual form.
   * @param seq expected sequence number.
   */
  public byte[] makeBindTxReqWithAddress(
      int seq, String address, int ton, int npi) {
    // ton, npi and every address character are written as two hex digits from this table.
    char[] hexCh = {
        '0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'
      };
    // Capacity is a hint only; longer addresses just grow the buffer.
    StringBuffer PDU = new StringBuffer(128);

    // The length word is 45 (0x2D) plus one byte per address character.
    int len = 45 + address.length();
    PDU.append("00 00 ");
    PDU.append(hexCh[(len >> 12) & 0x0f]);
    PDU.append(hexCh[(len >> 8) & 0x0f]);
    PDU.append(' ');
    PDU.append(hexCh[(len >> 4) & 0x0f]);
    PDU.append(hexCh[len & 0x0f]);
    PDU.append(' '); // length = 45bytes + address length
    PDU.append("00 01 00 02 "); // command_id = bind_transmitter
    PDU.append("00 00 00 00 "); // command_status = ESME_ROK
    PDU.append("00 00 00 00 "); // sequence_number = 0
    PDU.append("00 00 00 00 ");
    PDU.append("73 6D 73 63 6F 6E 00 "); // login (system_id)
    PDU.append("70 61 73 73 77 6F 72 64 00 "); // password
    PDU.append("00 00 "); // bind dialog options
    // ton >> 4 indexes the table, so ton must be 0..255; e.g. ton 1 gives "01".
    PDU.append(hexCh[ton >> 4]); // ton
    PDU.append(hexCh[ton & 0x0f]);
    PDU.append(' ');
    // Same rule as ton: npi must be 0..255 or the index is out of range.
    PDU.append(hexCh[npi >> 4]); // npi
    PDU.append(hexCh[npi & 0x0f]);
    PDU.append(' ');
    // Each char is written as its code in hex, e.g. '1' (0x31) gives "31"; chars above 0xFF
    // overflow the table.
    char[] ach = address.toCharArray();
    for (int i=0; i < ach.length; i++) {
      PDU.append(hexCh[ach[i] >> 4]);
      PDU.append(hexCh[ach[i] & 0x0f]);
      PDU.append(' ');
    }
    // The trailing zero follows the address bytes, and four zero option bytes follow it.
    PDU.append("00 00 00 00 00 ");
    return makePdu(PDU.toString(), seq);
  }

  /**
   * Formats a <i>bind_transmitter_resp</i> PDU (<i>OK</i> status)
   * in textual form.
   * @param seq expected sequence number.
   */
  public byte[] makeBindTxRespOk(int seq) {
    // 31 (0x1f) = 20 header bytes + 7-byte system_id + 4 option bytes.
    String PDU =
        "00 00 00 1f " +               // length = 31bytes
        "80 01 00 02 " +               // command_id = bind_transmitter_resp
        "00 00 00 00 " +               // command_status = ESME_ROK
        "00 00 00 01 " +               // sequence_number = 1
        "00 00 00 00 " +
        "73 6d 73 63 6f 6e 00 " +      // login (system_id)
        "00 00 00 00";                 // bind dialog options
    return makePdu(PDU, seq);
  }

  /**
   * Formats a <i>bind_transmitter_resp</i> PDU (<i>error</i> status)
   * in textual form.
   * @param seq expected sequence number.
   */
  public byte[] makeBindTxRespError(int seq) {
    // 20 bytes: the header words only, with non-zero status 0x0D and no system_id.
    String PDU =
        "00 00 00 14 " +               // length = 20bytes
        "80 01 00 02 " +               // command_id = bind_transmitter_resp
        "00 00 00 0D " +               // command_status = 0x0D (error)
        "00 00 00 01 " +               // sequence_number = 1
        "00 00 00 00";                 // bind dialog options
    return makePdu(PDU, seq);
  }

  /**
   * Formats a <i>bind_transmitter_resp</i> PDU with error status
   * and additional parameters in textual form.
   * @param seq expected sequence number.
   */
  public byte[] makeBindTxRespErrorWithParameters(int seq) {
    // 23 (0x17) = the 20 bytes of the plain error response + 3 trailing bytes.
    String PDU =
        "00 00 00 17 " +               // length = 23bytes
        "80 01 00 02 " +               // command_id = bind_transmitter_resp
        "00 00 00 0D " +               // command_status = 0x0D (error)
        "00 00 00 01 " +               // sequence_number = 1
        "00 00 00 00 " +               // bind dialog options
        "00 00 00 ";                   // extra bytes
    return makePdu(PDU, seq);
  }

  /**
   * Formats a <i>bind_receiver</i> PDU in textual form.
   * @param seq expected sequence number.
   */
  public byte[] makeBindRxReq(int seq) {
    String PDU =
        "00 00 00 2D " +               // length = 45bytes
        "00 01 00 01 " +               // command_id = bind_receiver
        "00 00 00 00 " +               // command_status = ESME_ROK
        "00 00 00 00 " +               // sequence_number = 0
        "00 00 00 00 " +
        "73 6D 73 63 6F 6E 00 " +      // login (system_id)
        "70 61 73 73 77 6F 72 64 00 " + // password
        "00 00 ff ff 00 00 00 00 00";  // bind dialog options
    return makePdu(PDU, seq);
  }

  /**
   * Formats a <i>bind_receiver_resp</i> PDU (<i>OK</i> status)
   * in textual form.
   * @param seq expected sequence number.
   */
  public byte[] makeBindRxRespOk(int seq) {
    String PDU =
        "00 00 00 1f " +               // length = 31bytes
        "80 01 00 01 " +               // command_id = bind_receiver_resp
        "00 00 00 00 " +               // command_status = ESME_ROK
        "00 00 00 01 " +               // sequence_number = 1
        "00 00 00 00 " +
        "73 6d 73 63 6f 6e 00 " +      // login (system_id)
        "00 00 00 00";                 // bind dialog options
    return makePdu(PDU, seq);
  }

  /**
   * Formats a <i>bind_receiver_resp</i> PDU (<i>error</i> status)
   * in textual form.
   * @param seq expected sequence number.
   */
  public byte[] makeBindRxRespError(int seq) {
    String PDU =
        "00 00 00 14 " +               // length = 20bytes
        "80 01 00 01 " +               // command_id = bind_receiver_resp
        "00 00 00 0D " +               // command_status = 0x0D (error)
        "00 00 00 01 " +               // sequence_number = 1
        "00 00 00 00";                 // bind dialog options
    return makePdu(PDU, seq);
  }

  /**
   * Formats a <i>bind_receiver_resp</i> PDU with error status
   * and additional parameters in textual form.
   * @param seq expected sequence number.
   */
  public byte[] makeBindRxRespErrorWithParameters(int seq) {
    String PDU =
        "00 00 00 17 " +               // length = 23bytes
        "80 01 00 01 " +               // command_id = bind_receiver_resp
        "00 00 00 0D " +               // command_status = 0x0D (error)
        "00 00 00 01 " +               // sequence_number = 1
        "00 00 00 00 " +               // bind dialog options
        "00 00 00 ";                   // extra bytes
    return makePdu(PDU, seq);
  }

  /**
   * Formats an <i>enquire_link</i> PDU in textual form.
   * @param seq expected sequence number.
   */
  public byte[] makeEnquireLinkReq(int seq) {
    // 20 bytes, header only; command_id 0x0001000A.
    String PDU =
        "00 00 00 14 00 01 00 0A 00 00 00 00 00 00 00 00 00 00 00 00";
    return makePdu(PDU, seq);
  }

  /**
   * Formats an <i>enquire_link_resp</i> PDU in textual form.
   * @param seq expected sequence number.
   */
  public byte[] makeEnquireLinkRespOk(int seq) {
    // Same as the request but with command_id 0x8001000A; the 0x8001 prefix marks responses in
    // every builder here.
    String PDU =
        "00 00 00 14 80 01 00 0A 00 00 00 00 00 00 00 00 00 00 00 00";
    return makePdu(PDU, seq);
  }

  /**
   * Formats an <i>unbind</i> PDU in textual form.
   * @param seq expected sequence number.
   */
  public byte[] makeUnbindReq(int seq) {
    // 20 bytes, header only; command_id 0x00010006.
    String PDU =
        "00 00 00 14 00 01 00 06 00 00 00 00 00 00 00 02 00 00 00 00";
    return makePdu(PDU, seq);
  }

  /**
   * Formats an <i>unbind_resp</i> PDU in textual form.
   * @param seq expected sequence number.
   */
  public byte[] makeUnbindRespOk(int seq) {
    String PDU =
        "00 00 00 14 80 01 00 06 00 00 00 00 00 00 00 02 00 00 00 00";
    return makePdu(PDU, seq);
  }
}
