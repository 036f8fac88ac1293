/*
 * Simulates the receiving side of a handover status test with selected recipients, for one of two
 * protocol versions chosen at construction. simulate expects a submit_multi request assembled from
 * three template strings, sends a fixed response, and pauses. It then sends delivery report
 * deliver_sm PDUs and expects a deliver_sm_resp for each one. Those PDUs are not templates:
 * makeDeliveryReportPdus builds a delivery-status Message for three recipients and encodes it with
 * SMPPMessageTranscoder. protocolVersion drives both the request template and the transcoder's
 * context, and must be 1 or 2.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.extensions.smpp.SMPPProp;
import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SMPPEncodingException;
import network365.agora.connector.smsc.smpp.SMPPMessageTranscoder;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppByteBuffer;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppConnectorConfig;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduDeliverSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppProtocolException;
import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.HandoverStatusRecipientsSelectedMessage;
import network365.agora.unittest.framework.protocol.Simulation;

public class SmppHandoverStatusRecipientsSelectedMessage extends HandoverStatusRecipientsSelectedMessage {

    public SmppHandoverStatusRecipientsSelectedMessage(AddressFactory addressFactory, int pVersion) {
        super(addressFactory);
        // Only 1 and 2 are accepted later; any other value is stored here and fails the test when
        // simulate or makeDeliveryReportPdus reads it.
        protocolVersion = pVersion;
    }

    /** Simulates the message and returns the next sequence number. */
    public int simulate(Simulation simSession, String deviceName, int seqNum) {
        if (deviceName.equals("responder/submit-sm")) {

            // The request is assembled per version below, and the two variants differ only in the
            // middle piece.
            String SUBMIT_MULTI_REQ = null;

            // The byte after the destination list differs per protocol version
            switch(protocolVersion) {
                case 1 :
                    SUBMIT_MULTI_REQ = SUBMIT_MULTI_REQ_BEGIN +
                                       SUBMIT_MULTI_REQ_MIDDLE_33 +
                                       SUBMIT_MULTI_REQ_END;
                    break;

                case 2 :
                    SUBMIT_MULTI_REQ = SUBMIT_MULTI_REQ_BEGIN +
                                       SUBMIT_MULTI_REQ_MIDDLE_34 +
                                       SUBMIT_MULTI_REQ_END;
                    break;

                default :
                    // Assert.fail throws, so SUBMIT_MULTI_REQ is never used while it is still
                    // null.
                    Assert.fail(new StringBuffer()
                                     .append("Unknown protocol version ")
                                     .append(protocolVersion)
                                     .toString());
            }


            byte[] buf = simSession.hexToBytes(SUBMIT_MULTI_REQ);
            SmppPduUtils.setSequenceNumber(buf, seqNum);
            simSession.expect(buf);
            buf = simSession.hexToBytes(SUBMIT_MULTI_RESP_OK);
            SmppPduUtils.setSequenceNumber(buf, seqNum);
            simSession.send(buf);
            // Wait a bit so that the submit sm resp and the deliver sm don't come at the same time!
            Simulation.sleep(500);

            // Generate the deliver sm
            byte[][] pduBufs = makeDeliveryReportPdus();
            // The deliver_sm PDUs are numbered 1, 2 and so on by position, independent of seqNum,
            // and each must be acknowledged before the next one is sent.
            for (int i = 0; i < pduBufs.length; ++i) {
                buf = pduBufs[i];
                SmppPduUtils.setSequenceNumber(buf, (i + 1));
                simSession.send(buf);
                buf = simSession.hexToBytes(DELIVER_SM_RESP_OK);
                SmppPduUtils.setSequenceNumber(buf, (i + 1));
                simSession.expect(buf);
            }

        } else if (deviceName.equals("initiator/submit-sm")) {
            Assert.fail(new StringBuffer(128)
                        .append("Inappropriate test [")
                        .append(deviceName)
                        .append("] for handover simulation.")
                        .toString());
        } else {
            Assert.fail(new StringBuffer(128)
                        .append("Unrecognized command [")
                        .append(deviceName)
                        .append("] for similation.")
                        .toString());
        }
            // The deliver_sm numbering does not advance the caller's counter; only the
            // submit_multi pair counts, so seqNum + 1 is returned.
            return (seqNum + 1);
    }

    /**
     * Returns one encoded byte array per PDU produced by encodeDeliverSmDeliveryReport for the
     * three recipients; the count is whatever the transcoder returns.
     */
    private byte[][] makeDeliveryReportPdus()
    {
        // The factory is reset first, so the four getValid...Address calls below start from its
        // reset state rather than from whatever earlier use left behind.
        addressFactory.reset();
        Message msg = MessageFactory.createMessage();
        msg.setInt(Prop.ROUTING_IDENTIFIER, 1);
        Address[] to = { getValidOriginatorAddress() };
        // Checks that the inherited EXPECTED_RECIPIENTS length matches the fixed three-element
        // recips array and the EXPECTED_IDS indices 0 to 2 read in the loop.
        Assert.assertEquals(
                "Incorrect number of recips being handled!",
                EXPECTED_RECIPIENTS.length, 3);
        Address[] recips = {
                getValidRecipientAddress(),
                getValidRecipientAddress(),
                getValidRecipientAddress() };
        // Each recipient gets status 0, reason code 0, a fixed user message reference, and a
        // one-element correlation id array holding EXPECTED_IDS[i].
        for (int i = 0; i < recips.length; ++i) {
            recips[i].setInt(Prop.DELIVERY_STATUS, 0);
            recips[i].setInt(SMPPProp.USER_MESSAGE_REFERENCE, 0x1234);
            {
                String[] ids = new String[1];
                ids[0] = EXPECTED_IDS[i];
                recips[i].setStringArray(Prop.DELIVERY_CORRELATION_ID, ids);
            }
            int reasonOk = 0;
            recips[i].setInt(Prop.DELIVERY_STATUS_REASON_CODE, reasonOk);
        }
        msg.setPropertySetArray(Prop.TO, to);
        msg.setString(Prop.CONTENT_TYPE, "message/delivery-status");
        msg.setPropertySetArray(Prop.DELIVERY_STATUS_RECIPIENTS, recips);

        SmppConnectorConfig cfg = new SmppConnectorConfig();
        ConnectionContext ctx = new ConnectionContext(null);
        // This uses the same version switch as simulate: version 1 sets context byte 0x02 and
        // version 2 sets 0x03.
        switch(protocolVersion) {
            case 1 :
                ctx.protocolVersion = (byte) 0x02;
                break;
            case 2 :
                ctx.protocolVersion = (byte) 0x03;
                break;
            default :
                Assert.fail(new StringBuffer()
                                  .append("Unknown protocol version ")
                                  .append(protocolVersion)
                                  .toString());
        }
        SMPPMessageTranscoder mt =
                new SMPPMessageTranscoder(cfg, ctx);
        // Starting with an empty array keeps pdus definitely assigned; if encoding fails,
        // Assert.fail throws before pdus is read.
        SmppPduDeliverSm[] pdus = new SmppPduDeliverSm[0];
        try {
            pdus = mt.encodeDeliverSmDeliveryReport(msg);
        } catch (SMPPEncodingException e) {
            Assert.fail(new StringBuffer(128)
                        .append("Failed to encode delivery report PDUs. ")
                        .append(e.toString())
                        .toString());
        }
        byte[][] buffers = new byte[pdus.length][];
        for (int i = 0; i < pdus.length; ++i) {
            SmppByteBuffer buf = new SmppByteBuffer();
            try {
                // Each PDU is encoded into its own new SmppByteBuffer.
                buffers[i] = pdus[i].encode(buf).getBytes();
            } catch (SmppProtocolException e) {
            }
        }
        return buffers;
    }


    /**
     * This first part of the request template is shared by both versions. Its trailing spaces,
     * like the leading ones of the other two parts, only pad the concatenation, since whitespace
     * separates the hex bytes anyway.
     */
    private static final String SUBMIT_MULTI_REQ_BEGIN =
        "00 00 00 a5 " +    /* PDU length */
        "00 00 00 21 " +    /* PDU type = SUBMIT_MULTI */
        "00 00 00 00 " +    /* status code */
        "00 00 00 00 " +    /* sequence number */
        "00 03 01 35 " +
        "30 30 35 30 " +
        "00 06 01 01 " +
        "01 33 35 33 " +
        "38 36 32 34 " +
        "36 38 30 30 " +
        "30 00 01 02 " +
        "01 30 38 36 " +
        "32 34 36 38 " +
        "30 30 31 00 " +
        "01 01 01 33 " +
        "35 33 38 36 " +
        "32 34 36 38 " +
        "30 30 32 00 " +
        "01 02 01 30 " +
        "38 36 32 34 " +
        "36 38 30 30 " +
        "33 00 01 01 " +
        "01 33 35 33 " +
        "38 36 32 34 " +
        "36 38 30 30 " +
        "34 00 01 02 " +
        "01 30 38 36 " +
        "32 34 36 38 " +
        "30 30 35 00                                     ";

    /**
     * This is the version 1 middle piece; version 2 uses SUBMIT_MULTI_REQ_MIDDLE_34.
     */
    private static final String SUBMIT_MULTI_REQ_MIDDLE_33 =
        "            00                                  ";

    private static final String SUBMIT_MULTI_REQ_MIDDLE_34 =
        "            03                                  ";

    private static final String SUBMIT_MULTI_REQ_END =
        "               " +
        "00 00 00 00 " +
        "00 00 00 00 " +
        "27 " +             /* message length */
        "48 61 6e 64 " +
        "6f 76 65 72 " +
        "20 73 74 61 " +
        "74 75 73 20 " +
        "72 65 63 69 " +
        "70 69 65 6e " +
        "74 73 20 6d " +
        "65 73 73 61 " +
        "67 65 20 62 " +
        "6f 64 79";


    /**
     * This response is sent in both versions once the request has matched.
     */
    private static final String SUBMIT_MULTI_RESP_OK =
        "00 00 00 1A " +    /* PDU length */
        "80 00 00 21 " +    /* PDU type = SUBMIT_MULTI_RESP */
        "00 00 00 00 " +    /* status code */
        "00 00 00 00 " +    /* sequence number */
        "30 30 30 30 " +    /* multiple recipients message id */
        "31 32 33 34 " +
        "00 00";            /* no unsuccessful messages */

    /**
     * This is expected once per delivery report PDU, each time with that PDU's position-based
     * sequence number.
     */
    private static final String DELIVER_SM_RESP_OK =
        "00 00 00 11 " + // length
        "80 00 00 05 " + // id
        "00 00 00 00 " + // status
        "00 00 00 00 " + // seq num
        "00";           // empty C string

    /**
     * Set only by the constructor, and read by simulate and makeDeliveryReportPdus.
     */
    private int  protocolVersion;
}
