/*
 * Scripts a six-step SMPP exchange for a handover test with selected recipients, then checks the
 * status message built from it. For the responder/submit-sm case, simulate expects six request
 * templates in a fixed order. It answers each with the same success-response template, and both
 * PDUs of a pair receive the current seq. Every other case name fails. assertHandoverStatus reads
 * the status message together with the inherited message field and checks content type,
 * correlation ids, addressee, three recipient entries and one delivery correlation id.
 */
package network365.agora.unittest.connector.smsjdk;

import junit.framework.Assert;

import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.unittest.connector.smpp.SmppPduUtils;
import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.HandoverStatusRecipientsSelectedMessage;
import network365.agora.unittest.framework.protocol.Simulation;

public class SmsJdkHandoverStatusRecipientsSelectedMessage extends
                                                           HandoverStatusRecipientsSelectedMessage
{
    public SmsJdkHandoverStatusRecipientsSelectedMessage(AddressFactory af)
    {
        super(af);
    }

    /**
     * Six request templates, REQ1 to REQ6, follow in the same spaced-hex layout, and simulate
     * consumes them strictly in declaration order, one per exchange.
     */
    private static final String SUBMIT_MULTI_REQ1 =
            "00 00 00 59 " +
            "00 00 00 04 " +
            "00 00 00 00 00 00 00 02 " +
            "00 03 " +
            "01 35 30 30 35 30 00 " +
            "01 01 33 35 33 38 36 32 34 36 38 30 30 30 00 " +
            "00 " +
            "00 00 00 00 00 00 00 00 " +
            "27 " +
            "48 61 6E 64 6F 76 65 72 20 73 74 61 74 75 73 20 72 65 63 69 70 69 65 6E 74 73 20 6D 65 73 73 61 67 65 20 62 6F 64 79";

    private static final String SUBMIT_MULTI_REQ2 =
            "00 00 00 57 " +
            "00 00 00 04 " +
            "00 00 00 00 00 00 00 03 " +
            "00 03 " +
            "01 35 30 30 35 30 00 " +
            "02 01 30 38 36 32 34 36 38 30 30 31 00 " +
            "00 " +
            "00 00 00 00 00 00 00 00 " +
            "27 " +
            "48 61 6E 64 6F 76 65 72 20 73 74 61 74 75 73 20 72 65 63 69 70 69 65 6E 74 73 20 6D 65 73 73 61 67 65 20 62 6F 64 79";

    private static final String SUBMIT_MULTI_REQ3 =
            "00 00 00 59 " +
            "00 00 00 04 " +
            "00 00 00 00 00 00 00 04 " +
            "00 03 " +
            "01 35 30 30 35 30 00 " +
            "01 01 33 35 33 38 36 32 34 36 38 30 30 32 00 " +
            "00 " +
            "00 00 00 00 00 00 00 00 " +
            "27 " +
            "48 61 6E 64 6F 76 65 72 20 73 74 61 74 75 73 20 72 65 63 69 70 69 65 6E 74 73 20 6D 65 73 73 61 67 65 20 62 6F 64 79";

    private static final String SUBMIT_MULTI_REQ4 =
            "00 00 00 57 " +
            "00 00 00 04 " +
            "00 00 00 00 00 00 00 05 " +
            "00 03 " +
            "01 35 30 30 35 30 00 " +
            "02 01 30 38 36 32 34 36 38 30 30 33 00 " +
            "00 " +
            "00 00 00 00 00 00 00 00 " +
            "27 " +
            "48 61 6E 64 6F 76 65 72 20 73 74 61 74 75 73 20 72 65 63 69 70 69 65 6E 74 73 20 6D 65 73 73 61 67 65 20 62 6F 64 79";

    private static final String SUBMIT_MULTI_REQ5 =
            "00 00 00 59 " +
            "00 00 00 04 " +
            "00 00 00 00 00 00 00 06 " +
            "00 03 " +
            "01 35 30 30 35 30 00 " +
            "01 01 33 35 33 38 36 32 34 36 38 30 30 34 00 " +
            "00 " +
            "00 00 00 00 00 00 00 00 " +
            "27 " +
            "48 61 6E 64 6F 76 65 72 20 73 74 61 74 75 73 20 72 65 63 69 70 69 65 6E 74 73 20 6D 65 73 73 61 67 65 20 62 6F 64 79";

    private static final String SUBMIT_MULTI_REQ6 =
            "00 00 00 57 " +
            "00 00 00 04 " +
            "00 00 00 00 00 00 00 07 " +
            "00 03 " +
            "01 35 30 30 35 30 00 " +
            "02 01 30 38 36 32 34 36 38 30 30 35 00 " +
            "00 " +
            "00 00 00 00 00 00 00 00 " +
            "27 " +
            "48 61 6E 64 6F 76 65 72 20 73 74 61 74 75 73 20 72 65 63 69 70 69 65 6E 74 73 20 6D 65 73 73 61 67 65 20 62 6F 64 79";

    /**
     * Reused as the reply to all six requests; it is converted from hex again before each send so
     * it can take that exchange's seq.
     */
    private static final String SUBMIT_MULTI_RESP_OK =
            "00 00 00 19 " +
            "80 00 00 04 " +
            "00 00 00 00 00 00 00 02 " +
            "30 30 66 66 66 66 66 66 " +
            "00";

    /**
     * Returns the sequence number after the last exchange. For example, starting from seq = 2, the
     * six pairs use 2 through 7 and the method returns 8. If the test framework reports a mismatch
     * on an expect, the remaining pairs in this script depend on that framework's handling.
     */
    public int simulate(Simulation s, String case_name, int seq)
    {
        if(case_name.equals("responder/submit-sm"))
        {
            byte[] pdu_bytes;

            pdu_bytes = s.hexToBytes(SUBMIT_MULTI_REQ1);
            // Stamping the expected request with seq before s.expect means the comparison uses the
            // running number, not the number written in the template.
            SmppPduUtils.setSequenceNumber(pdu_bytes, seq);
            s.expect(pdu_bytes);

            pdu_bytes = s.hexToBytes(SUBMIT_MULTI_RESP_OK);
            // The response carries the same seq as the request it answers.
            SmppPduUtils.setSequenceNumber(pdu_bytes, seq);
            s.send(pdu_bytes);

            // Each increment moves to the next exchange; between the six pairs seq grows by five
            // in total, and the final pre-increment adds the sixth step.
            seq++;

            pdu_bytes = s.hexToBytes(SUBMIT_MULTI_REQ2);
            SmppPduUtils.setSequenceNumber(pdu_bytes, seq);
            s.expect(pdu_bytes);

            pdu_bytes = s.hexToBytes(SUBMIT_MULTI_RESP_OK);
            SmppPduUtils.setSequenceNumber(pdu_bytes, seq);
            s.send(pdu_bytes);

            seq++;

            pdu_bytes = s.hexToBytes(SUBMIT_MULTI_REQ3);
            SmppPduUtils.setSequenceNumber(pdu_bytes, seq);
            s.expect(pdu_bytes);

            pdu_bytes = s.hexToBytes(SUBMIT_MULTI_RESP_OK);
            SmppPduUtils.setSequenceNumber(pdu_bytes, seq);
            s.send(pdu_bytes);

            seq++;

            pdu_bytes = s.hexToBytes(SUBMIT_MULTI_REQ4);
            SmppPduUtils.setSequenceNumber(pdu_bytes, seq);
            s.expect(pdu_bytes);

            pdu_bytes = s.hexToBytes(SUBMIT_MULTI_RESP_OK);
            SmppPduUtils.setSequenceNumber(pdu_bytes, seq);
            s.send(pdu_bytes);

            seq++;

            pdu_bytes = s.hexToBytes(SUBMIT_MULTI_REQ5);
            SmppPduUtils.setSequenceNumber(pdu_bytes, seq);
            s.expect(pdu_bytes);

            pdu_bytes = s.hexToBytes(SUBMIT_MULTI_RESP_OK);
            SmppPduUtils.setSequenceNumber(pdu_bytes, seq);
            s.send(pdu_bytes);

            seq++;

            // Last pair of the script; after it nothing more is expected or sent for this case.
            pdu_bytes = s.hexToBytes(SUBMIT_MULTI_REQ6);
            SmppPduUtils.setSequenceNumber(pdu_bytes, seq);
            s.expect(pdu_bytes);

            pdu_bytes = s.hexToBytes(SUBMIT_MULTI_RESP_OK);
            SmppPduUtils.setSequenceNumber(pdu_bytes, seq);
            s.send(pdu_bytes);

        }
        else if (case_name.equals("initiator/submit-sm"))
        {
            // The initiator form of submit-sm is refused for this handover simulation, and the
            // thrown failure ends the method before the return.
            Assert.fail(new StringBuffer(128).append("Inappropriate test [")
                    .append(case_name)
                    .append("] for handover simulation.").toString());
        }
        else
        {
            // Any other case name is treated as unknown and fails the same way.
            Assert.fail(new StringBuffer(128).append("Unrecognized command [")
                    .append(case_name)
                    .append("] for similation.").toString());
        }
        // seq still holds the number used by the sixth pair, so the pre-increment hands the caller
        // the next unused value.
        return ++seq;
    }

    /**
     * All getters below may throw PropertyNotFoundException, and the catch reports it as a test
     * failure with the exception text. Failed assertions are not caught, so they propagate as
     * usual.
     */
    public void assertHandoverStatus(Message handover_message, boolean useHexIds)
    {
        try
        {
            Assert.assertEquals("Content types do not match. ",
                                "message/delivery-status",
                                handover_message.getString(Prop.CONTENT_TYPE));

            // Exactly two correlation ids are required; checking the length first keeps the
            // index-1 read below from throwing on a shorter array.
            Assert.assertEquals("Application correlation id array has an invalid length.",
                                2,
                                handover_message.getStringArray(Prop.CORRELATION_ID).length);

            // Only the second correlation id is compared; the first is not checked.
            Assert.assertEquals("Incorrect application correlation id.",
                                "APP:0000",
                                handover_message.getStringArray(Prop.CORRELATION_ID)[1]);

            // The status message is addressed back to the sender: its TO list must match the
            // inherited message's FROM list.
            compareAddressLists("Originator lists do not match. ",
                                handover_message.getPropertySetArrayReadOnly(Prop.TO),
                                message.getPropertySetArrayReadOnly(Prop.FROM));

            PropertySet[] handover_recipients = handover_message.getPropertySetArrayReadOnly(Prop.DELIVERY_STATUS_RECIPIENTS);
            PropertySet[] recipients = message.getPropertySetArrayReadOnly(Prop.TO);

            // The status must list exactly three recipients, even though six requests were
            // exchanged in simulate.
            Assert.assertEquals("Invalid number of handover recipients.", 3, handover_recipients.length);

            // Matching is by index against the inherited message's TO list, so order matters, and
            // that list must have at least three entries or recipients[i] throws.
            for(int i=0; i<3; i++)
            {
                Assert.assertEquals("Handover recipient address type is invalid.",
                                    recipients[i].getString(Prop.ADDRESS_TYPE),
                                    handover_recipients[i].getString(Prop.ADDRESS_TYPE));

                Assert.assertEquals("Handover recipient address is invalid.",
                                    recipients[i].getString(Prop.ADDRESS),
                                    handover_recipients[i].getString(Prop.ADDRESS));

                // Every one of the three entries must report delivery status 3.
                Assert.assertEquals("Handover recipient type is invalid.",
                                    3,
                                    handover_recipients[i].getInt(Prop.DELIVERY_STATUS));
            }

            // Only the first recipient's delivery correlation ids are read, and exactly one id is
            // allowed.
            String[] deliveryCorrIds = handover_recipients[0].getStringArray(Prop.DELIVERY_CORRELATION_ID);
            Assert.assertEquals("Delivery Id array length incorrect", 1, deliveryCorrIds.length);
            // When useHexIds is set, the expected id holds 16777215, which is hex ffffff written
            // in decimal; otherwise the hex form 00ffffff is expected as it stands.
            if(useHexIds)
            {
                Assert.assertEquals("Hex-decoded Delivery Id is invalid.",
                                    "SMPP:0016777215",
                                    deliveryCorrIds[0]);
            }
            else
            {
                Assert.assertEquals("Standard Delivery Id is invalid.",
                                    "SMPP:00ffffff",
                                    deliveryCorrIds[0]);
            }
        }
        catch (PropertyNotFoundException pnfe)
        {
            Assert.fail(new StringBuffer(128)
                    .append("Failed to find required property comparing messages: ")
                    .append(pnfe.toString())
                    .toString());
        }
    }
}
