/*
 * Drives the periodic GPS sending as a chain of delayed events. startGPSTrackingDelayed sets
 * running, raises the round counter and schedules one event that carries this round number. Each
 * onReceive checks the flag and the round, schedules the next event first, then starts or stops
 * location updates as the activation time says and sends the last position on a new thread.
 * Clearing running through GPSSendingTracker.stopTracking ends the chain at the next event.
 */
package de.telvitix.dps.penclient.android.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.base.android.utils.date.DateUtils;
import de.telvitix.base.android.utils.events.EventHandler;
import de.telvitix.dps.penclient.android.controller.PenClientController;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One round of the GPS tracking: starts or stops the location updates as the
 * activation time says, sends the last position to the pen server on its own
 * thread and schedules the next round after the interval.
 * 
 */
public class GPSSendingReciver extends BroadcastReceiver {

	private static final String EXTRA_ROUND_KEY = "de.telvitix.dps.penclient.android.gps.Round";

	/**
	 * True from startGPSTrackingDelayed until GPSSendingTracker.stopTracking.
	 */
	static volatile boolean running = false;

	/**
	 * Counts the starts of the tracking, so a round scheduled before a stop
	 * ends there even if the tracking was started again since.
	 */
	private static int round = 0;

	/**
	 * Starts the tracking: the first round runs after the interval.
	 * 
	 * @param interval
	 *            the sending interval in seconds
	 */
	public static synchronized void startGPSTrackingDelayed(int interval) {
		running = true;
		// Example: start (round 1), stop, start again (round 2). The event still pending from
		// round 1 carries 1, does not match 2 and ends without rescheduling, so only one chain
		// runs.
		round++;
		scheduleRound(interval, round);
	}

	private static void scheduleRound(int interval, int roundToRun) {
		Map<String, Serializable> data = new HashMap<String, Serializable>();
		data.put(EXTRA_ROUND_KEY, roundToRun);
		// The round number travels in the event data, and onReceive reads it back with
		// getIntExtra; a missing value reads as 0, which matches no round from 1 upward.
		EventHandler.runEventDelayed("GPS sending", GPSSendingReciver.class,
				interval * DateUtils.SECOND_MS, data);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final GPSSendingTracker tracker;
		// Flag, round and rescheduling are handled under the same class lock that
		// startGPSTrackingDelayed holds, so a start cannot slip in between the check and the next
		// schedule.
		synchronized (GPSSendingReciver.class) {
			if (!running || intent.getIntExtra(EXTRA_ROUND_KEY, 0) != round) {
				TCCLog.debugMsg("GPS tracking not running");
				return;
			}
			// only asked while the tracking runs: in a new process the context is not set yet
			tracker = PenClientController.INSTANCE.getGPSTracker();
			// The next round is scheduled before any other work, so a failed send or a round
			// outside the activation time does not break the chain.
			scheduleRound(tracker.getInterval(), round);
		}

		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Outside the activation time the updates are stopped and nothing is sent.
		if (!tracker.getTime().checkDate()) {
			// listenerCount guards stopUpdates, and stopUpdates resets it to 0, so the listener is
			// removed only once when the activation time ends.
			if (GPSSendingTracker.listenerCount > 0) {
				tracker.stopUpdates(locationManager);
			}
			return;
		}
		// startUpdates does nothing after the first registration, so calling it every round adds
		// no second listener.
		tracker.startUpdates(locationManager);

		// no network access on the main thread
		new Thread("GPS sending thread") {
			@Override
			public void run() {
				try {
					String answer = tracker.sendLastPosition();
					TCCLog.debugMsg("GPS position sent: %1$s", answer);
				} catch (Exception e) {
					TCCLog.warnMsg(e, "Sending the GPS position failed.");
				}
			}
		}.start();
	}
}
