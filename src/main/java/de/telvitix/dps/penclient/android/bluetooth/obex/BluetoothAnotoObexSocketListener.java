/*
 * Android service that gives the shared OBEX base listener this app's Anoto settings, reading each
 * one from the BluetoothAnotoObex singleton or the model. It registers itself with that singleton
 * while it exists.
 */
package de.telvitix.dps.penclient.android.bluetooth.obex;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;

import de.telvitix.base.android.utils.bluetooth.obex.BluetoothFilesListener;
import de.telvitix.base.android.utils.bluetooth.obex.BluetoothObexSocketListener;
import de.telvitix.dps.penclient.android.model.PenClientModel;

import java.util.UUID;

public class BluetoothAnotoObexSocketListener extends BluetoothObexSocketListener {

	
	/**
	 * Registering on construction lets listenForConnections and the restarter find this instance
	 * and ask whether it is running.
	 */
	public BluetoothAnotoObexSocketListener(){
		BluetoothAnotoObex.INSTANCE.setSocketListener(this);
	}
	
	
	@Override
	public BluetoothFilesListener getFilesListener() {
		return BluetoothAnotoObex.INSTANCE;
	}
	@Override
	public BluetoothAdapter getAdapter() {
		return BluetoothAnotoObex.INSTANCE.getBluetoothAdapter();
	}
	@Override
	public String getObexName() {
		return BluetoothAnotoObex.ANOTO_OBEX_NAME;
	}	
	@Override
	public UUID getObexUUID() {
		return BluetoothAnotoObex.ANOTO_OBEX_UUID;
	}
	@Override
	public Notification getNotification() {
		return PenClientModel.INSTANCE.getCurrentNotification();
	}

	@Override
	public int getNotificationId() {
		return PenClientModel.ID_NOTIFY_STATE;
	}
	@Override
	public void onDestroy() {
		// Cleared before super.onDestroy, so the next restarter tick sees no listener, and
		// listenForConnections starts the service again.
		BluetoothAnotoObex.INSTANCE.setSocketListener(null);
		super.onDestroy();
	}
}
