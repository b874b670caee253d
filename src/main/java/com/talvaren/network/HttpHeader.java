package com.talvaren.network;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class HttpHeader implements HttpRequestHeader, HttpResponseHeader {
    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

/**
 * Returns the date format used by HTTP headers for the GMT timezone.
 *
 * @param date A Date object that represents the date to be formatted.
 * @return A String representation of the date, or an empty string if date is null.
 */
public static final String getHttpDate(Date date) {
    String strDate;

    // A null date yields an empty string rather than throwing.
    if (date == null) {
        strDate = "";
    } else {
        Calendar calendar = new GregorianCalendar(GMT);
        calendar.setTime(date);
        strDate = getHttpDate(calendar);
    }

    return strDate;
}

/**
 * Returns the date format used by HTTP headers for the GMT timezone.
 *
 * @param calendar A Calendar object that represents the date to be formatted.
 * @return A String representation of the date, or an empty string if calendar is null.
 */
public static final String getHttpDate(Calendar calendar) {
    String strDate;

    if (calendar == null) {
        strDate = "";
    } else {
        // The calendar passed in is modified: its time zone is switched to GMT whenever its raw
        // offset is not zero.
        if (calendar.getTimeZone().getRawOffset() != 0) {
            calendar.setTimeZone(GMT);
        }
        // Day and month names in English, whatever the device's language, as HTTP dates need
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(GMT);
        strDate = format.format(calendar.getTime());
    }

    return strDate;
}

/**
 * Returns the date format used by HTTP headers for the GMT timezone.
 *
 * @param unixTime timestamp in milliseconds that represents the date to be formatted.
 * @return A String representation of the date.
 */
public static final String getHttpDate(long unixTime) {
    // unixTime is milliseconds since the epoch, as from System.currentTimeMillis().
    return getHttpDate(new Date(unixTime));
}
}
