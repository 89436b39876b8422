/*
 * Periodic broadcast receiver that restarts the Anoto OBEX listener. On each broadcast it reads
 * the singleton's current socket listener and calls listenForConnections only when there is none
 * or it reports not running.
 */
package de.telvitix.dps.penclient.android.bluetooth.obex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.telvitix.base.android.utils.common.TCCLog;

public class BluetoothAnotoObexRestarter extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		BluetoothAnotoObexSocketListener obexAnotoSocketListener = BluetoothAnotoObex.INSTANCE
				.getSocketListener();
		final boolean anotoCheckerIsRunning = obexAnotoSocketListener != null
				&& obexAnotoSocketListener.isRunning();

		TCCLog.debugMsg(
				"AnotoObexSocketListener is currently running: %s",
				anotoCheckerIsRunning);

		if (!anotoCheckerIsRunning) {
			BluetoothAnotoObex.INSTANCE.listenForConnections();
		}
	}
}
