package network365.agora.unittest.connector.smpp;

import network365.agora.connector.smsc.smpp.protocolobjects.SmppByteBuffer;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4SmeAddress;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4UnsuccessfulSme;

/**
 * This class provides utility functions for making SMPP V4 protocol data units.
 */
public class
SmppV4PduUtils
extends SmppPduUtils {

	/**
	 * The prolog of all versions of the <code>submit-sm</code> request command.
	 */
	private static final String SUBMIT_SM_REQ_PROLOG =
		"00 00 00 00 00 01 00 04 00 00 00 00 00 00 00 00 00 00 00 00 FF FF";

	/**
	 * The prolog of all versions of the <code>submit-sm-resp</code> command.
	 */
	private static final String SUBMIT_SM_RESP_PROLOG =
		"00 00 00 00 80 01 00 04 00 00 00 00 00 00 00 00 00 00 00 00 31 32 33 34 35 36 37 38 00";

	/**
	 * Only the 20 header bytes of the response prolog, with nothing after them, for a response
	 * that carries no body.
	 */
	private static final String FAILED_SUBMIT_SM_RESP_PROLOG = "00 00 00 00 80 01 00 04 00 00 00 00 00 00 00 00 00 00 00 00";

	/**
	 * The prolog of all version of the <code>deliver-sm</code> request command.
	 */
	private static final String DELIVER_SM_PROLOG = "00 00 00 00 00 01 00 05 00 00 00 00 00 00 00 00 00 00 00 00";

	/** The prolog of all versions of the deliver-sm response PDU. */
	private static final String DELIVER_SM_RESP_PROLOG = "00 00 00 14 80 01 00 05 00 00 00 00 00 00 00 00 00 00 00 00";

	/**
	 * Creates an SMPP V4 <code>submit-sm</code> request PDU.
	 *
	 * @param source Source address for the message. Can be <code>null</code>.
	 * @param destination Destination addresses for the message. At least one destination must be supplied.
	 * @param dataCoding The data coding value for the message.
	 * @param encodedBody The encoded message body.
	 * @return Encoded SMPP PDU.
	 */
	public static byte[] makeSubmitSmReq(SmppV4SmeAddress source, SmppV4SmeAddress[] destination, byte dataCoding, byte[] encodedBody, boolean registeredDelivery) {
		// A null destination array throws here. An empty one is written with a count of 0 and no
		// further check.
		SmppByteBuffer buffer = new SmppByteBuffer();
		// PDU Header
		buffer.appendBytes(hexToBytes(SUBMIT_SM_REQ_PROLOG));

		// Build PDU body bits
		if(source != null) {
			buffer.appendByte((byte)source.getTon());
			buffer.appendByte((byte)source.getNpi());
			buffer.appendCString(source.getAddress());
		} else {
			// A null source is written as ton 0xff, npi 0xff and an empty C string, which is a
			// single 0 byte.
			buffer.appendByte((byte)0xff);
			buffer.appendByte((byte)0xff);
			buffer.appendByte((byte)0);
		}
		
		// Destination addresses
		buffer.appendInt(destination.length);
		// The destination count is written as a 4-byte int ahead of the addresses.
		for(int i=0; i<destination.length; i++) {
			buffer.appendByte((byte)destination[i].getTon());
			buffer.appendByte((byte)destination[i].getNpi());
			buffer.appendCString(destination[i].getAddress());
		}

		// Message flags
		byte[] flags =
			{
				(byte)0x00,
				(byte)0x00,
				(byte)0xff,
				(byte)0xff,
				(byte)0x00,
				(byte)0x00,
				(byte)0x00
			};
		buffer.appendBytes(flags);
		buffer.appendByte((byte)(registeredDelivery ? 1 : 0));

		// Data coding
		buffer.appendByte(dataCoding);
		buffer.appendByte((byte)0);	// default message = NULL
		// The length goes into two bytes holding only 12 bits. For example, 300 bytes are written
		// as 0x01, 0x2C.
		buffer.appendByte((byte)((encodedBody.length >> 8) & 0x000f)); // high 4 bits of message length
		buffer.appendByte((byte)(encodedBody.length & 0x00ff));	// low 8 bits of message length
		buffer.appendBytes(encodedBody);

		// Set the length
		byte[] result = buffer.getBytes();
		// The length is set last because it depends on the final size of every appended field.
		setLength(result);
		return result;
	}

	/**
	 * Creates an SMPP V4 <code>submit-sm-resp</code> PDU.
	 *
	 * @param status The SMPP status value.
	 * @param failedRecipients The addresses of failed recipients together with the SMPP error values.
	 * @return Encoded SMPP PDU.
	 */
	public static byte[] makeSubmitSmResp(int status, SmppV4UnsuccessfulSme[] failedRecipients) {
		SmppByteBuffer buffer = new SmppByteBuffer();

		// PDU Header.
		buffer.appendBytes(hexToBytes(SUBMIT_SM_RESP_PROLOG));

		// Failed recipient address information
		if (failedRecipients != null && failedRecipients.length > 0) {
			// The failed-recipient count takes two big-endian bytes. Each entry's error code
			// follows as a 4-byte int.
			buffer.appendByte((byte)((failedRecipients.length >> 8) & 0xff));
			buffer.appendByte((byte)(failedRecipients.length & 0xff));
			for(int i=0; i<failedRecipients.length; i++) {
				SmppV4UnsuccessfulSme f = failedRecipients[i];
				buffer.appendByte((byte)f.getTon());
				buffer.appendByte((byte)f.getNpi());
				buffer.appendCString(f.getAddress());
				buffer.appendInt(f.getError());
			}
		} else {
			// A null or empty array both produce a count of 0 in two bytes.
			buffer.appendByte((byte)0);
			buffer.appendByte((byte)0);
		}

		// Now that the PDU is fully built we can determine the length and set it.
		byte[] result = buffer.getBytes();
		// Status and length are patched into the finished array because both sit in the fixed
		// header.
		setStatus(status,result);
		setLength(result);
		return result;
	}

	/**
	 * Makes an SMPP <code>submit-sm-resp</code> PDU with the given error status and no body.
	 */
	public static byte[] makeFailedSubmitSmResp(int status) {
		// Header only, so the length set below is the prolog's 20 bytes.
		SmppByteBuffer buffer = new SmppByteBuffer();
		// PDU Header.
		buffer.appendBytes(hexToBytes(FAILED_SUBMIT_SM_RESP_PROLOG));

		byte[] result = buffer.getBytes();
		setStatus(status,result);
		setLength(result);
		return result;
	}

	/**
	 * Makes an SMPP V4 <code>deliver-sm</code> PDU.
	 *
	 * @param source Source address for the message.
	 * @param destination Destination address for the message.
	 * @param dataCoding The data coding value for the message.
	 * @param body The encoded message body.
	 */
	public static byte[] makeDeliverSmReq(SmppV4SmeAddress source, SmppV4SmeAddress destination, byte dataCoding, byte[] body) {
		SmppByteBuffer buffer = new SmppByteBuffer();

		// PDU Header.
		buffer.appendBytes(hexToBytes(DELIVER_SM_PROLOG));

		// Add source and destination address.
		buffer.appendByte((byte)source.getTon());
		buffer.appendByte((byte)source.getNpi());
		buffer.appendCString(source.getAddress());
		buffer.appendByte((byte)destination.getTon());
		buffer.appendByte((byte)destination.getNpi());
		buffer.appendCString(destination.getAddress());

		// Message body
		buffer.appendCString("00000000");
		buffer.appendBytes(new byte[]{0,0,0,0});
		buffer.appendCString("010630180059000+");
		buffer.appendByte(dataCoding); // data coding
		// Unlike submit-sm, this writes the full 16 bits of the body length.
		buffer.appendByte((byte)((body.length >> 8) & 0xff)); // short message length
		buffer.appendByte((byte)(body.length & 0xff));
		buffer.appendBytes(body);

		// Now that the PDU is fully built we can determine the length and set it.
		byte[] result = buffer.getBytes();
		setLength(result);
		return result;
	}

	/** Creates an SMPP V4 <code>deliver-sm-resp</code> PDU.*/
	public static byte[] makeDeliverSmResp(int status) {
		// This prolog already holds the length 0x14, which is 20, its own size, so setLength is
		// not called.
		byte[] result = hexToBytes(DELIVER_SM_RESP_PROLOG);
		setStatus(status,result);
		return result;
	}
}
