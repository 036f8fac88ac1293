package network365.agora.connector.smsc.smsjdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import network365.agora.api.Address;
import network365.agora.api.Prop;

/**
 * Conversions of the smsjdk SMPP connector: the text of an SMSC delivery receipt into a delivery
 * status recipient, and message ids between the SMSC's hex form and the decimal form its
 * receipts use.
 *
 * A receipt correlates with "SMPP:" and its id field, as the handover status of the submit does
 * (with the SMSC's hex ids decoded). Receipt dates ("YYMMDDhhmm") are read in the JVM's time
 * zone.
 */
public class SMPPMessageTranscoderUtils {

    /** Receipt "stat:" texts and the DELIVERY_STATUS each gives; any other text gives 0. */
    private static final String[] STAT_TEXTS = {"DELIVRD", "ACCEPTD", "UNDELIV"};
    private static final int[] STAT_STATUSES = {0, 1, 2};

    private static final Pattern RECEIPT_ID = Pattern.compile("\\bid:(\\S+)",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern RECEIPT_DONE_DATE = Pattern.compile("done date:(\\d{10})",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern RECEIPT_STAT = Pattern.compile("stat:(\\w+)",
            Pattern.CASE_INSENSITIVE);

    private SMPPMessageTranscoderUtils() {
    }

    /**
     * Sets the recipient of a delivery receipt from its text: DELIVERY_STATUS from the stat
     * field, DELIVERY_STATUS_TIMESTAMP from the done date (now if there is none) and
     * DELIVERY_CORRELATION_ID "SMPP:" and the id field (if there is one).
     */
    public static void prepareSmscToEsmeDeliveryRecepient(Address recipient, String receiptText) {
        Matcher m = RECEIPT_ID.matcher(receiptText);
        if (m.find()) {
            recipient.setStringArray(Prop.DELIVERY_CORRELATION_ID,
                    new String[] {"SMPP:" + m.group(1)});
        }

        int status = 0;
        m = RECEIPT_STAT.matcher(receiptText);
        if (m.find()) {
            for (int i = 0; i < STAT_TEXTS.length; i++) {
                if (STAT_TEXTS[i].equalsIgnoreCase(m.group(1))) {
                    status = STAT_STATUSES[i];
                }
            }
        }
        recipient.setInt(Prop.DELIVERY_STATUS, status);

        Date done = null;
        m = RECEIPT_DONE_DATE.matcher(receiptText);
        if (m.find()) {
            try {
                done = new SimpleDateFormat("yyMMddHHmm").parse(m.group(1));
            } catch (ParseException e) {
                done = null;
            }
        }
        recipient.setDate(Prop.DELIVERY_STATUS_TIMESTAMP, done == null ? new Date() : done);
    }

    /**
     * @return the hex message id as a decimal of at least 10 digits, as receipts give it.
     * @throws NumberFormatException if the id is no hex number below 2^63.
     */
    public static String decodeHexMessageId(String hexId) {
        return String.format("%010d", Long.valueOf(Long.parseLong(hexId, 16)));
    }

    /**
     * @return each character of the id as the two hex digits of its code.
     */
    public static String encodeMessageId(String id) {
        StringBuffer hex = new StringBuffer(id.length() * 2);
        for (int i = 0; i < id.length(); i++) {
            hex.append(String.format("%02X", Integer.valueOf(id.charAt(i) & 0xFF)));
        }
        return hex.toString();
    }
}
