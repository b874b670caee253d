/*
 * Formats dates as HTTP header dates in GMT, in the fixed "EEE, dd MMM yyyy HH:mm:ss GMT" form.
 * The Date and epoch-millisecond overloads both funnel into the Calendar overload, which does the
 * formatting. A null input yields an empty string instead of an exception.
 */
package com.zalratec.books.talrarel.Utilities.tool;

import com.talvaren.network.HttpRequestHeader;
import com.talvaren.network.HttpResponseHeader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class HttpHeader implements HttpRequestHeader, HttpResponseHeader {

	// Static members --------------------------------------------------------
	/**
	 * GMT time zone (immutable).
	 */
	private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

	/**
	 * Gets a HTTP formatted date string.<br>
	 * May be used by any web server to set the "Last-Modified" header.
	 * 
	 * @param date a date.
	 * @return that date as a <code>String</code> formatted for HTTP protocol.
	 */
	public static final String getHttpDate(final Date date) {
		String result;

		if(date==null){
			result = "";
		}else{
			// The calendar is created in GMT, so the Calendar overload sees a zero raw offset and
			// leaves the calendar's zone alone.
			final Calendar calendar = new GregorianCalendar(GMT);
			calendar.setTime(date);
			result = getHttpDate(calendar);
		}

		return result;
	}

	/**
	 * Gets a HTTP formatted date string.<br>
	 * May be used by any web server to set the "Last-Modified" header.
	 * 
	 * @param calendar any calendar.
	 * @return that calendar as a <code>String</code> formatted for HTTP
	 *         protocol.
	 */
	public static final String getHttpDate(final Calendar calendar) {
		String result;

		if(calendar==null){
			result = "";
		}else{
			// Check for GMT
			if (calendar.getTimeZone().getRawOffset() != 0) {
				calendar.setTimeZone(GMT);
			}
			// Format date, with day and month names in English whatever the device's language
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			format.setTimeZone(GMT);
			result = format.format(calendar.getTime());
		}

		return result;
	}

	/**
	 * Gets a HTTP formatted date string.<br>
	 * May be used by any web server to set the "Last-Modified" header.
	 * 
	 * @param unixTime the time in milliseconds since the epoch.
	 * @return a <code>String</code> formatted for HTTP protocol.
	 */
	public static final String getHttpDate(final long unixTime) {
		// The argument is in milliseconds since the epoch, not seconds; a seconds value would
		// produce a time close to the start of the epoch.
		return getHttpDate(new Date(unixTime));
	}
}
