/*
 * Computes the Julian date of the current UTC instant once, in the constructor, and exposes it
 * through getJulianDate. The time is split into calendar fields, January and February are counted
 * as months 13 and 14 of the prior year, and a Gregorian correction b is added for dates past the
 * cutover tested in usesGregorian. The fields are then range-checked, and any failure is rethrown
 * unchecked through sneakyThrow.
 */
package com.galvotra.moon;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

public final class JulianDate {
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;
	private double dayFraction;
	private static SimpleTimeZone utcZone = new SimpleTimeZone(0, "Z");
	private double julianDate;
	private static final double MONTH_FACTOR = 30.6001;

	public final double getJulianDate() {
		return julianDate;
	}

	public JulianDate() {
		try {
			int b;
			GregorianCalendar calendar = new GregorianCalendar(utcZone);
			calendar.setTime(new Date());

			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH) + 1;
			day = calendar.get(Calendar.DAY_OF_MONTH);
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
			second = calendar.get(Calendar.SECOND);
			// Day of month plus the elapsed fraction of the day, so day 5 at 12:00:00 gives 5.5.
			dayFraction = (day + (((hour * 60 + minute) * 60 + second) / 86400.0));

			int logicalYear = year;
			int logicalMonth = month;
			// January and February count as months 13 and 14 of the previous year, which moves the
			// leap day to the end of the counted year.
			switch (logicalMonth) {
			case 1:
			case 2:
				--logicalYear;
				logicalMonth += 12;
				break;
			}

			boolean usesGregorian = year > 1582 || (year == 1582 && (month > 10 || (month == 10 && day > 4)));

			if (usesGregorian) {
				// With logicalYear 2024, reducedYear is 20, correction is -18, correctionReduced
				// is 5, so b is -13.
				int reducedYear = floorNonNegative(logicalYear / 100.0);
				int correction = 2 - reducedYear;
				int correctionReduced = floorNonNegative(reducedYear / 4.0);
				b = correction + correctionReduced;
			} else {
				b = 0;
			}

			julianDate = Math.floor(365.25 * (logicalYear + 4716)) + Math.floor(MONTH_FACTOR * (logicalMonth + 1)) + dayFraction + b - 1524.5;

			if (month <= 0 || month > 12 || day <= 0 || day > 31 || dayFraction < 0 || dayFraction >= 32 || hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0 || second > 59) {
				throw new Exception();
			}

		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Floors a non-negative value to an int; a negative input throws, and the exception is
	 * rethrown unchecked.
	 */
	private static int floorNonNegative(double value) {
		try {
			if (value < 0) {
				throw new Exception("Hey, this is negative: " + value);
			}

			return (int) Math.floor(value);

		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public final String toString() {
		return year + "-" + month + "-" + dayFraction + "(" + day + ")--" + hour + ":" + minute + ":" + second + "--" + julianDate;
	}

	// Rethrows any throwable without having to declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
