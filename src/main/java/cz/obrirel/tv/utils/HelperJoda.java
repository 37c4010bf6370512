/*
 * Formats Joda-Time values as text using patterns built from small enum pieces, and converts local
 * dates and times into backend timestamps. Each public format overload reduces its input to epoch
 * milliseconds and ends in the long overload, which prints with the chosen zone and locale. An
 * empty piece list falls back to a default-locale style pattern. The day methods return string
 * resources for yesterday, today and tomorrow, and print any other date. The timestamp methods
 * move a local time out of any DST gap, floor it to the hour and return seconds.
 */
package cz.obrirel.tv.utils;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import cz.obrirel.tv.R;

import java.util.Locale;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.ReadableInstant;
import org.joda.time.ReadablePartial;
import org.joda.time.format.DateTimeFormat;

public final class HelperJoda {

	private static final String TAG = "___HelperJoda";
	/**
	 * Medium date plus medium time style pattern for the default locale, resolved once when the
	 * class loads.
	 */
	private static final String FORMAT_FULL = DateTimeFormat.patternForStyle("MM", ELocale.DEFAULT.instance);

	/**
	 * Joins the pieces' values in argument order, so DAY_OF_MONTH, DOT, MONTH gives "dd.MM"; with
	 * no pieces, FORMAT_FULL is used.
	 */
	private static String format(IGet... get) {
		final StringBuilder format = new StringBuilder();

		for (IGet g : get) {
			format.append(g.get());
		}

		return format.length() != 0 ? format.toString() : FORMAT_FULL;
	}

	public static String format(@NonNull final ReadablePartial dateTime, @NonNull ETimeZone zone, @NonNull ELocale locale, IGet... iGet) {
		// The partial's fields are read as UTC wall-clock values and turned into an instant, which
		// the long overload then renders in zone.
		LocalDateTime localDateTime = new LocalDateTime(dateTime, ETimeZone.UTC.instance);
		return format(localDateTime.toDateTime(ETimeZone.UTC.instance).getMillis(), zone, locale, iGet);
	}

	public static String format(@NonNull final LocalDate dateTime, @NonNull ETimeZone zone, @NonNull ELocale locale, IGet... iGet) {
		return format(dateTime.toDateTimeAtStartOfDay(ETimeZone.UTC.instance), zone, locale, iGet);
	}

	public static String format(@NonNull final ReadableInstant dateTime, @NonNull ETimeZone zone, @NonNull ELocale locale, IGet... iGet) {
		return format(dateTime.getMillis(), zone, locale, iGet);
	}

	public static String format(long date, @NonNull ETimeZone zone, @NonNull ELocale locale, IGet... iGet) {
		return DateTimeFormat.forPattern(format(iGet)).withZone(zone.instance).withLocale(locale.instance).print(date);
	}

	public static CharSequence day(final Context context, long start, @NonNull ETimeZone zone, @NonNull ELocale locale, IGet... iGet) {
		// The millis are split into a calendar date in zone before the relative-day check.
		LocalDate date = new LocalDate(start, zone.instance);
		return day(context, date, zone, locale, iGet);
	}

	public static CharSequence day(final Context context, @NonNull final ReadablePartial time, @NonNull ETimeZone zone, @NonNull ELocale locale, IGet... iGet) {
		final DateTimeZone timeZone = zone.instance;
		final Resources resources = context.getResources();
		final LocalDate currentDay = LocalDate.now(timeZone);
		// Matches by equals against LocalDate values counted from today in zone, so a partial of
		// another type, such as LocalDateTime, falls through to the pattern.
		if (time.equals(currentDay.minusDays(1))) return resources.getText(R.string.yesterday);
		else if (time.equals(currentDay)) return resources.getText(R.string.today);
		else if (time.equals(currentDay.plusDays(1))) return resources.getText(R.string.tomorrow);
		else return DateTimeFormat.forPattern(format(iGet)).withZone(timeZone).withLocale(locale.instance).print(time);
	}


	/**
	 * round time to full hours
	 *
	 * @return time to seconds
	 */
	public static long timestampForBackend(@NonNull LocalDate localDate, @NonNull ETimeZone zone) {
		// Uses the date's local midnight, which the overload below moves forward when that
		// midnight doesn't exist in zone.
		return timestampForBackend(localDate.toLocalDateTime(LocalTime.MIDNIGHT), zone);
	}

	public static long timestampForBackend(@NonNull LocalDateTime localDateTime, @NonNull ETimeZone zone) {
		long hour = localDateTime.getChronology().hours().getUnitMillis();
		while (zone.instance.isLocalDateTimeGap(localDateTime)) { // skip local times falling into a DST gap
			localDateTime = localDateTime.plusHours(1);
		}
		// Integer division by the hour length (3,600,000 ms in ISO) floors the instant to a whole
		// hour before converting to seconds, so 10:45:30 UTC becomes 10:00:00.
		return (localDateTime.toDateTime(zone.instance).getMillis()) / hour * hour / 1000;
	}


	enum EIso implements IGet<Character> {
		T('T'), Z('Z');

		private final Character instance;

		EIso(Character instance) {
			this.instance = instance;
		}

		@Override
		public Character get() {
			return instance;
		}
	}

	/**
	 * Separator characters; as non-letters they print literally between pattern letters.
	 */
	public enum ESeparator implements IGet<Character> {
		DOT('.'), SPACE(' '), COLON(':'), SEMICOLON(';'), COMMA(','), DASH('-');

		private final char format;

		ESeparator(char format) {
			this.format = format;
		}

		@Override
		public Character get() {
			return format;
		}
	}

	/**
	 * "ee" prints the day of week as a two-digit number.
	 */
	public enum EDate implements IGet<String> {
		YEAR_LONG("yyyy"), YEAR_SHORT("yy"), MONTH("MM"), DAY_OF_MONTH("dd"), DAY_OF_WEEK("ee");

		private final String format;

		EDate(String format) {
			this.format = format;
		}

		@Override
		public String get() {
			return format;
		}
	}

	/**
	 * EEEE gives the full day name and EE the short one.
	 */
	public enum EDay implements IGet<String> {
		LONG("EEEE"), SHORT("EE");

		private final String format;

		EDay(String format) {
			this.format = format;
		}

		@Override
		public String get() {
			return format;
		}
	}

	public enum ETime implements IGet<String> {
		HOURS("HH"), MINUTES("mm"), SECONDS("ss");

		private final String format;

		ETime(String format) {
			this.format = format;
		}

		@Override
		public String get() {
			return format;
		}
	}

	/**
	 * A pattern piece; format appends whatever get returns as text.
	 */
	public interface IGet<T> {
		T get();
	}

	/**
	 * DEFAULT captures the default locale once, when the enum initialises, so a later locale
	 * change doesn't reach it.
	 */
	public enum ELocale {
		DEFAULT(Locale.getDefault()), CZECH(new Locale("cs", "CZ"));
		public final Locale instance;

		ELocale(Locale i) {
			this.instance = i;
		}
	}

	public enum ETimeZone {
		UTC(DateTimeZone.UTC), PRAGUE(DateTimeZone.forID("Europe/Prague"));
		public final DateTimeZone instance;

		ETimeZone(DateTimeZone instance) {
			this.instance = instance;
		}
	}

}
