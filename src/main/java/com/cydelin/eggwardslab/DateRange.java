/*
 * Maps the current local time to a named part of the day. getCurrentDateRange formats the hour and
 * minute as HH:mm, parses it and each range's bounds with PARSER, and returns the first name whose
 * bounds strictly contain the time, or null when none matches or parsing fails.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateRange {

	/**
	 * Bounds are exclusive and each max is one minute past the next start, so 11:00 falls in
	 * Morning; "24:01" relies on lenient parsing rolling over to 00:01 of the next day.
	 */
	public static final DateRange[] RANGES = {
		new DateRange("Morning",        "06:00", "11:01"),
		new DateRange("Afternoon",      "11:00", "14:01"),
		new DateRange("Late Afternoon", "14:00", "18:01"),
		new DateRange("Evening",        "18:00", "24:01"),
		new DateRange("Late Evening",   "00:00", "06:01") 
	};
	public static final Calendar CALENDAR = new GregorianCalendar();
	public static final SimpleDateFormat PARSER = new SimpleDateFormat("HH:mm");
	private static final StringBuffer BUFFER = new StringBuffer();
	
	public String name;
	public String min;
	public String max;
	
	public static final String getCurrentDateRange() {
		CALENDAR.setTimeInMillis(TimeUtils.millis());
		int hour = CALENDAR.get(Calendar.HOUR_OF_DAY);
		int min = CALENDAR.get(Calendar.MINUTE);
		// BUFFER is static and reused across calls, so it is emptied first.
		BUFFER.delete(0, BUFFER.length());
		if (hour < 10) {
			BUFFER.append("0");
		}
		BUFFER.append(hour);
		BUFFER.append(":");
		if (min < 10) {
			BUFFER.append("0");
		}
		BUFFER.append(min);
		try {
			Date date = PARSER.parse(BUFFER.toString());
			for (int i = 0; i < RANGES.length; i++) {
				DateRange r = RANGES[i];
				Date min_d = PARSER.parse(r.min);
				Date max_d = PARSER.parse(r.max);
				if (date.after(min_d) && date.before(max_d)) {		// strictly between min and max
					return r.name;
				}
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public DateRange(String name, String min, String max) {
		this.name = name;
		this.min = min;
		this.max = max;
	}
}
