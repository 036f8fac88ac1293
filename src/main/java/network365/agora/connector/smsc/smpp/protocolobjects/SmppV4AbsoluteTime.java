package network365.agora.connector.smsc.smpp.protocolobjects;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import network365.agora.connector.smsc.smpp.SMPPDecodingException;
import network365.agora.connector.smsc.smpp.SMPPEncodingException;

/**
 * An SMPP V4 absolute time: the C-string "YYMMDDhhmmsstnnp" (year, month, day, hour, minute,
 * second, tenths of a second, an offset nn in quarter hours and its sign p), or the empty string
 * for no time. Times are written in GMT with the offset "00+". On reading, '+' adds nn quarter
 * hours to the stated time and '-' subtracts them, and YY 70 to 99 is 19YY, 00 to 69 is 20YY.
 */
public class SmppV4AbsoluteTime {

    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    private Date value;

    public SmppV4AbsoluteTime() {
    }

    public SmppV4AbsoluteTime(Date value) {
        this.value = value;
    }

    /**
     * @return the time, or null if there is none.
     */
    public Date getValue() {
        return value;
    }

    public void encode(SmppByteBuffer buffer) throws SMPPEncodingException {
        if (value == null) {
            buffer.appendCString("");
            return;
        }
        Calendar calendar = new GregorianCalendar(GMT);
        calendar.setTime(value);
        buffer.appendCString(String.format("%02d%02d%02d%02d%02d%02d%d00+",
                Integer.valueOf(calendar.get(Calendar.YEAR) % 100),
                Integer.valueOf(calendar.get(Calendar.MONTH) + 1),
                Integer.valueOf(calendar.get(Calendar.DAY_OF_MONTH)),
                Integer.valueOf(calendar.get(Calendar.HOUR_OF_DAY)),
                Integer.valueOf(calendar.get(Calendar.MINUTE)),
                Integer.valueOf(calendar.get(Calendar.SECOND)),
                Integer.valueOf(calendar.get(Calendar.MILLISECOND) / 100)));
    }

    public void decode(SmppByteBuffer buffer) throws SMPPDecodingException {
        String text;
        try {
            text = buffer.extractCString();
        } catch (SmppNotEnoughDataException e) {
            throw new SMPPDecodingException("Absolute time is not terminated");
        }
        value = text.length() == 0 ? null : parse(text);
    }

    private static Date parse(String text) throws SMPPDecodingException {
        char sign = text.charAt(text.length() - 1);
        if (text.length() != 16 || (sign != '+' && sign != '-')) {
            throw new SMPPDecodingException("Invalid absolute time: " + text);
        }
        for (int i = 0; i < 15; i++) {
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                throw new SMPPDecodingException("Invalid absolute time: " + text);
            }
        }
        int quarterHours = Integer.parseInt(text.substring(13, 15));
        if (quarterHours > 48) {
            throw new SMPPDecodingException("Invalid offset in absolute time: " + text);
        }
        Calendar calendar = new GregorianCalendar(GMT);
        calendar.clear();
        calendar.setLenient(false);
        int year = Integer.parseInt(text.substring(0, 2));
        calendar.set(year < 70 ? 2000 + year : 1900 + year,
                Integer.parseInt(text.substring(2, 4)) - 1, Integer.parseInt(text.substring(4, 6)),
                Integer.parseInt(text.substring(6, 8)), Integer.parseInt(text.substring(8, 10)),
                Integer.parseInt(text.substring(10, 12)));
        calendar.set(Calendar.MILLISECOND, 100 * (text.charAt(12) - '0'));
        long time;
        try {
            time = calendar.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            throw new SMPPDecodingException("Invalid absolute time: " + text);
        }
        long offset = quarterHours * 15 * 60 * 1000L;
        return new Date(sign == '+' ? time + offset : time - offset);
    }
}
