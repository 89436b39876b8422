package de.telvitix.base.android.utils.events;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import de.telvitix.base.android.utils.common.ContextHandler;
import de.telvitix.base.android.utils.common.TCCLog;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This is the event handler to work on events of the system
 * 
 */
public class EventHandler {

	/**
	 * Guards broadcastId, so two threads never get the same request code.
	 */
	private static final Lock LOCK = new ReentrantLock();

	/**
	 * Incremented under LOCK. Every PendingIntent created by this class takes the next value.
	 */
	private static volatile int broadcastId = 1924547;

	/**
	 * This method make a periodic event in Android to do a specific task. The
	 * BroadcastReceiver is to decide what the task to do is.
	 * 
	 * @param name
	 *            the name for the log
	 * @param task
	 *            the class of a specific BroadcastReceiver
	 * @param delayTime
	 *            the delay time in ms
	 */
	public static void runEventPeriodic(String name,
			Class< ? extends BroadcastReceiver> task, int delayTime) {
		// The cast picks the Map overload. Without it, a bare null would be ambiguous between the
		// Bundle and Map overloads.
		EventHandler.runEventPeriodic(name, task, delayTime,
				(Map<String, Serializable>) null);
	}

	/**
	 * This method make a periodic event in Android to do a specific task. The
	 * BroadcastReceiver is to decide what the task to do is. Additional data
	 * could be added as Bundle. These objects must be a serialisable element.
	 * 
	 * @param name
	 *            the name for the log
	 * @param task
	 *            the class of a specific BroadcastReceiver
	 * @param delayTime
	 *            the delay time in ms
	 * @param additionalData
	 *            the additional data to add in the type Bundle
	 */
	public static void runEventPeriodic(String name,
			Class< ? extends BroadcastReceiver> task, int delayTime,
			Bundle additionalData) {
		Context context = ContextHandler.getContext();

		PendingIntent pendingIntent = createIntent(context, task, additionalData);

		runEventPeriodic(name, delayTime, context, pendingIntent);
	}

	/**
	 * This method make a periodic event in Android to do a specific task. The
	 * BroadcastReceiver is to decide what the task to do is. Additional data
	 * could be added as parameter. These objects must be a serialisable
	 * element.
	 * 
	 * @param name
	 *            the name for the log
	 * @param task
	 *            the class of a specific BroadcastReceiver
	 * @param delayTime
	 *            the delay time in ms
	 * @param additionalData
	 *            the additional data to add in the type Map<String,
	 *            Serializable>
	 */
	public static void runEventPeriodic(String name,
			Class< ? extends BroadcastReceiver> task, int delayTime,
			Map<String, Serializable> additionalData) {
		Context context = ContextHandler.getContext();

		PendingIntent pendingIntent = createIntent(context, task, additionalData);

		runEventPeriodic(name, delayTime, context, pendingIntent);
	}

	private static void runEventPeriodic(String name, int delayTime,
			Context context, PendingIntent pendingIntent) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Calendar calendar = Calendar.getInstance();

		// The first run comes one delay after now, then repeats every delayTime ms. RTC uses
		// wall-clock time and does not wake the device.
		calendar.add(Calendar.MILLISECOND, delayTime);
		alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
				delayTime, pendingIntent);

		TCCLog.debugMsg("Started periodic event %1$s every %2$s ms.", name,
				delayTime);

	}

	/**
	 * This method make a delayed event in Android to do a specific task. The
	 * BroadcastReceiver is to decide what the task to do is.
	 * 
	 * @param name
	 *            the name for the log
	 * @param task
	 *            the class of a specific BroadcastReceiver
	 * @param delayTime
	 *            the delay time in ms
	 */
	public static void runEventDelayed(String name,
			Class< ? extends BroadcastReceiver> task, int delayTime) {
		EventHandler.runEventDelayed(name, task, delayTime,
				(Map<String, Serializable>) null);
	}

	/**
	 * This method make a delayed event in Android to do a specific task. The
	 * BroadcastReceiver is to decide what the task to do is. Additional data
	 * could be added as parameter. These objects must be a serialisable
	 * element.
	 * 
	 * @param name
	 *            the name for the log
	 * @param task
	 *            the class of a specific BroadcastReceiver
	 * @param delayTime
	 *            the delay time in ms
	 * @param additionalData
	 *            the additional data to add in the type Map<String,
	 *            Serializable>
	 */
	public static void runEventDelayed(String name,
			Class< ? extends BroadcastReceiver> task, int delayTime,
			Map<String, Serializable> additionalData) {
		Context context = ContextHandler.getContext();

		PendingIntent pendingIntent = createIntent(context, task, additionalData);

		runEventDelayed(name, delayTime, context, pendingIntent);
	}

	/**
	 * This method make a delayed event in Android to do a specific task. The
	 * BroadcastReceiver is to decide what the task to do is. Additional data
	 * could be added as Bundle. These objects must be a serialisable element.
	 * 
	 * @param name
	 *            the name for the log
	 * @param task
	 *            the class of a specific BroadcastReceiver
	 * @param delayTime
	 *            the delay time in ms
	 * @param additionalData
	 *            the additional data to add in the type Bundle
	 */
	public static void runEventDelayed(String name,
			Class< ? extends BroadcastReceiver> task, int delayTime,
			Bundle additionalData) {
		Context context = ContextHandler.getContext();

		PendingIntent pendingIntent = createIntent(context, task, additionalData);

		runEventDelayed(name, delayTime, context, pendingIntent);
	}

	private static void runEventDelayed(String name, int delayTime,
			Context context, PendingIntent pendingIntent) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// ELAPSED_REALTIME_WAKEUP counts from boot, so wall-clock changes do not shift it, and it
		// wakes the device. delayTime is an int of ms, so the longest delay is about 24.8 days.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + delayTime, pendingIntent);

		TCCLog.debugMsg("Started delayed event %1$s after %2$s ms.", name,
				delayTime);
	}

	private static PendingIntent createIntent(Context context,
			Class< ? extends BroadcastReceiver> task,
			Map<String, Serializable> additionalData) {
		Intent intent = createIntent(context, task);

		// A null map adds no extras; the intent still targets the receiver class.
		if (additionalData != null) {
			for (Entry<String, Serializable> entry : additionalData.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}

		return setIntentBroadcast(context, intent);
	}

	private static PendingIntent createIntent(Context context,
			Class< ? extends BroadcastReceiver> task, Bundle additionalData) {
		Intent intent = createIntent(context, task);

		if (additionalData != null) {
			for (String key : additionalData.keySet()) {
				// Values are read back with getSerializable, so only Serializable values are meant
				// to be stored in the Bundle.
				Serializable value = additionalData.getSerializable(key);
				intent.putExtra(key, value);
			}
		}

		return setIntentBroadcast(context, intent);
	}

	/**
	 * Every pending intent gets its own request code, so earlier events are
	 * not replaced.
	 */
	private static PendingIntent setIntentBroadcast(Context context,
			Intent intent) {
		LOCK.lock();
		try {
			// FLAG_CANCEL_CURRENT only cancels an existing PendingIntent with this same request
			// code.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					broadcastId, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			// Increment happens while the lock is held, so the next caller gets a new code.
			broadcastId++;

			return pendingIntent;
		} finally {
			LOCK.unlock();
		}
	}

	private static Intent createIntent(Context context,
			Class< ? extends BroadcastReceiver> task) {
		Intent intent = new Intent();

		intent.setClass(context, task);
		intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
		return intent;
	}

}
