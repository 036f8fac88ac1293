/*
 * Scripts an SMPP exchange for a handover status test and then checks the status message that
 * results from it. For the responder/submit-sm case, simulate runs three request/response pairs on
 * the Simulation. Each request is built from a hex template and expected from the code under test,
 * and each is answered by the shared success-response template, with the running seq stamped into
 * both. Any other case name fails the test. assertHandoverStatus then compares the status message
 * with the inherited message field: content type, correlation ids, addressee, three recipient
 * entries and the first recipient's delivery correlation id.
 */
package network365.agora.unittest.connector.smsjdk;

import junit.framework.Assert;

import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.unittest.connector.smpp.SmppPduUtils;
import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.HandoverStatusMessage;
import network365.agora.unittest.framework.protocol.Simulation;

public class SmsJdkHandoverStatusRecipientsDefaultMessage extends
                                                          HandoverStatusMessage
{
    public SmsJdkHandoverStatusRecipientsDefaultMessage(AddressFactory af)
    {
        super(af);
    }

    /**
     * First of three expected request templates, written as spaced hex text; simulate converts
     * REQ1, REQ2 and REQ3 with s.hexToBytes and expects them strictly in that order.
     */
    private static final String SUBMIT_MULTI_REQ1 =
            "00 00 00 4e " +
            "00 00 00 04 " +
            "00 00 00 00 00 00 00 01 " +
            "00 03 " +
            "01 35 30 30 35 30 00 " +
            "01 01 " +
            "33 35 33 38 36 32 34 36 38 30 30 30 00 " +
            "00 " +
            "00 00 00 00 00 00 00 00 " +
            "1c " +
            "48 61 6e 64 6f 76 65 72 20 73 74 61 74 75 73 20 6d 65 73 73 61 67 65 20 62 6f 64 79";

    private static final String SUBMIT_MULTI_REQ2 =
            "00 00 00 4c " +
            "00 00 00 04 " +
            "00 00 00 00 00 00 00 01 " +
            "00 03 " +
            "01 35 30 30 35 30 00 " +
            "02 01 30 38 36 32 34 36 38 30 30 31 00 " +
            "00 " +
            "00 00 00 00 00 00 00 00 " +
            "1c " +
            "48 61 6e 64 6f 76 65 72 20 73 74 61 74 75 73 20 6d 65 73 73 61 67 65 20 62 6f 64 79 ";

    private static final String SUBMIT_MULTI_REQ3 =
            "00 00 00 4e " +
            "00 00 00 04 " +
            "00 00 00 00 00 00 00 01 " +
            "00 03 " +
            "01 35 30 30 35 30 00 " +
            "01 01 " +
            "33 35 33 38 36 32 34 36 38 30 30 32 00 " +
            "00 " +
            "00 00 00 00 00 00 00 00 " +
            "1c " +
            "48 61 6e 64 6f 76 65 72 20 73 74 61 74 75 73 20 6d 65 73 73 61 67 65 20 62 6f 64 79";

    /**
     * A single response template answers every request; simulate reconverts it from hex before
     * each send and stamps it with the seq of the request it answers.
     */
    private static final String SUBMIT_MULTI_RESP_OK =
            "00 00 00 19 " +
            "80 00 00 04 " +
            "00 00 00 00 00 00 00 02 " +
            "30 30 66 66 66 66 66 66 " +
            "00";

    /**
     * Returns the next unused sequence number. For example, with seq = 7 the three pairs use 7, 8
     * and 9, and the method returns 10. Both fail branches throw from Assert.fail, so they never
     * reach the return.
     */
    public int simulate(Simulation s, String case_name, int seq)
    {
        if(case_name.equals("responder/submit-sm"))
        {
            byte[] pdu_bytes;

            pdu_bytes = s.hexToBytes(SUBMIT_MULTI_REQ1);
            // The request and its response get the same seq, which ties each response to the
            // request expected just before it.
            SmppPduUtils.setSequenceNumber(pdu_bytes, seq);
            s.expect(pdu_bytes);

            pdu_bytes = s.hexToBytes(SUBMIT_MULTI_RESP_OK);
            SmppPduUtils.setSequenceNumber(pdu_bytes, seq);
            s.send(pdu_bytes);

            // Advance before the next pair so each exchange carries its own sequence number.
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
        }
        else if (case_name.equals("initiator/submit-sm"))
        {
            // The initiator variant is rejected, because this class only scripts the side that
            // expects requests and sends responses.
            Assert.fail(new StringBuffer(128).append("Inappropriate test [")
                    .append(case_name)
                    .append("] for handover simulation.").toString());
        }
        else
        {
            Assert.fail(new StringBuffer(128).append("Unrecognized command [")
                    .append(case_name)
                    .append("] for similation.").toString());
        }
        // Pre-increment: seq still holds the last value used, so the caller receives one past it.
        return ++seq;
    }

    /**
     * Every property getter below can throw PropertyNotFoundException, which the catch turns into
     * a test failure carrying the exception text; other exceptions are not caught.
     */
    public void assertHandoverStatus(Message handover_message, boolean useHexIds)
    {
        try
        {
            Assert.assertEquals("Content types do not match. ",
                                "message/delivery-status",
                                handover_message.getString(Prop.CONTENT_TYPE));

            // The length check runs before indexing, so an array with fewer than two entries fails
            // with this message rather than throwing at index 1.
            Assert.assertEquals("Application correlation id array has an invalid length.",
                                2,
                                handover_message.getStringArray(Prop.CORRELATION_ID).length);

            Assert.assertEquals("Incorrect application correlation id.",
                                "APP:0000",
                                handover_message.getStringArray(Prop.CORRELATION_ID)[1]);

            // The status message goes back to the sender: its TO list must match the FROM list of
            // the inherited message.
            compareAddressLists("Originator lists do not match. ",
                                handover_message.getPropertySetArrayReadOnly(Prop.TO),
                                message.getPropertySetArrayReadOnly(Prop.FROM));

            PropertySet[] handover_recipients = handover_message.getPropertySetArrayReadOnly(Prop.DELIVERY_STATUS_RECIPIENTS);
            PropertySet[] recipients = message.getPropertySetArrayReadOnly(Prop.TO);

            // Entries are matched by position, so the handover recipients must keep the order of
            // the original TO list, and that list needs at least three entries or recipients[i]
            // throws.
            Assert.assertEquals("Invalid number of handover recipients.", 3, handover_recipients.length);

            for(int i=0; i<3; i++)
            {
                Assert.assertEquals("Handover recipient address type is invalid.",
                                    recipients[i].getString(Prop.ADDRESS_TYPE),
                                    handover_recipients[i].getString(Prop.ADDRESS_TYPE));

                Assert.assertEquals("Handover recipient address is invalid.",
                                    recipients[i].getString(Prop.ADDRESS),
                                    handover_recipients[i].getString(Prop.ADDRESS));

                Assert.assertEquals("Handover recipient type is invalid.",
                                    3,
                                    handover_recipients[i].getInt(Prop.DELIVERY_STATUS));
            }

            String[] deliveryCorrIds = handover_recipients[0].getStringArray(Prop.DELIVERY_CORRELATION_ID);
            Assert.assertEquals("Delivery Id array length incorrect", 1, deliveryCorrIds.length);
            // With useHexIds the id is expected to hold 16777215, the decimal value of hex ffffff;
            // without it, the hex text 00ffffff is expected unchanged.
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
