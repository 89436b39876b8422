/*
 * Stores the most recent Location delivered by the location service, so another thread can read it
 * later; only onLocationChanged stores anything, and the other callbacks do nothing.
 */
package de.telvitix.base.android.utils.gps;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import de.telvitix.base.android.utils.common.TCCLog;

/**
 * Location listener that keeps the last location it received.
 */
public class MyLocationListener implements LocationListener {

	/** Last received location, null until the first update */
	private volatile Location location;

	/**
	 * @return The last received location, or null if none was received yet.
	 */
	public Location getLocation() {
		return location;
	}

	@Override
	public void onLocationChanged(Location location) {
		TCCLog.debugMsg("Location changed: %1$s", location);
		// The field is volatile, so a reader on another thread, such as a sending thread, sees the
		// new location without locking.
		this.location = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
