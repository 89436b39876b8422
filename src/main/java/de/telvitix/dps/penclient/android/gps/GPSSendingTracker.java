/*
 * Holds the fixed settings of one GPS tracking and a single location listener, and uploads the
 * last known position. On each round GPSSendingReciver calls startUpdates or stopUpdates and then
 * sendLastPosition on a worker thread, while the listener collects positions between rounds. The
 * static listenerCount records whether the listener is registered, and GPSSendingReciver's running
 * flag is read and cleared through isReciverRunning and stopTracking.
 */
package de.telvitix.dps.penclient.android.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import de.telvitix.base.android.utils.Base64Utils;
import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.base.android.utils.date.DateUtils;
import de.telvitix.base.android.utils.gps.GPSActivationTime;
import de.telvitix.base.android.utils.gps.MyLocationListener;
import de.telvitix.base.android.utils.http.HttpPenClientConnectionHandler;
import de.telvitix.base.android.utils.net.NetProxySettingsDefault;
import de.telvitix.base.android.utils.security.EncryptPassword;

import java.util.Date;
import java.util.HashMap;

/**
 * Keeps the GPS settings of the tracking (interval, GPS URL, user, device,
 * proxy and activation time) and the location listener whose last position
 * {@link GPSSendingReciver} sends to the pen server every interval.
 * 
 */
public class GPSSendingTracker {

	/**
	 * Number of registered location listeners (0 or 1, as the tracker is
	 * created once by PenClientController).
	 */
	public static int listenerCount = 0;

	/**
	 * The sending interval in seconds, as the server's USER(n) answer gives it.
	 */
	private final int interval;
	private final String gpsUrl;
	private final String user;
	private final String password;
	private final String phoneNumber;
	private final String deviceId;
	private final NetProxySettingsDefault proxy;
	private final GPSActivationTime time;

	/**
	 * The same instance is registered, removed and read, so sendLastPosition sees what the
	 * registered listener received.
	 */
	private final MyLocationListener locationListener = new MyLocationListener();

	/**
	 * The context is not stored, and all settings are kept as given without checks.
	 */
	public GPSSendingTracker(Context context, int interval, String gpsUrl,
			String user, String password, String phoneNumber,
			String deviceId, NetProxySettingsDefault proxy,
			GPSActivationTime time) {
		this.interval = interval;
		this.gpsUrl = gpsUrl;
		this.user = user;
		this.password = password;
		this.phoneNumber = phoneNumber;
		this.deviceId = deviceId;
		this.proxy = proxy;
		this.time = time;
	}

	/**
	 * Registers the location listener for GPS updates, at most once.
	 * 
	 * @param locationManager
	 *            the location manager of the context
	 */
	public void startUpdates(LocationManager locationManager) {
		if (listenerCount == 0) {
			// The updates are asked no more often than the positions are sent.
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, interval * 1000L, 0,
					locationListener);
			// The count rises only after the request returns, so a failing request, such as one
			// without location permission, leaves it at 0 and the next round tries again.
			listenerCount++;
			TCCLog.debugMsg("GPS updates started");
		}
	}

	/**
	 * Removes the location listener.
	 * 
	 * @param locationManager
	 *            the location manager of the context
	 */
	public void stopUpdates(LocationManager locationManager) {
		locationManager.removeUpdates(locationListener);
		// Set to 0 rather than decremented, so repeated stops keep the count at 0 and the next
		// startUpdates registers again.
		listenerCount = 0;
		TCCLog.debugMsg("GPS updates stopped");
	}

	/**
	 * Sends the last received position to the GPS URL. Does network access, so
	 * it must not run on the main thread.
	 * 
	 * @return the server's answer, or null if no position was received yet
	 * @throws Exception
	 *             if the server is not reachable or answers with an error
	 */
	String sendLastPosition() throws Exception {
		Location location = locationListener.getLocation();
		// Until the first fix arrives nothing is sent and the round returns null; a position is
		// first sent one round after updates start.
		if (location == null) {
			TCCLog.debugMsg("No GPS position to send");
			return null;
		}
		HashMap<String, Object> parameterMap = new HashMap<String, Object>();
		// user and password in the form the GPS authentication sends them
		parameterMap.put("user", Base64Utils.encode(user));
		// The password goes out as its 128-character SHA-512 hex digest; if hashing fails, the
		// exception aborts this send.
		parameterMap.put("password", EncryptPassword.SHA512(password));
		parameterMap.put("phone", phoneNumber);
		parameterMap.put("device", deviceId);
		parameterMap.put("latitude", location.getLatitude());
		parameterMap.put("longitude", location.getLongitude());
		parameterMap.put("altitude", location.getAltitude());
		parameterMap.put("speed", location.getSpeed());
		parameterMap.put("accuracy", location.getAccuracy());
		// The time is the fix's own time, not the time of sending, so an old position keeps its
		// old time.
		parameterMap.put("time", DateUtils.formattetDateD_M_Y_H_M_S(new Date(
				location.getTime())));

		// Exceptions from callPost propagate to the sending thread in GPSSendingReciver, which
		// logs them as warnings.
		return new HttpPenClientConnectionHandler(proxy, gpsUrl, parameterMap)
				.callPost();
	}

	public GPSActivationTime getTime() {
		return time;
	}

	/**
	 * @return the sending interval in seconds
	 */
	public int getInterval() {
		// Also the delay GPSSendingReciver uses to schedule each next round, and the minimum time
		// between GPS updates that startUpdates requests.
		return interval;
	}

	/**
	 * @return true while the sending receiver is scheduled
	 */
	public boolean isReciverRunning() {
		// Reads a static flag, so the answer is the same for every tracker instance.
		return GPSSendingReciver.running;
	}

	/**
	 * Stops the scheduled sending: the next round of the receiver does nothing.
	 */
	public void stopTracking() {
		// Only clears the flag: an event that is already pending still arrives and returns at its
		// check without scheduling another; the location listener is not removed here.
		GPSSendingReciver.running = false;
		TCCLog.debugMsg("GPS tracking stopped");
	}
}
