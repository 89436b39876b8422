/*
 * Sends the boot broadcast into a Robolectric application and checks what the pen client starts
 * from it, with AndroidHost running the looper, services and alarms. setUp mounts storage, sets
 * the context and the Bluetooth folder, cancels every alarm and installs a fresh FolderPoll, so
 * each test begins as after a restart. The first test follows autostart through model loading, the
 * folder poll alarm, the GPS warning, the socket listener and the restarter alarm. The second
 * checks that nothing starts with autostart off.
 */
package de.telvitix.dps.penclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import de.telvitix.base.android.utils.common.ContextHandler;
import de.telvitix.dps.penclient.android.bluetooth.obex.BluetoothAnotoObex;
import de.telvitix.dps.penclient.android.bluetooth.obex.BluetoothAnotoObexRestarter;
import de.telvitix.dps.penclient.android.bluetooth.obex.BluetoothAnotoObexSocketListener;
import de.telvitix.dps.penclient.android.controller.BluetoothController;
import de.telvitix.dps.penclient.android.controller.PenClientController;
import de.telvitix.dps.penclient.android.model.PenClientModel;
import de.telvitix.dps.penclient.android.model.PenClientSettings;
import de.telvitix.dps.penclient.android.poll.FolderPoll;

/** J9: the boot starts the pen client's background work when autostart is on. */
@RunWith(RobolectricTestRunner.class)
public class PenClientActionReceiverTest {

	private Application app;
	private AlarmManager alarmManager;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Storage is mounted before the Bluetooth folder under it is created and passed to
		// PenClientSettings.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Set before PenClientSettings is used below.
		ContextHandler.setContext(app);
		final File btFolder = new File(Environment.getExternalStorageDirectory(), "bluetooth");
		btFolder.mkdirs();
		PenClientSettings.INSTANCE.setBluetoothFolderDirRoot(btFolder.getPath());
		// the device restarts: a new process, the alarms are gone
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
			alarmManager.cancel(alarm.operation);
		}
		// A fresh FolderPoll, so isRunning reflects only what this test's boot started.
		PenClientActionReceiver.FOLDER_POLL = new FolderPoll();
	}

	@Test
	public void bootWithAutostartLoadsModelStartsPollAndListener() {
		final BluetoothAdapter adapter = BluetoothController.getAdapter();
		// Bluetooth starts off, so the test can see whether the app switches it on.
		shadowOf(adapter).setEnabled(false);
		PenClientSettings.INSTANCE.setAutostartSetting(true);
		PenClientSettings.INSTANCE.setGPSSetting(true, true, true, true, true, true, true, true);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		boot();
		// The model loads after the boot; runUntil gives it up to 10 seconds of host rounds.
		assertTrue(AndroidHost.runUntil(PenClientModel.INSTANCE::isLoaded, 10000));
		assertTrue(PenClientActionReceiver.FOLDER_POLL.isRunning());
		// Exactly one scheduled alarm targets FolderPoll, so the poll was scheduled once.
		assertEquals(1, AndroidHost.fire(FolderPoll.class));
		// GPS active with the GPS provider off: tracking is scheduled all the same, with a warning
		assertEquals("GPS nicht Aktiv!", shadowOf((NotificationManager) app.getSystemService(
				Context.NOTIFICATION_SERVICE)).getNotification(3).extras.getString(Notification.EXTRA_TITLE));
		assertTrue(PenClientController.INSTANCE.getGPSTracker().isReciverRunning());
		// The listener service has only been requested through startService. Creating it here is
		// what makes getSocketListener return it.
		AndroidHost.startServices();
		final BluetoothAnotoObexSocketListener listener = BluetoothAnotoObex.INSTANCE.getSocketListener();
		assertNotNull(listener);
		// no screen and Bluetooth autostart off: Bluetooth stays off, the listener cannot listen
		assertFalse(adapter.isEnabled());
		assertFalse(listener.isRunning());

		// the restarter's minute alarm with Bluetooth autostart on switches Bluetooth on
		PenClientSettings.INSTANCE.setBluetoothAutostartSettings(true);
		// fire returns the number of restarter alarms fired; here that is one.
		assertEquals(1, AndroidHost.fire(BluetoothAnotoObexRestarter.class));
		assertTrue(adapter.isEnabled());
		assertTrue(AndroidHost.runUntil(listener::isRunning, 10000));

		// the listener service stops; the restarter starts a new one
		listener.onDestroy();
		AndroidHost.fire(BluetoothAnotoObexRestarter.class);
		AndroidHost.startServices();
		final BluetoothAnotoObexSocketListener restarted = BluetoothAnotoObex.INSTANCE.getSocketListener();
		assertNotSame(listener, restarted);
		assertTrue(AndroidHost.runUntil(restarted::isRunning, 10000));
	}

	@Test
	public void bootWithoutAutostartDoesNothing() {
		PenClientSettings.INSTANCE.setAutostartSetting(false);
		boot();
		assertFalse(PenClientActionReceiver.FOLDER_POLL.isRunning());
		// No startService was queued and no alarm was scheduled by the boot.
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
	}

	/** Android's boot broadcast, to the receivers the manifest registers for it. */
	private void boot() {
		// The broadcast reaches the receivers registered for BOOT_COMPLETED; idling the main
		// looper runs their onReceive.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
