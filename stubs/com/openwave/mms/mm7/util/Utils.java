// Stand-in for the MM7 SDK (no registry serves it): only the members Agora calls.
package com.openwave.mms.mm7.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ISO 8601 date-times as MM7 carries them.
 */
public class Utils {

    /**
     * Date, time, optional fraction, then an optional zone. A stray colon before the zone
     * ("...15:35:21:-05:00") is accepted, and so is an offset without its colon.
     */
    private static final Pattern ISO8601 = Pattern.compile(
        "(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})(?:[.,](\\d+))?:?"
        + "(Z|[+-]\\d{2}(?::?\\d{2})?)?");

    private Utils() { }

    /**
     * Reads an ISO 8601 date-time; without a zone it is local time.
     *
     * @throws IllegalArgumentException if the text is no such date-time.
     */
    public static Calendar convertDateFromISO8601(String text) {
        Matcher m = ISO8601.matcher(text == null ? "" : text.trim());
        if (!m.matches())
            throw new IllegalArgumentException("Not an ISO 8601 date-time: " + text);

        TimeZone zone = TimeZone.getDefault();
        String z = m.group(8);
        if ("Z".equals(z)) {
            zone = TimeZone.getTimeZone("GMT");
        }
        else if (z != null) {
            String digits = z.substring(1).replace(":", "");
            int minutes = Integer.parseInt(digits.substring(0, 2)) * 60
                + (digits.length() > 2 ? Integer.parseInt(digits.substring(2)) : 0);
            zone = TimeZone.getTimeZone("GMT" + z.charAt(0) + (minutes / 60) + ":"
                                        + (minutes % 60 < 10 ? "0" : "") + (minutes % 60));
        }

        Calendar cal = Calendar.getInstance(zone);
        cal.clear();
        cal.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1,
                Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)),
                Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
        if (m.group(7) != null)
            cal.set(Calendar.MILLISECOND, Integer.parseInt((m.group(7) + "00").substring(0, 3)));
        cal.getTimeInMillis();
        return cal;
    }

    /** Writes a date-time with its zone offset, e.g. 2005-05-07T15:35:21-05:00. */
    public static String convertDateToISO8601(Calendar cal) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
        format.setTimeZone(cal.getTimeZone());
        return format.format(cal.getTime());
    }
}
