/*
 * Exercises the small helpers under Robolectric, one rule per test: DateUtils parsing, formatting
 * and day counting, FileUtils moves and copies in temporary folders, GPSActivationTime under a
 * forced time zone, GPSLocation distances, EventHandler alarms delivered to a
 * ThreadedBroadcastReceiver, and TCCLog writing to a file. Each test sets up what it needs itself,
 * and the one test that changes the default time zone restores it in a finally block.
 */
package de.telvitix.base.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import de.telvitix.base.android.utils.common.ContextHandler;
import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.base.android.utils.date.DateUtils;
import de.telvitix.base.android.utils.events.EventHandler;
import de.telvitix.base.android.utils.events.ThreadedBroadcastReceiver;
import de.telvitix.base.android.utils.file.FileUtils;
import de.telvitix.base.android.utils.gps.GPSActivationTime;
import de.telvitix.base.android.utils.gps.GPSLocation;

/** L9: the helpers where a rule can break (DateUtils, FileUtils, GPS, EventHandler, TCCLog file). */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	/**
	 * JUnit creates fresh folders for each test and removes them afterwards, so the file tests
	 * never see leftovers from earlier runs.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void datesRoundTripAndDayDifferences() throws Exception {
		Date date = DateUtils.parseDateD_M_Y_H_M_S("28.02.2013 23:00:05");
		assertEquals("28.02.2013 23:00:05", DateUtils.formattetDateD_M_Y_H_M_S(date));
		assertEquals("28.02.2013 23:00", DateUtils.formattetDateD_M_Y_H_M(date));
		// The SQL string form must keep the full time down to the second, or the round trip would
		// not give back an equal Date.
		assertEquals(date, DateUtils.convertSqlDateString(DateUtils.buildSQLDate(date)).getTime());
		Date nextDay = DateUtils.parseDateD_M_Y_H_M_S("01.03.2013 01:00:00");
		// Only two hours lie between these times, yet the result is 1, so getDaysDiff counts
		// calendar days rather than 24-hour spans; the next line shows that the order of the
		// arguments does not matter.
		assertEquals(1, DateUtils.getDaysDiff(date, nextDay));
		assertEquals(1, DateUtils.getDaysDiff(nextDay, date));
		assertEquals(0, DateUtils.getDaysDiff(date, DateUtils.parseDateD_M_Y_H_M_S("28.02.2013 00:00:00")));
		// From 28.02.2013 to 28.02.2014 is 365 days, and one more day reaches 01.03.2014, giving
		// 366.
		assertEquals(366, DateUtils.getDaysDiff(date, DateUtils.parseDateD_M_Y_H_M_S("01.03.2014 00:00:00")));
		// a birthday today, in a year whose leap day shifts the day of year against this year's
		Calendar born = Calendar.getInstance();
		// If the current year is divisible by 4 it goes back 25 years, otherwise 26; for example a
		// year with remainder 2 lands on a year with remainder 0, so one side of the birthday has
		// a leap day.
		int years = born.get(Calendar.YEAR) % 4 == 0 ? 25 : 26;
		born.add(Calendar.YEAR, -years);
		assertEquals(years, DateUtils.getAge(born.getTime()));
	}

	@Test
	public void filesAreWrittenMovedCopiedAndDeleted() throws Exception {
		// The two names sit in different folders, so the move changes the directory and keeps the
		// file name.
		File source = new File(folder.newFolder("a"), "x.pgc");
		File moved = new File(folder.newFolder("b"), "x.pgc");
		FileUtils.writeToFile(new byte[] { 1, 2, 3 }, source);
		FileUtils.moveFile(source, moved);
		assertFalse(source.exists());
		assertArrayEquals(new byte[] { 1, 2, 3 }, FileUtils.readFile(moved));
		// The move removed the source, so this write creates a new, different source for the copy
		// checks.
		FileUtils.writeToFile(new byte[] { 9 }, source);
		try {
			// With overwrite off and the target already there, the copy must throw and leave the
			// old bytes in place, as the catch block checks.
			FileUtils.copyFile(source, moved, false);
			fail();
		} catch (Exception expected) {
			assertArrayEquals(new byte[] { 1, 2, 3 }, FileUtils.readFile(moved));
		}
		FileUtils.copyFile(source, moved, true);
		assertArrayEquals(new byte[] { 9 }, FileUtils.readFile(moved));
		assertTrue(source.exists());
		try {
			// a folder cannot be read as a file: the copy fails and says so
			FileUtils.copyFile(source.getParentFile(), moved, true);
			fail();
		} catch (IOException expected) {
			// With overwrite on, the failed copy still leaves no file at the target, so the
			// earlier copy is gone and not kept.
			assertFalse(moved.exists());
		}
		FileUtils.delete(source);
		assertFalse(source.exists());
	}

	@Test
	public void activationTimeChecksDayAndWindow() {
		TimeZone zone = TimeZone.getDefault();
		// The remainder of the epoch milliseconds by one day is the UTC time of day; for example
		// 08:30 UTC gives 8.5 hours.
		long utcTimeOfDay = System.currentTimeMillis() % (24 * DateUtils.HOUR_MS);
		// a zone in which it is now about noon, so that the windows below never cross midnight
		TimeZone.setDefault(new SimpleTimeZone((int) (12 * DateUtils.HOUR_MS - utcTimeOfDay), "Mittag"));
		try {
			// All day flags start false; the first three checks show that no selected day at all
			// does not block the window check.
			boolean[] days = new boolean[7];
			long eleven = at(11), one = at(13), two = at(14);
			assertTrue(new GPSActivationTime(days, true, eleven, one).checkDate());
			assertFalse(new GPSActivationTime(days, true, one, two).checkDate());
			// With the second argument false, checkDate passes even though 12:00 is outside 13:00
			// to 14:00.
			assertTrue(new GPSActivationTime(days, false, one, two).checkDate());
			Arrays.fill(days, true);
			assertTrue(new GPSActivationTime(days, true, eleven, one).checkDate());
			// DAY_OF_WEEK starts at 1 for Sunday, so subtracting 1 gives the array index; only
			// today's flag is cleared.
			days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] = false;
			assertFalse(new GPSActivationTime(days, true, eleven, one).checkDate());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * Gives today at the given hour and minute 0 in the default zone, leaving seconds and
	 * milliseconds as they are now, so at(11) and at(13) bracket the forced noon.
	 */
	private static long at(int hour) {
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, 0);
		return time.getTimeInMillis();
	}

	@Test
	public void distanceRoundedAndNot() {
		GPSLocation location = new GPSLocation();
		float exact = location.distance(52.5, 13.4, 52.5, 13.41, false);
		// At latitude 52.5 one hundredth of a degree of longitude is roughly 677 m, and the test
		// allows 5 m either way.
		assertEquals(677.0f, exact, 5f);
		// The exact value must have a fraction, otherwise the rounded call below could not be told
		// apart from it.
		assertNotEquals(Math.round(exact), exact, 0.001f);
		assertEquals(Math.round(exact), location.distance(52.5, 13.4, 52.5, 13.41, true), 0f);
	}

	/** A calling app's receiver. */
	public static class Receiver extends ThreadedBroadcastReceiver {
		/**
		 * Static so the receiver instances created for each alarm share one queue; it holds up to
		 * 4 entries, and add throws once it is full.
		 */
		static final BlockingQueue<String> RECEIVED = new ArrayBlockingQueue<String>(4);

		public void onReceiveThreaded(Context context, Intent intent) {
			// The thread name shows that onReceiveThreaded ran on the thread named by
			// getThreadName, and the extra shows which alarm's intent arrived.
			RECEIVED.add(Thread.currentThread().getName() + ":" + intent.getExtras().get("file"));
		}

		public String getThreadName(Context context, Intent intent) {
			return "Empfang";
		}
	}

	@Test
	public void eventHandlerSchedulesTheReceiverWithItsExtras() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ContextHandler.setContext(context);
		// A one-shot event 5000 ms from now, with its extras given as a map.
		EventHandler.runEventDelayed("upload", Receiver.class, 5000, Collections.<String, Serializable>singletonMap("file", "a.pgc"));
		Bundle extras = new Bundle();
		extras.putSerializable("file", "b.pgc");
		// A repeating event every 60000 ms, with its extras given as a Bundle.
		EventHandler.runEventPeriodic("poll", Receiver.class, 60000, extras);
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms();
		assertEquals(2, alarms.size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			assertEquals(Receiver.class.getName(), intent.getComponent().getClassName());
			// The shadow alarm manager only records alarms, so each saved intent is delivered by
			// hand.
			new Receiver().onReceive(context, intent);
			// Waits up to 5 s, because the receiver handles the intent on its own thread.
			String file = Receiver.RECEIVED.poll(5, TimeUnit.SECONDS);
			// The periodic event is scheduled as RTC with its interval, and the delayed one as
			// ELAPSED_REALTIME_WAKEUP, due within one second of now plus 5000 ms.
			if (alarm.type == AlarmManager.RTC) {
				assertEquals(60000, alarm.interval);
				assertEquals("Empfang:b.pgc", file);
			} else {
				assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
				assertEquals(SystemClock.elapsedRealtime() + 5000, alarm.triggerAtTime, 1000);
				assertEquals("Empfang:a.pgc", file);
			}
		}
	}

	@Test
	public void logFileHoldsMessagesAndStackTraces() throws Exception {
		File log = folder.newFile("log.txt");
		// From here on the log lines go to this file, and the first line written says so.
		TCCLog.setFile(log);
		TCCLog.infoMsg("Hallo %s", "Welt");
		// A positional format argument is used here, and the exception's class, message and stack
		// frames, including this test class, must appear in the file.
		TCCLog.errorMsg(new IllegalStateException("kaputt"), "Fehler %1$s", 42);
		TCCLog.warnMsg(new RuntimeException("warnung"), "Achtung");
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		for (String part : new String[] { "FileLogging activated.", "Hallo Welt", "Fehler 42",
				"java.lang.IllegalStateException: kaputt", "at " + HelpersTest.class.getName(), "Achtung", "warnung" }) {
			assertTrue(part, text.contains(part));
		}
	}
}
