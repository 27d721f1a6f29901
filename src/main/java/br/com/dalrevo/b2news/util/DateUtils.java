package br.com.dalrevo.b2news.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** The text format of the portal's dates. */
    private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String convertDateToString(Date date, String pattern) {
        // Uses the device locale, so month and day names follow it. A null date throws.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Rewrites a server date in the given pattern; a text that does not parse is returned as it is.
     */
    public static String formatDateWithPattern(String serverDate, String pattern) {
        try {
            // Locale.US so the digits parse the same whatever the device locale. A null serverDate
            // throws and is not caught.
            Date date = new SimpleDateFormat(SERVER_PATTERN, Locale.US).parse(serverDate);
            // For example, "2020-03-05 14:30:00" with "dd/MM" gives "05/03".
            return convertDateToString(date, pattern);
        } catch (ParseException e) {
            return serverDate;
        }
    }
}
