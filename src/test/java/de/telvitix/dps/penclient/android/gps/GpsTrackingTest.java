/*
 * Tests GPS tracking from StartView's start onwards. settings resets the tracking state as a new
 * process would, stores a checked user, GPS on and a window given in hours around now, sets the
 * device id and only then starts StartView. position feeds a fix to Robolectric's LocationManager,
 * and round fires the scheduled sending alarm. The server's recorded positions show what reached
 * it. Inside the window each round delivers one position. Outside the window no listener is
 * registered and nothing is sent.
 */
package de.telvitix.dps.penclient.android.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.telvitix.dps.penclient.AndroidHost;
import de.telvitix.dps.penclient.android.controller.PenClientController;
import de.telvitix.dps.penclient.android.model.PenClientSettings;

/**
 * J12: with GPS on, StartView starts the tracking; the positions that Robolectric's
 * LocationManager gives reach the pen server each round inside the time window, none outside.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsTrackingTest extends GpsTestBase {

	/**
	 * The LocationManager of the started activity; position feeds fixes through its shadow.
	 */
	private LocationManager location;

	/** The GPS settings of a checked user with GPS on every day in the window from..to (hours from now). */
	private void settings(final int from, final int to) throws Exception {
		// as in a new app process: no tracker, no tracking
		final java.lang.reflect.Field tracker = PenClientController.class.getDeclaredField("tracker");
		// The tracker field of PenClientController is reached by reflection, so the private field
		// must be made accessible first.
		tracker.setAccessible(true);
		tracker.set(PenClientController.INSTANCE, null);
		// These static flags outlive a test method, so they are cleared together with the tracker.
		GPSSendingReciver.running = false;
		GPSSendingTracker.listenerCount = 0;
		PenClientSettings.INSTANCE.setGPSUserSetting("fahrer", "fahrer", 30);
		PenClientSettings.INSTANCE.setGPSSetting(true, true, true, true, true, true, true, true);
		final long now = System.currentTimeMillis();
		// The window is relative to now, which is midday in the zone GpsTestBase sets. For
		// example, (-1, 1) spans 11:00 to 13:00, and (1, 2) spans 13:00 to 14:00, which is still
		// ahead.
		PenClientSettings.INSTANCE.setGPSActivationDate(now + from * HOUR, now + to * HOUR, true);
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("356938035643809");
		// Must come last: the activity starts the tracking from the settings already stored.
		start();
		location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The device gets a position (seconds apart, as the updates are asked every interval). */
	private void position(final double latitude, final int second) {
		final Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(7.1);
		fix.setTime(System.currentTimeMillis());
		// The elapsed time tells the fixes apart by seconds. 0 and 31 are more than the 30 set as
		// interval apart.
		fix.setElapsedRealtimeNanos(second * 1000000000L);
		shadowOf(location).simulateLocation(fix);
	}

	/** The host fires the scheduled round of the GPS sending. */
	private static void round() {
		// Exactly one sending alarm must be scheduled and fired per round.
		assertEquals(1, AndroidHost.fire(GPSSendingReciver.class));
	}

	@Test
	public void positionsInsideTheWindowReachTheServerEachRound() throws Exception {
		settings(-1, 1);
		position(50.1, 0);
		round();
		// The upload is asynchronous, so the host runs until the server has recorded the first
		// position.
		assertTrue(AndroidHost.runUntil(() -> server.getPositions("fahrer").size() == 1, 15000));
		position(50.2, 31);
		round();
		assertTrue(AndroidHost.runUntil(() -> server.getPositions("fahrer").size() == 2, 15000));
		// The second round sent the newer fix, 50.2, not the first one again.
		assertEquals("50.2", server.getPositions("fahrer").get(1).get("latitude"));
		assertEquals("356938035643809", server.getPositions("fahrer").get(1).get("device"));
	}

	@Test
	public void outsideTheWindowNoUpdatesAndNothingIsSent() throws Exception {
		// A window starting an hour from now means StartView registers no location listener.
		settings(1, 2);
		assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
		position(50.3, 0);
		round();
		round();
		// Gives any asynchronous send a second to arrive before checking that none did.
		Thread.sleep(1000);
		assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
		assertTrue(server.getPositions("fahrer").isEmpty());
	}
}
