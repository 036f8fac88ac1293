package network365.agora.connector.smsc.smpp;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.api.extensions.sms.SMSAddress;
import network365.agora.api.extensions.sms.SMSProp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduDeliverSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduDelivery;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduDeliveryReceipt;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduSubmitSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4SmeAddress;

/**
 * Converts Agora messages to SMPP V4 submit_sm PDUs, and the SMSC's deliver_sm and
 * delivery_receipt PDUs to messages.
 *
 * Text goes out in the SMSC default charset (GSM 03.38 unless configured) when that charset holds
 * every character, else in the secondary charset. The V4 data_coding values name the charsets:
 * 0 GSM 03.38, 1 IA5 (ASCII), 3 extended ASCII (Latin-1), 4 Shift-JIS, 5 JIS X 0208, 8 UCS2;
 * GSM binary content goes out as data_coding 2. The text/plain part of a multipart/alternative
 * message is sent, else its GSM binary part.
 *
 * PRIORITY 0 to 4 is priority_level 0, 5 to 8 is 1 and 9 is 3; levels 0, 1 and 2 or 3 decode to 0,
 * 5 and 9. The EXPIRY_DATE becomes a validity period counted from the DELIVERY_DATE (or from now),
 * in the finest unit that holds it.
 */
public class SmppV4MessageTranscoder {

    /** The longest SME address, in characters. */
    private static final int MAX_ADDRESS_LENGTH = 64;
    /** The highest type of number. */
    private static final int MAX_TON = 9;

    /** A 1-byte field (priority_level) that is not given. */
    private static final int NOT_GIVEN = 0xFF;
    /** The msg_class that names no class. */
    private static final int NO_MESSAGE_CLASS = 0xFFFF;
    /** The msg_class bit that asks for a replace. */
    private static final int REPLACE_BIT = 0x8000;

    private static final int DCS_BINARY = 2;
    /** The text data_coding values and their charsets (null is GSM 03.38). */
    private static final int[] DCS_VALUES = {0, 1, 3, 4, 5, 8};
    private static final String[] DCS_CHARSETS = {
        null, "US-ASCII", "ExtendedASCII", "Shift_JIS", "JIS0208", "UTF-16BE"
    };

    /** Minutes in each validity period unit: minute, hour, day, week, month, year. */
    private static final long[] UNIT_MINUTES = {1, 60, 1440, 10080, 43200, 525600};
    private static final int MAX_OFFSET = 255;

    private final SmppV4InitiatorConfig config;
    private final ConnectionContext context;
    /** Reads message states and looks up charsets as for SMPP 3.x. */
    private final SMPPMessageTranscoder smppTranscoder;

    public SmppV4MessageTranscoder(SmppV4InitiatorConfig config, ConnectionContext context) {
        this.config = config;
        this.context = context;
        this.smppTranscoder = new SMPPMessageTranscoder(config, context);
    }

    // ---- encoding ----

    /**
     * Encodes a message as a submit_sm without destination addresses; registered_delivery_mode
     * follows the message's DELIVERY_STATUS_REQUESTED. A message without FROM has no source
     * address, and one without CONTENT_TYPE an empty short message.
     *
     * @throws SMPPEncodingException if the originator is no valid SMS address, or the content type
     *             or charset has no V4 data_coding.
     */
    public SmppV4PduSubmitSm encodeSmppV4SubmitSmNoRecipients(Message msg)
            throws SMPPEncodingException {
        SmppV4PduSubmitSm pdu = new SmppV4PduSubmitSm(context);
        PropertySet[] from = SMPPMessageTranscoder.addressList(msg, Prop.FROM);
        if (from.length > 0) {
            SmppV4SmeAddress source = smeAddress(from[0]);
            if (source == null) {
                throw new SMPPEncodingException("Invalid originator " + from[0]);
            }
            pdu.setSourceAddrTon(source.getTon());
            pdu.setSourceAddrNpi(source.getNpi());
            pdu.setSourceAddr(source.getAddress());
        }
        if (msg.containsProperty(Prop.PRIORITY)) {
            pdu.setPriorityLevel(encodePriority(SMPPMessageTranscoder.intProperty(msg,
                    Prop.PRIORITY, 0)));
        }
        Date delivery = SMPPMessageTranscoder.dateProperty(msg, Prop.DELIVERY_DATE);
        pdu.setScheduleDeliveryTime(delivery);
        Date expiry = SMPPMessageTranscoder.dateProperty(msg, Prop.EXPIRY_DATE);
        if (expiry != null) {
            encodeValidityPeriod(pdu, delivery == null ? new Date() : delivery, expiry);
        }
        pdu.setRegisteredDeliveryMode(SMPPMessageTranscoder.isSet(msg,
                Prop.DELIVERY_STATUS_REQUESTED) ? 1 : 0);
        encodeContent(pdu, msg);
        return pdu;
    }

    /**
     * Encodes a message as a submit_sm to the recipients, which must be valid SMS addresses (see
     * smeAddress), each number with the configured suffix. A receipt is requested if a recipient
     * requests delivery status.
     */
    SmppV4PduSubmitSm encodeSubmitSm(Message msg, List recipients) throws SMPPEncodingException {
        SmppV4PduSubmitSm pdu = encodeSmppV4SubmitSmNoRecipients(msg);
        boolean receipt = false;
        for (Iterator it = recipients.iterator(); it.hasNext();) {
            PropertySet recipient = (PropertySet) it.next();
            SmppV4SmeAddress destination = smeAddress(recipient);
            if (destination == null) {
                throw new SMPPEncodingException("Invalid recipient " + recipient);
            }
            destination.setAddress(destination.getAddress() + config.getRecipientMsnSuffix());
            pdu.addDestAddress(destination);
            receipt |= SMPPMessageTranscoder.requestsDeliveryStatus(msg, recipient);
        }
        pdu.setRegisteredDeliveryMode(receipt ? 1 : 0);
        return pdu;
    }

    /**
     * @return the address as a V4 SME address, or null if it is no valid SMS address: a number of
     *         1 to 64 characters, TON 0 to 9 and an NPI SMPP defines.
     */
    static SmppV4SmeAddress smeAddress(PropertySet address) {
        if (!SMSAddress.ADDRESS_TYPE.equals(SMPPMessageTranscoder.stringProperty(address,
                Prop.ADDRESS_TYPE, null))) {
            return null;
        }
        String msisdn = SMPPMessageTranscoder.stringProperty(address, Prop.ADDRESS, "");
        int ton = SMPPMessageTranscoder.intProperty(address, SMSProp.SMS_TON, 0);
        int npi = SMPPMessageTranscoder.intProperty(address, SMSProp.SMS_NPI, 1);
        if (msisdn.length() == 0 || msisdn.length() > MAX_ADDRESS_LENGTH || ton < 0
                || ton > MAX_TON || !SMPPMessageTranscoder.isValidNpi(npi)) {
            return null;
        }
        return new SmppV4SmeAddress(ton, npi, msisdn);
    }

    private static int encodePriority(int priority) {
        if (priority < 5) {
            return 0;
        }
        return priority < 9 ? 1 : 3;
    }

    private static int decodePriority(int level) {
        if (level == 0) {
            return 0;
        }
        return level == 1 ? 5 : 9;
    }

    /**
     * Sets the validity period to the time from start to expiry, rounded up to the finest unit
     * that holds it; none if expiry is not after start.
     */
    private static void encodeValidityPeriod(SmppV4PduSubmitSm pdu, Date start, Date expiry) {
        long minutes = (expiry.getTime() - start.getTime() + 59999) / 60000;
        if (minutes <= 0) {
            return;
        }
        int units = 0;
        long offset = minutes;
        while (units < UNIT_MINUTES.length) {
            offset = (minutes + UNIT_MINUTES[units] - 1) / UNIT_MINUTES[units];
            if (offset <= MAX_OFFSET) {
                break;
            }
            units++;
        }
        if (units == UNIT_MINUTES.length) {
            units--;
            offset = MAX_OFFSET;
        }
        pdu.setValidityPeriod((int) offset, units);
    }

    /**
     * Sets data_coding and the short message: text (of a text/plain or delivery-status message, or
     * the text/plain alternative) in the default or the secondary charset, or GSM binary content.
     */
    private void encodeContent(SmppV4PduSubmitSm pdu, Message msg) throws SMPPEncodingException {
        String type = SMPPMessageTranscoder.stringProperty(msg, Prop.CONTENT_TYPE, null);
        if (type == null) {
            return;
        }
        PropertySet part = msg;
        if (SMPPMessageTranscoder.CONTENT_MULTIPART_ALTERNATIVE.equals(type)) {
            part = SMPPMessageTranscoder.alternative(msg);
            type = SMPPMessageTranscoder.stringProperty(part, Prop.CONTENT_TYPE, null);
        }
        if (SMPPMessageTranscoder.CONTENT_BINARY.equals(type)) {
            pdu.setDataCoding(DCS_BINARY);
            try {
                pdu.setShortMessage(part.getBytes(Prop.BINARY_CONTENT));
            } catch (PropertyNotFoundException e) {
                pdu.setShortMessage(new byte[0]);
            }
        } else if (SMPPMessageTranscoder.CONTENT_TEXT.equals(type)
                || SMPPMessageTranscoder.CONTENT_DELIVERY_STATUS.equals(type)) {
            String text = SMPPMessageTranscoder.stringProperty(part, Prop.TEXT_CONTENT, "");
            try {
                Charset charset = smppTranscoder.lookupCharset(config.getSmscDefaultCharset());
                if (!charset.newEncoder().canEncode(text)) {
                    charset = smppTranscoder.lookupCharset(config.getSmscSecondaryCharset());
                    if (!charset.newEncoder().canEncode(text)) {
                        throw new SMPPEncodingException("The text cannot be encoded in "
                                + charset.name());
                    }
                }
                pdu.setDataCoding(dataCodingFor(charset));
                pdu.setShortMessage(text.getBytes(charset));
            } catch (IllegalArgumentException e) {
                throw new SMPPEncodingException("Unknown charset: " + e.getMessage());
            }
        } else {
            throw new SMPPEncodingException("Unsupported content type " + type);
        }
    }

    private int dataCodingFor(Charset charset) throws SMPPEncodingException {
        for (int i = 0; i < DCS_VALUES.length; i++) {
            if (charset.equals(smppTranscoder.lookupCharset(DCS_CHARSETS[i]))) {
                return DCS_VALUES[i];
            }
        }
        throw new SMPPEncodingException("No SMPP V4 data_coding for charset " + charset.name());
    }

    // ---- decoding ----

    /**
     * Decodes a deliver_sm: addresses, content, REPLACE_EXISTING from the msg_class, PRIORITY and
     * the submit time stamp as MESSAGE_SENT_TIMESTAMP.
     */
    public Message decodeDeliverSm(SmppV4PduDeliverSm pdu) throws SMPPDecodingException {
        Message msg = decodeDelivery(pdu);
        int messageClass = pdu.getMessageClass();
        msg.setBoolean(Prop.REPLACE_EXISTING, messageClass != NO_MESSAGE_CLASS
                && (messageClass & REPLACE_BIT) != 0);
        if (pdu.getPriorityLevel() != NOT_GIVEN) {
            msg.setInt(Prop.PRIORITY, decodePriority(pdu.getPriorityLevel()));
        }
        if (pdu.getSubmitTimeStamp() != null) {
            msg.setDate(Prop.MESSAGE_SENT_TIMESTAMP, pdu.getSubmitTimeStamp());
        }
        return msg;
    }

    /**
     * Decodes a delivery_receipt into a message/delivery-status message (a binary receipt keeps
     * its content type) whose DELIVERY_CORRELATION_ID is the msg_reference, with the submit and
     * done dates, the DELIVERY_STATUS of the message_state, the network_error_code as
     * DELIVERY_STATUS_REASON_CODE and the text as DELIVERY_STATUS_MESSAGE.
     */
    public Message decodeDeliveryReceipt(SmppV4PduDeliveryReceipt pdu)
            throws SMPPDecodingException {
        Message msg = decodeDelivery(pdu);
        if (msg.containsProperty(Prop.TEXT_CONTENT)) {
            msg.setString(Prop.CONTENT_TYPE, SMPPMessageTranscoder.CONTENT_DELIVERY_STATUS);
            msg.setString(Prop.DELIVERY_STATUS_MESSAGE, SMPPMessageTranscoder.stringProperty(msg,
                    Prop.TEXT_CONTENT, ""));
        }
        msg.setStringArray(Prop.DELIVERY_CORRELATION_ID, new String[] {pdu.getMsgReference()});
        if (pdu.getSubmitDate() != null) {
            msg.setDate(Prop.MESSAGE_SENT_TIMESTAMP, pdu.getSubmitDate());
        }
        if (pdu.getDoneDate() != null) {
            msg.setDate(Prop.DELIVERY_STATUS_TIMESTAMP, pdu.getDoneDate());
        }
        smppTranscoder.decodeMessageState(msg, pdu.getMessageState());
        msg.setInt(Prop.DELIVERY_STATUS_REASON_CODE, pdu.getNetworkErrorCode());
        return msg;
    }

    /**
     * Decodes the addresses and the content: text in the charset of the data_coding, else
     * binary content.
     */
    private Message decodeDelivery(SmppV4PduDelivery pdu) throws SMPPDecodingException {
        Message msg = MessageFactory.createMessage();
        msg.setPropertySetArray(Prop.FROM, new Address[] {address(pdu.getSourceAddrTon(),
                pdu.getSourceAddrNpi(), pdu.getSourceAddr())});
        msg.setPropertySetArray(Prop.TO, new Address[] {address(pdu.getDestAddrTon(),
                pdu.getDestAddrNpi(), pdu.getDestinationAddr())});
        Charset charset = charsetFor(pdu.getDataCoding());
        if (charset == null) {
            msg.setString(Prop.CONTENT_TYPE, SMPPMessageTranscoder.CONTENT_BINARY);
            msg.setBytes(Prop.BINARY_CONTENT, pdu.getShortMessage());
        } else {
            msg.setString(Prop.CONTENT_TYPE, SMPPMessageTranscoder.CONTENT_TEXT);
            msg.setString(Prop.TEXT_CONTENT, new String(pdu.getShortMessage(), charset));
        }
        return msg;
    }

    /**
     * @return the charset of text with this data_coding, or null for binary data.
     */
    private Charset charsetFor(int dataCoding) throws SMPPDecodingException {
        for (int i = 0; i < DCS_VALUES.length; i++) {
            if (DCS_VALUES[i] == dataCoding) {
                try {
                    return smppTranscoder.lookupCharset(DCS_CHARSETS[i]);
                } catch (IllegalArgumentException e) {
                    throw new SMPPDecodingException("No charset for data_coding " + dataCoding
                            + ": " + e.getMessage());
                }
            }
        }
        return null;
    }

    private static Address address(int ton, int npi, String msisdn) {
        return new SMSAddress(msisdn == null ? "" : msisdn, ton, npi).toAddress();
    }
}
