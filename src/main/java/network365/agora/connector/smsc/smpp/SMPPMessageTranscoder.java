package network365.agora.connector.smsc.smpp;

import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.api.extensions.smpp.SMPPProp;
import network365.agora.api.extensions.sms.SMSAddress;
import network365.agora.api.extensions.sms.SMSProp;
import network365.agora.charset.gsm.GsmCharset;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppConnectorConfig;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPdu;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduDataSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduDeliverSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduMessage;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduShortMessage;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSingleShortMessage;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitMulti;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppProtocolException;
import network365.agora.utils.AliasedCharsets;

/**
 * Converts Agora messages to SMPP 3.3/3.4 submit_sm, submit_multi, deliver_sm and data_sm PDUs
 * and back, delivery receipts included.
 *
 * Text goes out in the SMSC's default charset (data_coding 0, GSM 03.38 unless configured) when
 * that charset holds every character, else in UCS2 (data_coding 8); the configured maps and the
 * built-in table give other charsets their data_coding values. GSM binary content goes out with
 * data_coding 4. A user data header, given pre-encoded or as concatenation and port properties,
 * leads the short message with the UDHI bit set in esm_class.
 *
 * Decoding keeps the raw esm_class, priority_flag and (under 3.4) registered_delivery, which win
 * when the message is encoded again, so a PDU survives the round trip.
 */
public class SMPPMessageTranscoder {

    static final String CONTENT_TEXT = "text/plain";
    static final String CONTENT_BINARY = "application/x-network365-agora-gsm-binary";
    static final String CONTENT_MULTIPART_ALTERNATIVE = "multipart/alternative";
    static final String CONTENT_DELIVERY_STATUS = "message/delivery-status";

    /** The longest address a 3.x submit_sm, submit_multi or deliver_sm carries. */
    static final int MAX_ADDRESS_LENGTH = 20;
    /** The longest address a data_sm carries. */
    private static final int MAX_DATA_SM_ADDRESS_LENGTH = 64;

    private static final int ESM_MODE_STORE_AND_FORWARD = 0x03;
    private static final int ESM_TYPE_MASK = 0x3C;
    private static final int ESM_RECEIPT = 0x04;
    private static final int ESM_RECEIPT_33 = 0x01;
    private static final int ESM_UDHI = 0x40;
    private static final int ESM_REPLY_PATH = 0x80;

    private static final int DCS_DEFAULT = 0;
    private static final int DCS_IA5 = 1;
    private static final int DCS_BINARY = 4;
    private static final int DCS_UCS2 = 8;
    private static final int DCS_MESSAGE_CLASS_GROUP = 0xF0;
    private static final String UCS2 = "UTF-16BE";

    /** Built-in data_coding values and their charsets. DCS 1 (IA5) is only read, never written. */
    private static final int[] DCS_VALUES = {DCS_IA5, 3, 5, 6, 7, DCS_UCS2, 13};
    private static final String[] DCS_CHARSETS = {
        "US-ASCII", "ISO-8859-1", "JIS0208", "ISO-8859-5", "ISO-8859-8", UCS2, "JIS0212"
    };

    /** SMPP 3.4 message_state names (3.3 receipt "stat:" values), indexed by state. */
    private static final String[] STATE_NAMES = {
        "SCHEDULED", "ENROUTE", "DELIVRD", "EXPIRED", "DELETED", "UNDELIV", "ACCEPTD", "UNKNOWN",
        "REJECTD"
    };
    /** DELIVERY_STATUS for each message_state; -1 where there is none. */
    private static final int[] STATUS_FOR_STATE = {-1, 1, 0, 5, 2, 2, 4, 1, 6};
    /** message_state for each DELIVERY_STATUS. */
    private static final int[] STATE_FOR_STATUS = {2, 1, 5, 0, 6, 3, 8};
    /** The 3.3 receipt "stat:" text for each DELIVERY_STATUS. */
    private static final String[] STAT_FOR_STATUS = {
        "DELIVRD", "UNKNOWN", "UNDELIV", "ENROUTE", "DELIVRD", "EXPIRED", "REJECTD"
    };

    /** Number plan indicators an address may carry. */
    private static final int[] VALID_NPIS = {0, 1, 3, 4, 5, 6, 8, 9, 10};
    private static final int MAX_TON = 6;

    private static final Pattern RECEIPT_ID = Pattern.compile("\\bid:(\\S*)",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern RECEIPT_SUBMIT_DATE = Pattern.compile("submit date:(\\d{10,12})",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern RECEIPT_DONE_DATE = Pattern.compile("done date:(\\d{10,12})",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern RECEIPT_STAT = Pattern.compile("stat:(\\w+)",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern RECEIPT_ERR = Pattern.compile("err:(\\d+)",
            Pattern.CASE_INSENSITIVE);

    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    private final SmppConnectorConfig config;
    private final ConnectionContext context;
    private final GsmCharset gsm = new GsmCharset();

    public SMPPMessageTranscoder(SmppConnectorConfig config, ConnectionContext context) {
        this.config = config;
        this.context = context;
    }

    // ---- encoding ----

    /**
     * Encodes a message to its SMS recipients (others are left out): a submit_sm for one, a
     * submit_multi for several.
     */
    public SmppPdu encodeSubmit(Message msg) throws SMPPEncodingException {
        return encodeSubmit(msg, smsRecipients(msg));
    }

    /**
     * Encodes a message to the given recipients, which must be SMS addresses: a submit_sm for
     * one, a submit_multi for several.
     */
    SmppPdu encodeSubmit(Message msg, List recipients) throws SMPPEncodingException {
        if (recipients.isEmpty()) {
            throw new SMPPEncodingException("The message has no SMS recipient");
        }
        try {
            SmppPduShortMessage pdu;
            if (recipients.size() == 1) {
                SmppPduSubmitSm submitSm = new SmppPduSubmitSm(context);
                encodeDestination(submitSm, (PropertySet) recipients.get(0));
                pdu = submitSm;
            } else {
                SmppPduSubmitMulti submitMulti = new SmppPduSubmitMulti(context);
                for (Iterator it = recipients.iterator(); it.hasNext();) {
                    SMSAddress to = smsAddress((PropertySet) it.next(), MAX_ADDRESS_LENGTH);
                    submitMulti.addDestAddr((byte) to.getTon(), (byte) to.getNpi(),
                            to.getMsisdn());
                }
                pdu = submitMulti;
            }
            encodeShortMessage(pdu, msg, false, recipients);
            return pdu;
        } catch (SmppProtocolException e) {
            throw new SMPPEncodingException("Cannot encode submit: " + e.getMessage());
        }
    }

    /**
     * Encodes a message as a deliver_sm to its first SMS recipient. A message/delivery-status
     * message is marked as a delivery receipt.
     */
    public SmppPdu encodeDeliver(Message msg) throws SMPPEncodingException {
        return encodeDeliver(msg, firstSmsRecipient(msg));
    }

    /**
     * Encodes a message as a deliver_sm to the given recipient, which must be an SMS address.
     */
    SmppPdu encodeDeliver(Message msg, PropertySet recipient) throws SMPPEncodingException {
        try {
            SmppPduDeliverSm pdu = new SmppPduDeliverSm(context);
            encodeDestination(pdu, recipient);
            encodeShortMessage(pdu, msg, true, Collections.singletonList(recipient));
            return pdu;
        } catch (SmppProtocolException e) {
            throw new SMPPEncodingException("Cannot encode deliver_sm: " + e.getMessage());
        }
    }

    /**
     * Encodes a message as an SMPP 3.4 data_sm to its first SMS recipient, the content in
     * message_payload.
     */
    public SmppPdu encodeDataSm(Message msg) throws SMPPEncodingException {
        try {
            SmppPduDataSm pdu = new SmppPduDataSm(context);
            pdu.setServiceType(serviceType(msg));
            SMSAddress from = originator(msg, MAX_DATA_SM_ADDRESS_LENGTH);
            if (from != null) {
                pdu.setSourceAddrTon((byte) from.getTon());
                pdu.setSourceAddrNpi((byte) from.getNpi());
                pdu.setSourceAddr(from.getMsisdn());
            }
            PropertySet recipient = firstSmsRecipient(msg);
            SMSAddress to = smsAddress(recipient, MAX_DATA_SM_ADDRESS_LENGTH);
            pdu.setDestAddrTon((byte) to.getTon());
            pdu.setDestAddrNpi((byte) to.getNpi());
            pdu.setDestinationAddr(to.getMsisdn());
            Content content = content(msg);
            pdu.setEsmClass(esmClass(msg, content, true));
            pdu.setRegisteredDelivery(registeredDelivery(msg,
                    Collections.singletonList(recipient)));
            pdu.setDataCoding((byte) content.dataCoding);
            pdu.setMessagePayload(content.userData());
            encodeOptional(pdu, msg);
            return pdu;
        } catch (SmppProtocolException e) {
            throw new SMPPEncodingException("Cannot encode data_sm: " + e.getMessage());
        }
    }

    /**
     * Encodes a delivery report as one deliver_sm receipt per DELIVERY_STATUS_RECIPIENT, each from
     * that recipient to the report's first valid SMS addressee. The receipt text has the SMPP 3.3
     * form; under 3.4 the receipt also travels in receipted_message_id, message_state,
     * network_error_code and user_message_reference.
     */
    public SmppPduDeliverSm[] encodeDeliverSmDeliveryReport(Message report)
            throws SMPPEncodingException {
        PropertySet[] recipients;
        try {
            recipients = report.getPropertySetArrayReadOnly(Prop.DELIVERY_STATUS_RECIPIENTS);
        } catch (PropertyNotFoundException e) {
            throw new SMPPEncodingException("The report has no delivery status recipients");
        }
        PropertySet destination = null;
        PropertySet[] to = addressList(report, Prop.TO);
        for (int i = 0; i < to.length && destination == null; i++) {
            if (isValidSmsAddress(to[i])) {
                destination = to[i];
            }
        }
        if (destination == null) {
            throw new SMPPEncodingException("The report has no valid SMS addressee");
        }
        SmppPduDeliverSm[] pdus = new SmppPduDeliverSm[recipients.length];
        try {
            for (int i = 0; i < recipients.length; i++) {
                PropertySet recipient = recipients[i];
                SmppPduDeliverSm pdu = new SmppPduDeliverSm(context);
                SMSAddress source = smsAddress(recipient, MAX_ADDRESS_LENGTH);
                pdu.setSourceAddrTon((byte) source.getTon());
                pdu.setSourceAddrNpi((byte) source.getNpi());
                pdu.setSourceAddr(source.getMsisdn());
                encodeDestination(pdu, destination);
                pdu.setEsmClass((byte) (isSmpp34() ? ESM_RECEIPT : ESM_RECEIPT_33));

                String receiptedId = encodeReceiptedMessageId(recipient);
                long numericId = 0;
                boolean hasReference = recipient.containsProperty(SMPPProp.USER_MESSAGE_REFERENCE);
                if (hasReference) {
                    numericId = recipient.getInt(SMPPProp.USER_MESSAGE_REFERENCE) & 0xFFFFFFFFL;
                    receiptedId = hexId(numericId);
                } else {
                    try {
                        numericId = Long.parseLong(receiptedId, 16) & 0xFFFFFFFFL;
                    } catch (NumberFormatException e) {
                        numericId = 0;
                    }
                }
                Content content = encodeText(receiptText(report, recipient, numericId));
                pdu.setDataCoding((byte) content.dataCoding);
                pdu.setShortMessage(content.body);
                if (isSmpp34()) {
                    if (hasReference) {
                        pdu.setUserMessageReference((int) numericId);
                    }
                    pdu.setReceiptedMessageId(receiptedId);
                    pdu.setMessageState(encodeMessageState(recipient));
                    byte[] networkErrorCode = encodeNetworkErrorCode(recipient);
                    if (networkErrorCode.length == 3) {
                        pdu.setNetworkErrorCode(networkErrorCode);
                    }
                }
                pdus[i] = pdu;
            }
        } catch (SmppProtocolException e) {
            throw new SMPPEncodingException("Cannot encode delivery report: " + e.getMessage());
        } catch (PropertyNotFoundException e) {
            throw new SMPPEncodingException("Cannot encode delivery report: " + e.getMessage());
        }
        return pdus;
    }

    /**
     * @return the date as an absolute SMPP time in GMT, "YYMMDDhhmmsst00+".
     */
    public String encodeDate(Date date) {
        Calendar c = new GregorianCalendar(GMT);
        c.setTime(date);
        return format2(c.get(Calendar.YEAR) % 100) + format2(c.get(Calendar.MONTH) + 1)
                + format2(c.get(Calendar.DAY_OF_MONTH)) + format2(c.get(Calendar.HOUR_OF_DAY))
                + format2(c.get(Calendar.MINUTE)) + format2(c.get(Calendar.SECOND))
                + (c.get(Calendar.MILLISECOND) / 100) + "00+";
    }

    /**
     * @return the DELIVERY_STATUS as an SMPP 3.4 message_state; 0 when there is none or no
     *         equivalent.
     */
    public int encodeMessageState(PropertySet ps) {
        int status = intProperty(ps, Prop.DELIVERY_STATUS, -1);
        return (status >= 0 && status < STATE_FOR_STATUS.length) ? STATE_FOR_STATUS[status] : 0;
    }

    /**
     * @return DELIVERY_STATUS_REASON_CODE as a 3-byte network_error_code, or no bytes when there
     *         is none.
     */
    public byte[] encodeNetworkErrorCode(PropertySet ps) {
        if (!ps.containsProperty(Prop.DELIVERY_STATUS_REASON_CODE)) {
            return new byte[0];
        }
        int code = intProperty(ps, Prop.DELIVERY_STATUS_REASON_CODE, 0);
        return new byte[] {(byte) (code >> 16), (byte) (code >> 8), (byte) code};
    }

    /**
     * @return the first DELIVERY_CORRELATION_ID, or "" when there is none.
     */
    public String encodeReceiptedMessageId(PropertySet ps) {
        try {
            String[] ids = ps.getStringArray(Prop.DELIVERY_CORRELATION_ID);
            return ids.length > 0 ? ids[0] : "";
        } catch (PropertyNotFoundException e) {
            return "";
        }
    }

    /**
     * @return the registered_delivery the property set asks for: under 3.4 its
     *         REGISTERED_DELIVERY if set; else a receipt request when DELIVERY_STATUS_REQUESTED is
     *         set (3.4 also asks for the SME acknowledgement, as it does for
     *         READ_CONFIRMATION_REQUESTED); else defaultValue.
     */
    public byte encodeRegisteredDelivery(PropertySet ps, byte defaultValue) {
        if (isSmpp34() && ps.containsProperty(SMPPProp.REGISTERED_DELIVERY)) {
            try {
                return ps.getByte(SMPPProp.REGISTERED_DELIVERY);
            } catch (PropertyNotFoundException e) {
                // checked above
            }
        }
        int value = 0;
        if (isSet(ps, Prop.DELIVERY_STATUS_REQUESTED)) {
            value |= isSmpp34() ? 0x05 : 0x01;
        }
        if (isSmpp34() && isSet(ps, Prop.READ_CONFIRMATION_REQUESTED)) {
            value |= 0x04;
        }
        return value == 0 ? defaultValue : (byte) value;
    }

    // ---- decoding ----

    public Message decodeSubmitSm(SmppPduSubmitSm pdu) throws SMPPException {
        return decodeShortMessage(pdu, new Address[] {destination(pdu)});
    }

    public Message decodeSubmitMulti(SmppPduSubmitMulti pdu) throws SMPPException {
        Address[] to = new Address[pdu.getNumberOfDests()];
        for (int i = 0; i < to.length; i++) {
            to[i] = address(pdu.getDestAddrTon(i), pdu.getDestAddrNpi(i),
                    pdu.getDestinationAddr(i));
        }
        return decodeShortMessage(pdu, to);
    }

    /**
     * Decodes a deliver_sm; a delivery receipt becomes a message/delivery-status message.
     *
     * @throws SMPPDecodingException if a receipt carries neither receipted_message_id nor a
     *             valid "id:" in its text.
     */
    public Message decodeDeliverSm(SmppPduDeliverSm pdu) throws SMPPException {
        Address to = destination(pdu);
        Message msg = decodeShortMessage(pdu, new Address[] {to});
        if (isReceipt(pdu.getEsmClass())) {
            decodeReceipt(msg, address(pdu.getSourceAddrTon(), pdu.getSourceAddrNpi(),
                    pdu.getSourceAddr()), to, pdu.getReceiptedMessageId(), pdu.getMessageState(),
                    pdu.getNetworkErrorCode());
        }
        return msg;
    }

    /**
     * Decodes an SMPP 3.4 data_sm, its content in message_payload; a delivery receipt becomes a
     * message/delivery-status message.
     */
    public Message decodeDataSm(SmppPduDataSm pdu) throws SMPPException {
        Address from = address(pdu.getSourceAddrTon(), pdu.getSourceAddrNpi(), pdu.getSourceAddr());
        Address to = address(pdu.getDestAddrTon(), pdu.getDestAddrNpi(), pdu.getDestinationAddr());
        byte[] payload = pdu.getMessagePayload();
        Message msg = decodeCommon(pdu, pdu.getServiceType(), from, new Address[] {to},
                pdu.getEsmClass(), pdu.getRegisteredDelivery(), pdu.getDataCoding(),
                payload == null ? new byte[0] : payload);
        if (isReceipt(pdu.getEsmClass())) {
            decodeReceipt(msg, from, to, pdu.getReceiptedMessageId(), pdu.getMessageState(),
                    pdu.getNetworkErrorCode());
        }
        return msg;
    }

    /**
     * Reads an absolute SMPP time "YYMMDDhhmmsstnnp". The quarter-hour offset nn is added for
     * p '+' and subtracted for '-'.
     *
     * @return the date, or null for "".
     * @throws SMPPDecodingException if the text is no absolute time.
     */
    public Date decodeDate(String text) throws SMPPDecodingException {
        if (text == null || text.length() == 0) {
            return null;
        }
        char sign = text.length() == 16 ? text.charAt(15) : ' ';
        if ((sign != '+' && sign != '-') || !isDigits(text.substring(0, 15))) {
            throw new SMPPDecodingException("Not an absolute time: [" + text + "]");
        }
        int quarters = Integer.parseInt(text.substring(13, 15));
        if (quarters > 48) {
            throw new SMPPDecodingException("Invalid time offset: [" + text + "]");
        }
        Calendar c = new GregorianCalendar(GMT);
        c.setLenient(false);
        c.clear();
        c.set(2000 + field(text, 0), field(text, 2) - 1, field(text, 4), field(text, 6),
                field(text, 8), field(text, 10));
        c.set(Calendar.MILLISECOND, (text.charAt(12) - '0') * 100);
        long time;
        try {
            time = c.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            throw new SMPPDecodingException("Invalid time: [" + text + "]");
        }
        long offset = quarters * 15L * 60 * 1000;
        return new Date(sign == '+' ? time + offset : time - offset);
    }

    /**
     * Sets DELIVERY_STATUS for an SMPP 3.4 message_state; states without an equivalent set
     * nothing.
     */
    public void decodeMessageState(PropertySet ps, int state) {
        if (state > 0 && state < STATUS_FOR_STATE.length) {
            ps.setInt(Prop.DELIVERY_STATUS, STATUS_FOR_STATE[state]);
        }
    }

    /**
     * Sets DELIVERY_STATUS_REASON_CODE to the network_error_code read as a 24-bit number.
     */
    public void decodeNetworkErrorCode(PropertySet ps, byte[] code) {
        if (code == null || code.length == 0) {
            return;
        }
        int value = 0;
        for (int i = 0; i < code.length; i++) {
            value = (value << 8) | (code[i] & 0xFF);
        }
        ps.setInt(Prop.DELIVERY_STATUS_REASON_CODE, value);
    }

    /**
     * Sets DELIVERY_CORRELATION_ID to the receipted message id.
     */
    public void decodeReceiptedMessageId(PropertySet ps, String id) {
        if (id != null) {
            ps.setStringArray(Prop.DELIVERY_CORRELATION_ID, new String[] {id});
        }
    }

    /**
     * Under 3.4 keeps the raw value as REGISTERED_DELIVERY and sets DELIVERY_STATUS_REQUESTED for
     * an SMSC receipt request and READ_CONFIRMATION_REQUESTED for an SME acknowledgement; under
     * 3.3 sets DELIVERY_STATUS_REQUESTED for a receipt request.
     */
    public void decodeRegisteredDelivery(PropertySet ps, byte registeredDelivery) {
        if (isSmpp34()) {
            ps.setByte(SMPPProp.REGISTERED_DELIVERY, registeredDelivery);
            int receipt = registeredDelivery & 0x03;
            if (receipt == 1 || receipt == 2) {
                ps.setBoolean(Prop.DELIVERY_STATUS_REQUESTED, true);
            }
            if ((registeredDelivery & 0x04) != 0) {
                ps.setBoolean(Prop.READ_CONFIRMATION_REQUESTED, true);
            }
        } else if ((registeredDelivery & 0x01) != 0) {
            ps.setBoolean(Prop.DELIVERY_STATUS_REQUESTED, true);
        }
    }

    // ---- addresses ----

    /**
     * @return whether the address is an SMS address a 3.x submit can carry: a number of 1 to 20
     *         characters with a defined TON and NPI.
     */
    static boolean isValidSmsAddress(PropertySet address) {
        try {
            return checkSmsAddress(address, MAX_ADDRESS_LENGTH) != null;
        } catch (SMPPEncodingException e) {
            return false;
        }
    }

    /**
     * @return the SMS address, or null if it is none.
     * @throws SMPPEncodingException if it is an invalid SMS address.
     */
    private static SMSAddress checkSmsAddress(PropertySet address, int maxLength)
            throws SMPPEncodingException {
        if (!SMSAddress.ADDRESS_TYPE.equals(stringProperty(address, Prop.ADDRESS_TYPE, null))) {
            return null;
        }
        String msisdn = stringProperty(address, Prop.ADDRESS, "");
        int ton = intProperty(address, SMSProp.SMS_TON, 0);
        int npi = intProperty(address, SMSProp.SMS_NPI, 1);
        if (msisdn.length() == 0 || msisdn.length() > maxLength || ton < 0 || ton > MAX_TON
                || !isValidNpi(npi)) {
            throw new SMPPEncodingException("Invalid SMS address " + ton + "/" + npi + "/"
                    + msisdn);
        }
        return new SMSAddress(msisdn, ton, npi);
    }

    /**
     * @return whether the number plan indicator is one SMPP defines.
     */
    static boolean isValidNpi(int npi) {
        for (int i = 0; i < VALID_NPIS.length; i++) {
            if (VALID_NPIS[i] == npi) {
                return true;
            }
        }
        return false;
    }

    private static SMSAddress smsAddress(PropertySet address, int maxLength)
            throws SMPPEncodingException {
        SMSAddress sms = checkSmsAddress(address, maxLength);
        if (sms == null) {
            throw new SMPPEncodingException("Not an SMS address: " + address);
        }
        return sms;
    }

    /**
     * @return the first FROM address as an SMS address, or null if the message has none.
     */
    private static SMSAddress originator(Message msg, int maxLength)
            throws SMPPEncodingException {
        PropertySet[] from = addressList(msg, Prop.FROM);
        return from.length == 0 ? null : smsAddress(from[0], maxLength);
    }

    private static List smsRecipients(Message msg) {
        PropertySet[] to = addressList(msg, Prop.TO);
        List recipients = new ArrayList();
        for (int i = 0; i < to.length; i++) {
            if (SMSAddress.ADDRESS_TYPE.equals(stringProperty(to[i], Prop.ADDRESS_TYPE, null))) {
                recipients.add(to[i]);
            }
        }
        return recipients;
    }

    private static PropertySet firstSmsRecipient(Message msg) throws SMPPEncodingException {
        List recipients = smsRecipients(msg);
        if (recipients.isEmpty()) {
            throw new SMPPEncodingException("The message has no SMS recipient");
        }
        return (PropertySet) recipients.get(0);
    }

    static PropertySet[] addressList(Message msg, String name) {
        try {
            return msg.getPropertySetArrayReadOnly(name);
        } catch (PropertyNotFoundException e) {
            return new PropertySet[0];
        }
    }

    private static void encodeDestination(SmppPduSingleShortMessage pdu, PropertySet address)
            throws SMPPEncodingException, SmppProtocolException {
        SMSAddress to = smsAddress(address, MAX_ADDRESS_LENGTH);
        pdu.setDestAddrTon((byte) to.getTon());
        pdu.setDestAddrNpi((byte) to.getNpi());
        pdu.setDestinationAddr(to.getMsisdn());
    }

    private static Address address(byte ton, byte npi, String msisdn) {
        return new SMSAddress(msisdn, ton & 0xFF, npi & 0xFF).toAddress();
    }

    private static Address destination(SmppPduSingleShortMessage pdu) {
        return address(pdu.getDestAddrTon(), pdu.getDestAddrNpi(), pdu.getDestinationAddr());
    }

    // ---- encoding helpers ----

    /** Encoded content: data_coding, the user data header (or null) and the body. */
    private static class Content {
        int dataCoding;
        byte[] udh;
        byte[] body;
        boolean deliveryStatus;

        /** @return [UDH length][UDH][body], or the body alone. */
        byte[] userData() {
            if (udh == null) {
                return body;
            }
            byte[] data = new byte[1 + udh.length + body.length];
            data[0] = (byte) udh.length;
            System.arraycopy(udh, 0, data, 1, udh.length);
            System.arraycopy(body, 0, data, 1 + udh.length, body.length);
            return data;
        }
    }

    /**
     * Fills the fields submit_sm, submit_multi and deliver_sm share; the destination is set
     * already.
     */
    private void encodeShortMessage(SmppPduShortMessage pdu, Message msg, boolean deliver,
            List recipients) throws SMPPEncodingException, SmppProtocolException {
        pdu.setServiceType(serviceType(msg));
        SMSAddress from = originator(msg, MAX_ADDRESS_LENGTH);
        if (from != null) {
            pdu.setSourceAddrTon((byte) from.getTon());
            pdu.setSourceAddrNpi((byte) from.getNpi());
            pdu.setSourceAddr(from.getMsisdn());
        }
        Content content = content(msg);
        pdu.setEsmClass(esmClass(msg, content, deliver));
        if (msg.containsProperty(SMSProp.SMS_PROTOCOL_IDENTIFIER)) {
            pdu.setProtocolId((byte) intProperty(msg, SMSProp.SMS_PROTOCOL_IDENTIFIER, 0));
        }
        pdu.setPriorityFlag(priorityFlag(msg));
        Date date = dateProperty(msg, Prop.DELIVERY_DATE);
        if (date != null) {
            pdu.setScheduleDeliveryTime(encodeDate(date));
        }
        date = dateProperty(msg, Prop.EXPIRY_DATE);
        if (date != null) {
            pdu.setValidityPeriod(encodeDate(date));
        }
        pdu.setRegisteredDelivery(registeredDelivery(msg, recipients));
        pdu.setReplaceIfPresentFlag(isSet(msg, Prop.REPLACE_EXISTING) ? 1 : 0);
        pdu.setDataCoding((byte) content.dataCoding);
        pdu.setShortMessage(content.userData());
        encodeOptional(pdu, msg);
    }

    /**
     * The registered_delivery of a PDU to the recipients: under 3.4 the message's
     * REGISTERED_DELIVERY if set; else a receipt request if a recipient requests delivery status
     * (see requestsDeliveryStatus), under 3.4 with the SME acknowledgement a
     * READ_CONFIRMATION_REQUESTED asks for.
     */
    private byte registeredDelivery(Message msg, List recipients) {
        if (isSmpp34() && msg.containsProperty(SMPPProp.REGISTERED_DELIVERY)) {
            return (byte) intProperty(msg, SMPPProp.REGISTERED_DELIVERY, 0);
        }
        int value = 0;
        for (Iterator it = recipients.iterator(); it.hasNext();) {
            if (requestsDeliveryStatus(msg, (PropertySet) it.next())) {
                value = 0x01;
            }
        }
        if (isSmpp34() && isSet(msg, Prop.READ_CONFIRMATION_REQUESTED)) {
            value |= 0x04;
        }
        return (byte) value;
    }

    /**
     * @return the recipient's DELIVERY_STATUS_REQUESTED, or the message's if the recipient has
     *         none.
     */
    static boolean requestsDeliveryStatus(Message msg, PropertySet recipient) {
        return isSet(recipient.containsProperty(Prop.DELIVERY_STATUS_REQUESTED) ? recipient : msg,
                Prop.DELIVERY_STATUS_REQUESTED);
    }

    /**
     * Sets the SMPP 3.4 optional parameters: the message class as dest_addr_subunit and the user
     * message reference.
     */
    private void encodeOptional(SmppPduMessage pdu, Message msg) throws SmppProtocolException {
        if (!isSmpp34()) {
            return;
        }
        if (msg.containsProperty(SMSProp.MESSAGE_CLASS)) {
            pdu.setDestAddrSubunit(intProperty(msg, SMSProp.MESSAGE_CLASS, 0) + 1);
        }
        if (msg.containsProperty(SMPPProp.USER_MESSAGE_REFERENCE)) {
            pdu.setUserMessageReference(intProperty(msg, SMPPProp.USER_MESSAGE_REFERENCE, 0));
        }
    }

    private static String serviceType(Message msg) {
        return stringProperty(msg, SMPPProp.SERVICE_TYPE, "");
    }

    /**
     * The raw ESM_CLASS if the message has one, else the store-and-forward mode (3.4), the
     * reply-path flag and, for a deliver_sm or data_sm of delivery status, the receipt type. The
     * UDHI bit follows the content.
     */
    private byte esmClass(Message msg, Content content, boolean deliver) {
        int esm;
        if (msg.containsProperty(SMPPProp.ESM_CLASS)) {
            esm = intProperty(msg, SMPPProp.ESM_CLASS, 0) & 0xFF;
        } else {
            if (deliver && content.deliveryStatus) {
                esm = isSmpp34() ? ESM_RECEIPT : ESM_RECEIPT_33;
            } else {
                esm = isSmpp34() ? ESM_MODE_STORE_AND_FORWARD : 0;
            }
            if (isSet(msg, SMSProp.SMS_SERVICE_CENTER_REPLY_PATH)) {
                esm |= ESM_REPLY_PATH;
            }
        }
        esm = (content.udh != null) ? (esm | ESM_UDHI) : (esm & ~ESM_UDHI);
        return (byte) esm;
    }

    /**
     * The raw priority flag if the message has one that still decodes to its PRIORITY, else the
     * highest flag for a PRIORITY above 5 and 0 for the others.
     */
    private int priorityFlag(Message msg) {
        int priority = intProperty(msg, Prop.PRIORITY, -1);
        int raw = intProperty(msg, SMPPProp.PRIORITY_FLAG, -1);
        if (raw >= 0 && (priority < 0 || decodePriority(raw) == priority)) {
            return raw;
        }
        if (priority > 5) {
            return isSmpp34() ? 3 : 1;
        }
        return 0;
    }

    private int decodePriority(int flag) {
        return flag >= (isSmpp34() ? 3 : 1) ? 9 : 5;
    }

    /**
     * Picks the content: text (of a text/plain or delivery-status message, or the text/plain part
     * of a multipart/alternative one) or GSM binary content, with its UDH.
     */
    private Content content(Message msg) throws SMPPEncodingException {
        String type = stringProperty(msg, Prop.CONTENT_TYPE, null);
        PropertySet part = msg;
        if (CONTENT_MULTIPART_ALTERNATIVE.equals(type)) {
            part = alternative(msg);
            type = stringProperty(part, Prop.CONTENT_TYPE, null);
        }
        Content content;
        if (CONTENT_TEXT.equals(type) || CONTENT_DELIVERY_STATUS.equals(type)) {
            content = encodeText(stringProperty(part, Prop.TEXT_CONTENT, ""));
            content.deliveryStatus = CONTENT_DELIVERY_STATUS.equals(type);
        } else if (CONTENT_BINARY.equals(type)) {
            content = new Content();
            content.dataCoding = DCS_BINARY;
            try {
                content.body = part.getBytes(Prop.BINARY_CONTENT);
            } catch (PropertyNotFoundException e) {
                content.body = new byte[0];
            }
        } else {
            throw new SMPPEncodingException("Unsupported content type " + type);
        }
        content.udh = encodeUdh(msg);
        if (!isSmpp34() && msg.containsProperty(SMSProp.MESSAGE_CLASS)
                && (content.dataCoding == DCS_DEFAULT || content.dataCoding == DCS_BINARY)) {
            content.dataCoding |= DCS_MESSAGE_CLASS_GROUP
                    | (intProperty(msg, SMSProp.MESSAGE_CLASS, 0) & 0x03);
        }
        return content;
    }

    /**
     * @return the text/plain part of a multipart/alternative message, else its GSM binary part.
     */
    static PropertySet alternative(Message msg) throws SMPPEncodingException {
        PropertySet[] parts;
        try {
            parts = msg.getPropertySetArrayReadOnly(Prop.MULTIPART_CONTENT);
        } catch (PropertyNotFoundException e) {
            throw new SMPPEncodingException("multipart/alternative message without parts");
        }
        String[] preferred = {CONTENT_TEXT, CONTENT_BINARY};
        for (int p = 0; p < preferred.length; p++) {
            for (int i = 0; i < parts.length; i++) {
                if (preferred[p].equals(stringProperty(parts[i], Prop.CONTENT_TYPE, null))) {
                    return parts[i];
                }
            }
        }
        throw new SMPPEncodingException("No text/plain or GSM binary alternative");
    }

    /**
     * Encodes text in the SMSC default charset if it holds every character, else in UCS2.
     */
    private Content encodeText(String text) throws SMPPEncodingException {
        Content content = new Content();
        try {
            Charset charset = defaultCharset();
            if (!charset.newEncoder().canEncode(text)) {
                charset = Charset.forName(UCS2);
            }
            content.dataCoding = dataCodingFor(charset);
            content.body = text.getBytes(charset);
        } catch (IllegalArgumentException e) {
            throw new SMPPEncodingException("Unknown charset: " + e.getMessage());
        }
        return content;
    }

    /**
     * @return the user's data_coding for the charset, else the built-in one, else 0.
     */
    private int dataCodingFor(Charset charset) {
        for (Iterator it = config.getCharsetToDcsMap().entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if (charset.equals(lookupCharset((String) entry.getKey()))) {
                return ((Integer) entry.getValue()).intValue();
            }
        }
        for (int i = 0; i < DCS_VALUES.length; i++) {
            if (DCS_VALUES[i] != DCS_IA5 && charset.equals(lookupCharset(DCS_CHARSETS[i]))) {
                return DCS_VALUES[i];
            }
        }
        return DCS_DEFAULT;
    }

    /**
     * @return the charset of text with this data_coding, or null for binary data.
     */
    private Charset charsetFor(int dataCoding) throws SMPPDecodingException {
        try {
            String name = (String) config.getDcsToCharsetMap().get(Integer.valueOf(dataCoding));
            if (name != null) {
                return lookupCharset(name);
            }
            if (dataCoding == DCS_DEFAULT) {
                return defaultCharset();
            }
            if ((dataCoding & DCS_MESSAGE_CLASS_GROUP) == DCS_MESSAGE_CLASS_GROUP) {
                return (dataCoding & DCS_BINARY) != 0 ? null : defaultCharset();
            }
            for (int i = 0; i < DCS_VALUES.length; i++) {
                if (DCS_VALUES[i] == dataCoding) {
                    return lookupCharset(DCS_CHARSETS[i]);
                }
            }
            return null;
        } catch (IllegalArgumentException e) {
            throw new SMPPDecodingException("No charset for data_coding " + dataCoding + ": "
                    + e.getMessage());
        }
    }

    private Charset defaultCharset() {
        return lookupCharset(config.getSmscDefaultCharset());
    }

    /**
     * @return the charset of that name or alias; null or "" is the GSM default alphabet.
     * @throws IllegalArgumentException if there is no such charset.
     */
    Charset lookupCharset(String name) {
        if (name == null || name.length() == 0 || name.equalsIgnoreCase(gsm.name())) {
            return gsm;
        }
        return Charset.forName(AliasedCharsets.lookup(name));
    }

    /**
     * @return the pre-encoded UDH, else one built from the concatenation and port properties, or
     *         null.
     */
    private static byte[] encodeUdh(Message msg) {
        if (msg.containsProperty(SMSProp.SMS_UDH_PREENCODED)) {
            try {
                return msg.getBytes(SMSProp.SMS_UDH_PREENCODED);
            } catch (PropertyNotFoundException e) {
                // checked above
            }
        }
        List elements = new ArrayList();
        if (msg.containsProperty(SMSProp.SMS_UDH_CONCAT_MESSAGE_REFERENCE)
                && msg.containsProperty(SMSProp.SMS_UDH_CONCAT_MESSAGE_MAXIMUM)
                && msg.containsProperty(SMSProp.SMS_UDH_CONCAT_MESSAGE_SEQUENCE)) {
            int reference = intProperty(msg, SMSProp.SMS_UDH_CONCAT_MESSAGE_REFERENCE, 0);
            int maximum = intProperty(msg, SMSProp.SMS_UDH_CONCAT_MESSAGE_MAXIMUM, 0);
            int sequence = intProperty(msg, SMSProp.SMS_UDH_CONCAT_MESSAGE_SEQUENCE, 0);
            if (reference > 0xFF) {
                elements.add(new byte[] {0x08, 4, (byte) (reference >> 8), (byte) reference,
                        (byte) maximum, (byte) sequence});
            } else {
                elements.add(new byte[] {0x00, 3, (byte) reference, (byte) maximum,
                        (byte) sequence});
            }
        }
        if (msg.containsProperty(SMSProp.SMS_UDH_DESTINATION_PORT_ADDRESS)) {
            int destination = intProperty(msg, SMSProp.SMS_UDH_DESTINATION_PORT_ADDRESS, 0);
            int origin = intProperty(msg, SMSProp.SMS_UDH_ORIGINATOR_PORT_ADDRESS, 0);
            elements.add(new byte[] {0x05, 4, (byte) (destination >> 8), (byte) destination,
                    (byte) (origin >> 8), (byte) origin});
        }
        if (elements.isEmpty()) {
            return null;
        }
        int length = 0;
        for (int i = 0; i < elements.size(); i++) {
            length += ((byte[]) elements.get(i)).length;
        }
        byte[] udh = new byte[length];
        int offset = 0;
        for (int i = 0; i < elements.size(); i++) {
            byte[] element = (byte[]) elements.get(i);
            System.arraycopy(element, 0, udh, offset, element.length);
            offset += element.length;
        }
        return udh;
    }

    /**
     * The text of an SMPP 3.3 receipt for one delivery status recipient.
     */
    private String receiptText(Message report, PropertySet recipient, long id) {
        Date submitted = dateProperty(recipient, Prop.MESSAGE_SENT_TIMESTAMP);
        if (submitted == null) {
            submitted = dateProperty(report, Prop.MESSAGE_SENT_TIMESTAMP);
        }
        Date done = dateProperty(recipient, Prop.DELIVERY_STATUS_TIMESTAMP);
        Date now = new Date();
        int status = intProperty(recipient, Prop.DELIVERY_STATUS, -1);
        String stat = (status >= 0 && status < STAT_FOR_STATUS.length) ? STAT_FOR_STATUS[status]
                : "UNKNOWN";
        SimpleDateFormat format = receiptDateFormat();
        int error = intProperty(recipient, Prop.DELIVERY_STATUS_REASON_CODE, 0);
        return "id:" + String.format("%010d", Long.valueOf(id)) + " sub:000 dlvrd:000 submit date:"
                + format.format(submitted == null ? now : submitted) + " done date:"
                + format.format(done == null ? now : done) + " stat:" + stat + " err:"
                + String.format("%03d", Integer.valueOf(error))
                + " text:";
    }

    private static SimpleDateFormat receiptDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmm");
        format.setTimeZone(GMT);
        format.setLenient(false);
        return format;
    }

    private static String hexId(long id) {
        return String.format("%08X", Long.valueOf(id));
    }

    // ---- decoding helpers ----

    /**
     * Decodes the fields submit_sm, submit_multi and deliver_sm share.
     */
    private Message decodeShortMessage(SmppPduShortMessage pdu, Address[] to)
            throws SMPPDecodingException {
        byte[] userData = pdu.getShortMessage();
        byte[] payload = pdu.getMessagePayload();
        if (userData.length == 0 && payload != null) {
            userData = payload;
        }
        Message msg = decodeCommon(pdu, pdu.getServiceType(), address(pdu.getSourceAddrTon(),
                pdu.getSourceAddrNpi(), pdu.getSourceAddr()), to, pdu.getEsmClass(),
                pdu.getRegisteredDelivery(), pdu.getDataCoding(), userData);
        msg.setByte(SMSProp.SMS_PROTOCOL_IDENTIFIER, pdu.getProtocolId());
        msg.setInt(SMPPProp.PRIORITY_FLAG, pdu.getPriorityFlag());
        msg.setInt(Prop.PRIORITY, decodePriority(pdu.getPriorityFlag()));
        Date date = decodeTime(pdu.getScheduleDeliveryTime());
        if (date != null) {
            msg.setDate(Prop.DELIVERY_DATE, date);
        }
        date = decodeTime(pdu.getValidityPeriod());
        if (date != null) {
            msg.setDate(Prop.EXPIRY_DATE, date);
        }
        msg.setBoolean(Prop.REPLACE_EXISTING, pdu.getReplaceIfPresentFlag() != 0);
        return msg;
    }

    /**
     * Decodes what every message PDU carries: addresses, service_type, esm_class,
     * registered_delivery, the content with its UDH, the message class and the user message
     * reference.
     */
    private Message decodeCommon(SmppPduMessage pdu, String serviceType, Address from,
            Address[] to, byte esm, byte registeredDelivery, byte dataCoding, byte[] userData)
            throws SMPPDecodingException {
        Message msg = MessageFactory.createMessage();
        msg.setPropertySetArray(Prop.FROM, new Address[] {from});
        msg.setPropertySetArray(Prop.TO, to);
        msg.setString(SMPPProp.SERVICE_TYPE, serviceType);
        msg.setByte(SMPPProp.ESM_CLASS, esm);
        msg.setBoolean(SMSProp.SMS_SERVICE_CENTER_REPLY_PATH, (esm & ESM_REPLY_PATH) != 0);
        decodeRegisteredDelivery(msg, registeredDelivery);

        byte[] body = userData;
        if ((esm & ESM_UDHI) != 0 && userData.length > 0) {
            int udhLength = userData[0] & 0xFF;
            if (udhLength + 1 > userData.length) {
                throw new SMPPDecodingException("UDH length " + udhLength
                        + " exceeds the short message");
            }
            byte[] udh = new byte[udhLength];
            System.arraycopy(userData, 1, udh, 0, udhLength);
            body = new byte[userData.length - 1 - udhLength];
            System.arraycopy(userData, 1 + udhLength, body, 0, body.length);
            msg.setBytes(SMSProp.SMS_UDH_PREENCODED, udh);
            decodeUdh(msg, udh);
        }
        int dcs = dataCoding & 0xFF;
        Charset charset = charsetFor(dcs);
        if (charset == null) {
            msg.setString(Prop.CONTENT_TYPE, CONTENT_BINARY);
            msg.setBytes(Prop.BINARY_CONTENT, body);
        } else {
            msg.setString(Prop.CONTENT_TYPE, CONTENT_TEXT);
            msg.setString(Prop.TEXT_CONTENT, new String(body, charset));
        }
        if ((dcs & DCS_MESSAGE_CLASS_GROUP) == DCS_MESSAGE_CLASS_GROUP) {
            msg.setInt(SMSProp.MESSAGE_CLASS, dcs & 0x03);
        }
        int subunit = pdu.getDestAddrSubunit();
        if (subunit >= 1 && subunit <= 4) {
            msg.setInt(SMSProp.MESSAGE_CLASS, subunit - 1);
        }
        int reference = pdu.getUserMessageReference();
        if (reference >= 0) {
            msg.setInt(SMPPProp.USER_MESSAGE_REFERENCE, reference);
        }
        return msg;
    }

    /**
     * Sets the concatenation and port properties from the UDH's information elements.
     */
    private static void decodeUdh(Message msg, byte[] udh) {
        int i = 0;
        while (i + 2 <= udh.length) {
            int iei = udh[i] & 0xFF;
            int length = udh[i + 1] & 0xFF;
            int data = i + 2;
            if (data + length > udh.length) {
                break;
            }
            if (iei == 0x00 && length == 3) {
                setConcatenation(msg, udh[data] & 0xFF, udh[data + 1], udh[data + 2]);
            } else if (iei == 0x08 && length == 4) {
                setConcatenation(msg, ((udh[data] & 0xFF) << 8) | (udh[data + 1] & 0xFF),
                        udh[data + 2], udh[data + 3]);
            } else if (iei == 0x04 && length == 2) {
                msg.setInt(SMSProp.SMS_UDH_DESTINATION_PORT_ADDRESS, udh[data] & 0xFF);
                msg.setInt(SMSProp.SMS_UDH_ORIGINATOR_PORT_ADDRESS, udh[data + 1] & 0xFF);
            } else if (iei == 0x05 && length == 4) {
                msg.setInt(SMSProp.SMS_UDH_DESTINATION_PORT_ADDRESS,
                        ((udh[data] & 0xFF) << 8) | (udh[data + 1] & 0xFF));
                msg.setInt(SMSProp.SMS_UDH_ORIGINATOR_PORT_ADDRESS,
                        ((udh[data + 2] & 0xFF) << 8) | (udh[data + 3] & 0xFF));
            }
            i = data + length;
        }
    }

    private static void setConcatenation(Message msg, int reference, byte maximum, byte sequence) {
        msg.setShort(SMSProp.SMS_UDH_CONCAT_MESSAGE_REFERENCE, (short) reference);
        msg.setShort(SMSProp.SMS_UDH_CONCAT_MESSAGE_MAXIMUM, (short) (maximum & 0xFF));
        msg.setShort(SMSProp.SMS_UDH_CONCAT_MESSAGE_SEQUENCE, (short) (sequence & 0xFF));
    }

    /**
     * @return whether esm_class marks a delivery receipt (3.3 also uses message mode 1).
     */
    private boolean isReceipt(byte esm) {
        return (esm & ESM_TYPE_MASK) == ESM_RECEIPT
                || (!isSmpp34() && (esm & 0x3F) == ESM_RECEIPT_33);
    }

    /**
     * Turns a decoded deliver_sm or data_sm into a receipt: a message/delivery-status message
     * whose one DELIVERY_STATUS_RECIPIENT is the receipt's source, correlated with the original
     * submit by "SMPP:originator:recipient:message id". The receipt comes from the SMPP 3.4
     * parameters when receipted_message_id is present, else from the 3.3 text, whose decimal id
     * becomes 8 hex digits.
     */
    private void decodeReceipt(Message msg, Address source, Address destination,
            String receiptedId, int messageState, byte[] networkErrorCode)
            throws SMPPDecodingException {
        Address recipient = MessageFactory.createAddress();
        source.copyTo(recipient);
        String id;
        if (receiptedId != null) {
            id = receiptedId;
            decodeMessageState(recipient, messageState);
            decodeNetworkErrorCode(recipient, networkErrorCode);
        } else {
            id = decodeReceiptText(recipient, stringProperty(msg, Prop.TEXT_CONTENT, ""));
        }
        recipient.setStringArray(Prop.DELIVERY_CORRELATION_ID, new String[] {
            "SMPP:" + stringProperty(destination, Prop.ADDRESS, "") + ":"
                    + stringProperty(source, Prop.ADDRESS, "") + ":" + id
        });
        msg.setString(Prop.CONTENT_TYPE, CONTENT_DELIVERY_STATUS);
        msg.setPropertySetArray(Prop.DELIVERY_STATUS_RECIPIENTS, new Address[] {recipient});
    }

    /**
     * Reads an SMPP 3.3 receipt text into the recipient: stat, err, submit and done dates.
     *
     * @return the message id as 8 hex digits.
     */
    private String decodeReceiptText(PropertySet recipient, String text)
            throws SMPPDecodingException {
        Matcher m = RECEIPT_ID.matcher(text);
        long id = -1;
        if (m.find()) {
            try {
                id = Long.parseLong(m.group(1));
            } catch (NumberFormatException e) {
                id = -1;
            }
        }
        if (id < 0 || id > 0xFFFFFFFFL) {
            throw new SMPPDecodingException("No valid message id in receipt [" + text + "]");
        }
        m = RECEIPT_STAT.matcher(text);
        if (m.find()) {
            for (int state = 0; state < STATE_NAMES.length; state++) {
                if (STATE_NAMES[state].equalsIgnoreCase(m.group(1))) {
                    decodeMessageState(recipient, state);
                }
            }
        }
        m = RECEIPT_ERR.matcher(text);
        if (m.find()) {
            recipient.setInt(Prop.DELIVERY_STATUS_REASON_CODE, Integer.parseInt(m.group(1)));
        }
        setReceiptDate(recipient, Prop.MESSAGE_SENT_TIMESTAMP, RECEIPT_SUBMIT_DATE.matcher(text));
        setReceiptDate(recipient, Prop.DELIVERY_STATUS_TIMESTAMP, RECEIPT_DONE_DATE.matcher(text));
        return hexId(id);
    }

    private void setReceiptDate(PropertySet recipient, String name, Matcher m) {
        if (m.find()) {
            try {
                // YYMMDDhhmm in GMT; a trailing ss is ignored.
                recipient.setDate(name, receiptDateFormat().parse(m.group(1).substring(0, 10)));
            } catch (ParseException e) {
                context.logEvent(70, "Ignoring receipt date " + m.group(1));
            }
        }
    }

    /**
     * Reads an absolute time, or a relative one ("YYMMDDhhmmss000R") counted from now.
     *
     * @return the date, or null for "".
     */
    private Date decodeTime(String text) throws SMPPDecodingException {
        if (text.length() == 16 && text.charAt(15) == 'R' && isDigits(text.substring(0, 15))) {
            Calendar c = new GregorianCalendar(GMT);
            int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
                Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
            for (int i = 0; i < fields.length; i++) {
                c.add(fields[i], field(text, 2 * i));
            }
            return c.getTime();
        }
        return decodeDate(text);
    }

    // ---- property helpers ----

    private boolean isSmpp34() {
        return context.protocolVersion == ConnectionContext.VERSION_34;
    }

    static boolean isSet(PropertySet ps, String name) {
        try {
            return ps.containsProperty(name) && ps.getBoolean(name);
        } catch (PropertyNotFoundException e) {
            return false;
        }
    }

    static int intProperty(PropertySet ps, String name, int defaultValue) {
        try {
            return ps.containsProperty(name) ? ps.getInt(name) : defaultValue;
        } catch (PropertyNotFoundException e) {
            return defaultValue;
        }
    }

    static String stringProperty(PropertySet ps, String name, String defaultValue) {
        try {
            return ps.containsProperty(name) ? ps.getString(name) : defaultValue;
        } catch (PropertyNotFoundException e) {
            return defaultValue;
        }
    }

    static Date dateProperty(PropertySet ps, String name) {
        try {
            return ps.containsProperty(name) ? ps.getDate(name) : null;
        } catch (PropertyNotFoundException e) {
            return null;
        }
    }

    private static boolean isDigits(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    private static int field(String text, int offset) {
        return Integer.parseInt(text.substring(offset, offset + 2));
    }

    private static String format2(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
