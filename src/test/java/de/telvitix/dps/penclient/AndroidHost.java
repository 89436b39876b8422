/*
 * Tests and the launcher call step or runUntil to move the app forward between events, the way a
 * device would. Each round drains the main looper and turns queued startService intents into
 * created and started services. It then fires alarms and drains the looper again, so work posted
 * by those services and receivers runs in the same round. SERVICES keeps every started service for
 * the whole JVM, and its size gives the next startId.
 */
package de.telvitix.dps.penclient;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The host's part that Robolectric leaves out, as Android does it: runs the main looper, creates
 * and starts the services the app asks for with startService, and fires AlarmManager alarms.
 */
public final class AndroidHost {

	private static final List<Service> SERVICES = new ArrayList<Service>();

	private AndroidHost() {
	}

	/** One round of the host: services, due alarms (all alarms when allAlarms), main looper. */
	public static void step(final boolean allAlarms) {
		// Idling first delivers work already posted; that work may call startService or schedule
		// alarms that the steps below pick up.
		shadowOf(Looper.getMainLooper()).idle();
		startServices();
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// RTC alarms are compared with wall-clock time and all other types with
			// elapsedRealtime, the clock AlarmManager uses for each type.
			final long now = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP
					? System.currentTimeMillis() : SystemClock.elapsedRealtime();
			if (allAlarms || alarm.triggerAtTime <= now) {
				alarms.fireAlarm(alarm);
			}
		}
		// The second idle runs what the fired alarms' receivers and the new services posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fires the scheduled alarms whose intent goes to the receiver class; returns how many. */
	public static int fire(final Class<?> receiver) {
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		int count = 0;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				alarms.fireAlarm(alarm);
				count++;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return count;
	}

	/** Creates and starts each service that was started since the last call. */
	public static void startServices() {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			try {
				final Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Service.class);
				// startId is the running count, so the first service gets 1 and the third gets 3.
				// Each instance stays in SERVICES.
				SERVICES.add(Robolectric.buildService(type, intent).create().startCommand(0, SERVICES.size() + 1).get());
			} catch (ClassNotFoundException e) {
				// An intent naming a class that cannot be loaded stops the run instead of being
				// skipped.
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the host until the condition holds or the time (ms) is up; true when it holds. */
	public static boolean runUntil(final java.util.function.BooleanSupplier condition, final long millis) {
		final long end = System.currentTimeMillis() + millis;
		// The condition is checked before any step, so a condition that already holds returns true
		// without moving the host forward.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			step(false);
			// idleFor advances the main looper's clock by 50 ms so delayed messages come due, and
			// the sleep gives background threads the same real time. With 5000 ms this makes at
			// most about 100 rounds.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
