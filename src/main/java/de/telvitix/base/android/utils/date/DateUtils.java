package de.telvitix.base.android.utils.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers for formatting, parsing and comparing dates. Each call builds its own formatter
 * and Calendar, so nothing is shared between threads.
 */
public class DateUtils {

	public static final String DD_MM_YYYY = "dd.MM.yyyy";

	/**
	 * HH_MM is declared further down but is a compile-time constant, so it can be used here. The
	 * quoted space is a literal, giving "dd.MM.yyyy' 'HH:mm".
	 */
	public static final String DD_MM_YYYY_HH_MM = DD_MM_YYYY + "' '" + DateUtils.HH_MM;

	public static final String DD_MM_YYYY_HH_MM_SS = DD_MM_YYYY_HH_MM + ":ss";

	public static final String HH_MM = "HH:mm";

	public static final int SECOND_MS = 1000;

	/**
	 * 60 * 1000 = 60000 ms.
	 */
	public static final int MINUTE_MS = 60 * SECOND_MS;

	/**
	 * 60 * 60000 = 3600000 ms.
	 */
	public static final int HOUR_MS = 60 * MINUTE_MS;

	/**
	 * Diese Methode gibt genau das Datum von heute zurück.
	 * 
	 * @return Gibt die Zeit in Date zurück in dem Objekt Calendar.getTime()
	 * 
	 */

	public static Date dateNow() {
		// Datum erfragen
		return Calendar.getInstance().getTime();
	}

	/**
	 * Diese Methode gibt die Anzahl der Kalendertage zwischen zwei Daten
	 * zurück, unabhängig von deren Reihenfolge.
	 * 
	 * @param date1
	 *            das erste Datum
	 * @param date2
	 *            das zweite Datum
	 * @return die Anzahl der Tage zwischen den beiden Daten
	 * 
	 */

	public static int getDaysDiff(Date date1, Date date2) {
		Calendar gc1 = Calendar.getInstance();
		gc1.setTime(date1);

		Calendar gc2 = Calendar.getInstance();
		gc2.setTime(date2);

		// The earlier date always goes into gc1, so the loop below only counts forward and the
		// result is never negative. Equal dates give 0.
		if (date1.before(date2)) {
			gc1.setTime(date1);
			gc2.setTime(date2);
		} else {
			gc1.setTime(date2);
			gc2.setTime(date1);
		}
		// Both calendars are cut back to midnight, so only calendar days are counted. For example,
		// 23:00 one day to 01:00 the next day gives 1, not 0.
		gc1.clear(Calendar.MILLISECOND);
		gc1.clear(Calendar.SECOND);
		gc1.clear(Calendar.MINUTE);
		gc1.set(Calendar.HOUR_OF_DAY, 0);

		gc2.clear(Calendar.MILLISECOND);
		gc2.clear(Calendar.SECOND);
		gc2.clear(Calendar.MINUTE);
		gc2.set(Calendar.HOUR_OF_DAY, 0);

		int daysDiff = 0;
		// Steps one day at a time, so the cost grows with the distance. Adding to DAY_OF_MONTH
		// keeps gc1 at midnight even across a daylight saving change.
		while (gc1.before(gc2)) {
			gc1.add(Calendar.DAY_OF_MONTH, 1);
			daysDiff++;
		}
		return daysDiff;
	}

	/**
	 * Diese Methode gibt genau das Datum von heute zurück.
	 * 
	 * @return Gibt die Zeit im Object Calendar zurück.
	 * 
	 */

	public static Calendar calNow() {
		// Datum erfragen
		// A new Calendar on every call, so the caller may change it freely.
		return Calendar.getInstance();
	}

	/**
	 * Diese Methode addiert abhängig vom Alter eine Anzahl an Tagen auf das
	 * angegebene Datum.
	 * 
	 * @param startDate
	 *            Gibt das Datum an, an dem die mögliche Anzahl an Tagen
	 *            verhandelt werden
	 * @param age
	 *            Gibt das Alter von der Person mit wie alt die Person ist
	 * @return Gibt das Datum von den Tagen wieder das oben hinzugefügt wurde
	 * 
	 */
	public Calendar calulatetDate(Calendar startDate, int age) {
		// An age of 50 or more adds 365 days, anything lower adds 3 * 365 = 1095 days. These are
		// fixed day counts, not calendar years. The passed Calendar itself is changed and then
		// returned.
		if (age > 50 || age == 50) {
			startDate.add(Calendar.DATE, 1 * 365);
		} else {
			startDate.add(Calendar.DATE, 3 * 365);
		}
		return startDate;
	}

	/**
	 * 
	 * Diese Methode erstellt genau das Datum mit dem in formatt angegebenen
	 * Format.
	 * 
	 * @param date
	 *            das Datum was erstellt wird z.B. dateNow();
	 * @param formatt
	 *            Diesen String gibt man an wie das Datum gestellt werden soll
	 *            z.B. "yyyy-MM-dd"
	 * @return Gibt das Datum wieder im String format! was erstellt wurde
	 */

	public static String formattDate(Date date, String formatt) {
		// The pattern must be a valid SimpleDateFormat pattern, otherwise the constructor throws
		// IllegalArgumentException. Default locale and time zone are used.
		SimpleDateFormat formatter = new SimpleDateFormat(formatt);
		return formatter.format(date);
	}

	/**
	 * 
	 * Diese Methode erstellt genau das Datum im Format day.month.year
	 * 
	 * @param date
	 *            das Datum was erstellt wird z.B. dateNow();
	 * 
	 * @return Gibt das Datum wieder im String format! was erstellt wurde
	 */

	public static String formattetDateD_M_Y(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat(DD_MM_YYYY); // Hier
																			// können
																			// sie
																			// sich
																			// aussuchen
																			// wie
																			// sie
																			// es
																			// angezeigt
																			// haben
																			// wollen
		return formatter.format(date);
	}

	/**
	 * 
	 * Diese Methode erstellt genau das Datum im Format
	 * day.month.year.hour.minute
	 * 
	 * @param date
	 *            das Datum was erstellt wird z.B. dateNow();
	 * 
	 * @return Gibt das Datum wieder im String format! was erstellt wurde
	 */

	public static String formattetDateD_M_Y_H_M(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				DD_MM_YYYY_HH_MM); // Hier
																			// können
																			// sie
																			// sich
																			// aussuchen
																			// wie
																			// sie
																			// es
																			// angezeigt
																			// haben
																			// wollen
		return formatter.format(date);
	}

	/**
	 * 
	 * Diese Methode erstellt genau das Datum im Format
	 * day.month.year.hour.minute.second
	 * 
	 * @param date
	 *            das Datum was erstellt wird z.B. dateNow();
	 * 
	 * @return Gibt das Datum wieder im String format! was erstellt wurde
	 */

	public static String formattetDateD_M_Y_H_M_S(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat(DD_MM_YYYY_HH_MM_SS); // Hier
																				// können
																				// sie
																				// sich
																				// aussuchen
																				// wie
																				// sie
																				// es
																				// angezeigt
																				// haben
																				// wollen
		return formatter.format(date);
	}

	/**
	 * 
	 * Diese Methode liest ein Datum im Format
	 * day.month.year.hour.minute.second ein.
	 * 
	 * @param value
	 *            das Datum als String
	 * 
	 * @return Gibt das eingelesene Datum zurück
	 * @throws ParseException
	 */

	public static Date parseDateD_M_Y_H_M_S(String value) throws ParseException {
		// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
		// failing. Text that does not match the pattern throws ParseException.
		SimpleDateFormat formatter = new SimpleDateFormat(DD_MM_YYYY_HH_MM_SS); // Hier
																				// können
																				// sie
																				// sich
																				// aussuchen
																				// wie
																				// sie
																				// es
																				// angezeigt
																				// haben
																				// wollen
		return formatter.parse(value);
	}

	/**
	 * Baut ein SQL gerechtes Datum
	 * 
	 * @param date
	 * @return
	 */
	public static String buildSQLDate(Date date) {
		// Uses the same pattern as convertSqlDateString, so a value written here reads back to the
		// same local time in the same time zone.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy'-'MM'-'dd'T'HH:mm:ss"); // IST NICHT TIMEZONE
		// gerecht
		return formatter.format(date);
	}

	/**
	 * Convertiert einen SQL String und macht ein Date daraus und legt es in ein
	 * Calendar-Object.
	 * 
	 * @param sqlDate
	 *            durch {@link DateUtils#buildSQLDate(Date)} erzeugt dann geht
	 *            es
	 * @return ein Calendar Object, oder null wenn der String nicht gelesen
	 *         werden kann
	 */
	public static Calendar convertSqlDateString(String sqlDate) {
		Date date;
		Calendar instance = null;
		try {
			SimpleDateFormat formater;
			formater = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH:mm:ss");
			date = formater.parse(sqlDate);
			instance = Calendar.getInstance();
			instance.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return instance;
	}

	/**
	 * Returns 0 for a null birthdate and throws IllegalArgumentException for a date after now.
	 */
	public static int getAge(Date birthdate) {
		int age = 0;
		final Calendar born = Calendar.getInstance(), now = Calendar
				.getInstance();
		if (birthdate != null) {
			now.setTime(new Date());
			born.setTime(birthdate);
			if (born.after(now)) {
				throw new IllegalArgumentException(
						"Can't be born in the future");
			}
			age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
			// Subtracts one when this year's birthday, compared by month and day (the day of year
			// shifts after February in leap years), has not yet been reached.
			if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) || now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
					&& now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)) {
				age -= 1;
			}
		}
		return age;
	}
}
