package de.telvitix.dps.penclient.android.bluetooth.obex;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import de.telvitix.base.android.utils.bluetooth.obex.BluetoothFileListener;
import de.telvitix.base.android.utils.bluetooth.obex.BluetoothFileStatus;
import de.telvitix.base.android.utils.bluetooth.obex.BluetoothFilesListener;
import de.telvitix.base.android.utils.common.ContextHandler;
import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.base.android.utils.date.DateUtils;
import de.telvitix.base.android.utils.events.EventHandler;
import de.telvitix.dps.penclient.BTFileListener;
import de.telvitix.dps.penclient.android.controller.BluetoothController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * BT obex implementation; singleton.
 * 
 * 
 */
public enum BluetoothAnotoObex implements BluetoothFilesListener {

	/**
	 * Enum singleton. The constructor runs once, on the first access to INSTANCE.
	 */
	INSTANCE;

	/**
	 * Name and UUID of the OBEX service (Anoto pen).
	 */
	static final String ANOTO_OBEX_NAME = "ANOTO OBEX";
	/**
	 * The well-known Serial Port Profile UUID, advertised under the OBEX name above.
	 */
	private static final String ANOTO_UUID_STRING = "00001101-0000-1000-8000-00805f9b34fb";
	static final UUID ANOTO_OBEX_UUID = UUID.fromString(ANOTO_UUID_STRING);
	/**
	 * The lock for creating the socket listener service.
	 */
	private static final Lock CREATE_LOCK = new ReentrantLock();
	/**
	 * One timer should be enough for all BT agents
	 */
	private static volatile boolean POLL_RUNNING = false;

	/**
	 * A HashSet, so adding the same listener twice keeps one entry. Dispatch order is unspecified.
	 */
	private final Collection<BluetoothFileListener> listeners = new HashSet<BluetoothFileListener>();

	private BluetoothAdapter btAdapter;

	private BluetoothAnotoObexSocketListener socketListener;

	BluetoothAnotoObex() {
		// Prepares a Looper only for a thread that has none, since calling prepare twice on one
		// thread throws.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		// BTFileListener is always registered, so every transfer reaches it even when no one else
		// listens.
		listeners.add(new BTFileListener());
		
	}

	public BluetoothAnotoObexSocketListener getSocketListener() {
		return socketListener;
	}

	/**
	 * Sets or removes the socket listener instance (if null is given), the
	 * access is only allowed to the internal classes.
	 * 
	 * @param socketListener
	 *            the socket listener service.
	 */
	void setSocketListener(final BluetoothAnotoObexSocketListener socketListener) {
		// The service registers itself on construction and clears itself in onDestroy; this is the
		// only place the field changes.
		if (socketListener == null) {
			TCCLog.debugMsg("Socket listener service instance removed!");
		} else {
			TCCLog.debugMsg("New socket listener service instance!");
		}
		this.socketListener = socketListener;
	}

	public BluetoothAdapter getBluetoothAdapter() {
		return btAdapter;
	}

	public void setBluetoothAdapter(BluetoothAdapter adapter) {
		this.btAdapter = adapter;
	}

	/**
	 * Listen for connections.
	 */
	public void listenForConnections() {

		// Enable the bluetooth adapter:
		BluetoothController.enableBluetooth();

		// Fast path without the lock. The state is checked again under the lock below.
		if (socketListener != null && socketListener.isRunning()) {
			TCCLog.debugMsg("BluetoothAnotoObex listener already running");
			return;
		}

		CREATE_LOCK.lock();
		try {
			// Null means the service was never started or has been destroyed. Starting it is
			// asynchronous, so the field stays null until its constructor runs.
			if (socketListener == null) {
				createSocketListener();
			} else if (!socketListener.isRunning()) {
				TCCLog.debugMsg("Restart Anoto Obex Socket Listener!");
				socketListener.checkStarted();
			}

			// The periodic restarter is scheduled at most once per process, because the flag is
			// never reset here. MINUTE_MS means one check a minute.
			if (!POLL_RUNNING) {
				// periodically restart the listener if it is not running
				EventHandler.runEventPeriodic("Anoto Obex Restarter",
						BluetoothAnotoObexRestarter.class, DateUtils.MINUTE_MS);
				POLL_RUNNING = true;
			}
		} finally {
			CREATE_LOCK.unlock();
		}
	}

	/**
	 * Creates a socket listener service.
	 */
	private void createSocketListener() {
		TCCLog.debugMsg("Create BluetoothAnotoObex listener service!");
		final Context context = ContextHandler.getContext();
		final Intent intent = new Intent(context,
				BluetoothAnotoObexSocketListener.class);
		// Start service with this context.
		context.startService(intent);
	}

	@Override
	public void fileTransfering(long dataTransfered, boolean finished) {
		TCCLog.debugMsg("fileTransfering: %s", listeners.size());
		for (BluetoothFileListener listener : listeners) {
			listener.fileTransfering(dataTransfered, finished);
		}
	}

	@Override
	public Collection<BluetoothFileStatus> fileTransfered(String name,
			byte[] data) throws Exception {
		TCCLog.debugMsg("fileTransfered: %1$s %2$s", name, listeners.size());

		// Collects one status per listener. An exception from any listener propagates and drops
		// the statuses gathered so far.
		Collection<BluetoothFileStatus> out = new ArrayList<BluetoothFileStatus>();
		for (BluetoothFileListener listener : listeners) {
			out.add(listener.fileTransfered(name, data));
		}
		return out;
	}

	@Override
	public void throwException(String msg, Exception e) {
		for (BluetoothFileListener listener : listeners) {
			listener.throwException(msg, e);
		}
	}

	public void addFileListener(BluetoothFileListener listener) {
		listeners.add(listener);
	}

	public void removeFileListener(BluetoothFileListener listener) {
		listeners.remove(listener);
	}
}
