/*
 * Runs a Bluetooth RFCOMM server as a sticky foreground service that takes one file per connection
 * over a minimal OBEX PUT exchange and hands the collected bytes to a BluetoothFilesListener. The
 * lifecycle callbacks create and start one server thread. Its run loop opens the listening socket
 * while the adapter is on, accepts clients and starts a worker thread for each connection. Each
 * worker answers the client's connect, acknowledges PUT packages until the final one, joins their
 * body data and delivers it under the last name seen. stop() clears serverThread before closing
 * the socket, and that is how the run loop knows to end.
 */
package de.telvitix.base.android.utils.bluetooth.obex;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.IBinder;

import de.telvitix.base.android.utils.common.TCCLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.UUID;

public abstract class BluetoothObexSocketListener extends Service implements Runnable, BluetoothObexConstants {
	
	/**
	 * Name of the server thread
	 */
	private static final String NAME = "BT OBEX SocketListener";
	
	/**
	 * Factor applied to the client's max package size in the connect response.
	 */
	private static final short PACKAGE_MULTI = 2;
	
	/**
	 * Null while not listening. run() opens it; it is cleared when the adapter turns off or stop()
	 * runs, so the loop either listens again or ends.
	 */
	private BluetoothServerSocket serverSocket = null;
	/**
	 * Volatile because stop() writes it from the service's thread while run() compares against it
	 * on the server thread; the run loop continues only while this still names its own thread.
	 */
	private volatile Thread serverThread = null;
	public abstract int getNotificationId();
	public abstract Notification getNotification();
	/**
	 * Called once per accepted connection; the worker thread keeps that instance for progress,
	 * delivery and errors.
	 */
	public abstract BluetoothFilesListener getFilesListener();
	
	/**
	 * False during the five-second retry waits while no server socket is open, even though the
	 * thread is alive.
	 */
	public boolean isRunning(){
		return this.serverThread != null && this.serverThread.isAlive() && this.serverSocket != null;
	}
	
	@Override
	public void run() {
		// Ends once stop() has taken this thread from the service
		while (Thread.currentThread() == this.serverThread) {
			if (this.serverSocket == null) {
				// The adapter is queried on every pass, so switching Bluetooth on lets a later
				// pass open the socket without restarting the service.
				BluetoothAdapter btAdapter = getAdapter();
				if (btAdapter != null && btAdapter.isEnabled()) {
					TCCLog.debugMsg("Try to start BT OBEX Socket listener!");
					try {
						this.serverSocket = btAdapter.listenUsingRfcommWithServiceRecord(getObexName(), getObexUUID());
						TCCLog.debugMsg("Start BT OBEX Socket listener done!");
					} catch (IOException exception) {
						//Optional: klappt nicht - Bluetooth ist ganz nett hässlich..
						TCCLog.errorMsg(exception, "Unable to start BT OBEX socket listener!");
					}
				}
				// Sleeps only when listening failed or the adapter is off; stop() interrupts this
				// sleep so the loop rechecks its exit condition at once.
				if (this.serverSocket == null) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException exception) {
						//Ist hier egal
					}
				}
			} else {
				try {
					TCCLog.debugMsg("%s waiting for connection...", getClass().getSimpleName());
					// Blocks until a client connects; closing the server socket in stop() or on
					// adapter loss makes it throw.
					final BluetoothSocket clientSocket = this.serverSocket.accept();
					TCCLog.debugMsg("%s connection received!", getClass().getSimpleName());
					// Each connection runs on its own thread so the loop can accept the next
					// client at once; that thread always closes the client socket and reports any
					// failure to the listener captured here.
					final BluetoothFilesListener filesListener = getFilesListener();
					
					// Create a subthread to be able to wait for evtl. more then one pakage...
					new Thread(new Runnable() {
						public void run() {
							try {
								processClientConnection(clientSocket, filesListener);
							} catch (Exception exception) {
								filesListener.throwException("Verbindung zum Digital Pen fehlgeschlagen", exception);
							} finally {
								try {
									clientSocket.close();
								} catch (Throwable ex) {
									//Ok wir sind hier damit fertig...
								}
							}
						}
					}).start();
				} catch (IOException exception) {
					// The server socket is dropped only when the adapter is off, so the next pass
					// waits for the adapter and listens anew; other accept failures retry on the
					// same socket. getAdapter() is dereferenced here without a null check.
					if (!getAdapter().isEnabled()) { // BTAdapter got back switched (by user or device error)
						try {
							this.serverSocket.close();
						} catch (Throwable ex) {
							//Ok wir sind hier damit fertig...
						} finally {
							this.serverSocket = null;
						}
					}
					TCCLog.errorMsg(exception, "Wait for connection failed (btEnabled: %1$s)!", getAdapter().isEnabled());
				}
				
			}
		}
	}
	
	/**
	 * Exceptions from the handshake and the receive loop propagate to the worker thread's catch.
	 * Failures after all data has arrived are caught here; they cancel any returned file statuses
	 * and are reported to the listener.
	 */
	private void processClientConnection(BluetoothSocket clientSocket, BluetoothFilesListener filesListener) throws Exception {
		//Resolve PGC packages
		ByteArrayOutputStream pgcReader = new ByteArrayOutputStream();
		String fileName = "";
		
		OutputStream outputStream = clientSocket.getOutputStream();
		InputStream inputStream = clientSocket.getInputStream();
		BluetoothObexPackage obexPackage = null;
		byte[] currentPackage = null;
		int maxPackageSize;
		try {
			//Wait for initial connect message
			currentPackage = this.readAvailableBytes(inputStream, -1);
			obexPackage = BluetoothObexPackage.parse(currentPackage);
			
			//Send connect to client (at most 0xFFFF, the largest length a package can give)
			maxPackageSize = Math.min(PACKAGE_MULTI * (obexPackage.getMaxPackageSize() & 0xFFFF), 0xFFFF);
			// The mask reads the client's value as unsigned. Example: 0x2000 (8192) gives 16384,
			// while 0x8000 (32768) doubles to 65536 and is capped at 65535, which the short cast
			// keeps as the bit pattern 0xFFFF.
			sendConnectSuccess(outputStream, (short) maxPackageSize);
			
			//Wait for data
			while (true) {
				// Checked first so that a PUT_FINAL parsed on the previous pass ends the loop only
				// after its data was stored.
				if (obexPackage.getMethode() == BluetoothObexMethod.PUT_FINAL) {
					break;
				}
				
				//Wait for next package
				currentPackage = this.readAvailableBytes(inputStream, maxPackageSize);
				if (currentPackage.length < 1) {
					// Nothing came before PUT_FINAL: the transfer is incomplete
					throw new Exception("Die Übertragung vom Digital Pen wurde unterbrochen.");
				}
				obexPackage = BluetoothObexPackage.parse(currentPackage);
				
				//Resolve filename
				String foundFileName = obexPackage.getHeader(BluetoothObexConstants.NAME);
				// A later NAME header replaces an earlier one, so the last name seen wins.
				if (foundFileName != null) {
					fileName = foundFileName;
				}
				
				byte[] data = null;
				// Only a PUT is acknowledged here; the reply to PUT_FINAL waits in
				// sendTransferFinished until the listener has taken the file.
				if (obexPackage.getMethode() == BluetoothObexMethod.PUT) {
					//Incomming data
					data = obexPackage.getHeader(BODY);
					
					//Send response
					this.sendTransferContinue(outputStream);
				} else if (obexPackage.getMethode() == BluetoothObexMethod.PUT_FINAL) {
					//Incomming data
					data = obexPackage.getHeader(END_BODY);
				}
				if (data != null) { // PGC Daten gefunden
					//Append PGC data
					pgcReader.write(data);
					// Progress reports the running total of received bytes, with false until the
					// final call after the loop.
					filesListener.fileTransfering(pgcReader.size(), false);
				} else if (obexPackage.getMethode() != BluetoothObexMethod.PUT) { // a PUT may carry only headers (name, length)
					// Any method other than PUT that carries no data ends the transfer, so a
					// PUT_FINAL without END_BODY or any other opcode fails.
					TCCLog.debugMsg("Missing data!");
					throw new Exception("Ein ungültiges PGC ohne Daten wurde empfangen.");
				}
			}
			filesListener.fileTransfering(pgcReader.size(), true);
		} finally {
			// Closing a ByteArrayOutputStream has no effect, so toByteArray() below still returns
			// the collected data.
			pgcReader.close();
		}
		
		Collection<BluetoothFileStatus> files = null;
		try {
			byte[] pgcData = pgcReader.toByteArray();
			// Both data and a name are required before delivery; an empty name means no NAME
			// header ever arrived.
			if (pgcData == null || pgcData.length == 0) {
				throw new Exception("Leere Daten.");
			} else if ("".equals(fileName)) {
				throw new Exception("Ein ungültiger PGC-Filename wurde empfangen.");
			}
			files = filesListener.fileTransfered(fileName, pgcData);
			
			// The success reply goes out only after fileTransfered returned, so a listener failure
			// means the client never receives it.
			this.sendTransferFinished(outputStream);
			
			//Try to recive close from client
			this.readAvailableBytes(inputStream, maxPackageSize);
			// Whatever the client sent is discarded; statuses are marked done only after both
			// streams closed without error.
			outputStream.close();
			inputStream.close();
			
			for (BluetoothFileStatus file : files) {
				file.fileTransferDone();
			}
		} catch (Exception exception) {
			// files stays null when the failure came before or inside fileTransfered, so only
			// statuses the listener returned are cancelled.
			if (files != null) {
				for (BluetoothFileStatus file : files) {
					file.fileTransferCanceled();
				}
			}
			filesListener.throwException("Verbindung zum Digital Pen fehlgeschlagen", exception);
		}
	}
	
	private void sendConnectSuccess(OutputStream outputStream, short maxPackageSize) throws Exception {
		ByteArrayOutputStream pkgStr = new ByteArrayOutputStream();
		pkgStr.write(new byte[] { BT_RESPONSE_SUCCESS });
		// The length 7 counts the opcode, the two length bytes, version, flags and the two-byte
		// maximum size, which is the layout OBEX gives a connect response.
		pkgStr.write(BluetoothObexUtils.getBytes((short) 7));
		pkgStr.write(new byte[] { VERSION });
		pkgStr.write(new byte[] { CONNECT_FLAG });
		pkgStr.write(BluetoothObexUtils.getBytes(maxPackageSize));
		pkgStr.close();
		this.writeBytes(outputStream, pkgStr.toByteArray());
	}
	
	private void sendTransferContinue(OutputStream outputStream) throws Exception {
		ByteArrayOutputStream pkgStr = new ByteArrayOutputStream();
		pkgStr.write(new byte[] { BT_RESPONSE_CONTINUE });
		// 0x00 0x03 is the two-byte length 3, since the whole reply is just an opcode and its
		// length.
		pkgStr.write(new byte[] { 0x00 });
		pkgStr.write(new byte[] { 0x03 });
		pkgStr.close();
		this.writeBytes(outputStream, pkgStr.toByteArray());
	}
	
	private void sendTransferFinished(OutputStream outputStream) throws Exception {
		ByteArrayOutputStream pkgStr = new ByteArrayOutputStream();
		pkgStr.write(new byte[] { BT_RESPONSE_SUCCESS });
		// Same three-byte layout as the continue reply; only the response code differs.
		pkgStr.write(new byte[] { 0x00 });
		pkgStr.write(new byte[] { 0x03 });
		pkgStr.close();
		this.writeBytes(outputStream, pkgStr.toByteArray());
	}
	
	/**
	 * Collects chunks until the buffered data reaches the length held in bytes 1 and 2, reaches
	 * maxPackageSize, or a poll yields nothing. Example: after [op, 0x00, 0x05] plus two more
	 * bytes, 5 <= 5 ends the loop. A null chunk returns what was collected so far, possibly an
	 * empty array, which the caller treats as an interrupted transfer.
	 */
	private byte[] readAvailableBytes(InputStream inputStream, int maxPackageSize) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int recivedBytes = 0;
		while (true) {
			byte[] result = this.readAvailableBytes(inputStream);
			if (result == null) {
				//Nothing read...
				break;
			} else {
				//Something read...
				buffer.write(result);
				recivedBytes += result.length;
			}
			// Rebuilt from the buffer on each pass so the length check sees the first three bytes
			// even when they arrived across several chunks.
			byte[] received = buffer.toByteArray();
			if (maxPackageSize <= recivedBytes || (recivedBytes >= 3
					&& BluetoothObexUtils.convertTwoUnsignedBytesToInt(received[1], received[2]) <= recivedBytes)) {
				//All read (the package's length follows its opcode)...
				break;
			}
		}
		buffer.close();
		return buffer.toByteArray();
	}
	
	/**
	 * Polls available() every 20 ms, up to 200 times (about four seconds), until at least three
	 * bytes (enough for an opcode and length) are waiting, and returns null when nothing arrived.
	 * On a stream error it reports to a fresh getFilesListener() call and also returns null, which
	 * ends the caller's read.
	 */
	private byte[] readAvailableBytes(InputStream inputStream) {
		try {
			int run = 0;
			int available;
			do {
				available = inputStream.available();
				if (available < 3) {
					try {
						Thread.sleep(20);
					} catch (java.lang.InterruptedException exception) {
						TCCLog.errorMsg(exception, "Wait interrupted.");
					}
					run++;
				}
			} while (available < 3 && run < 200);
			
			if (inputStream.available() < 1) {
				return null;
			}
			
			// The buffer is sized from the last polled count, not from the re-check just above.
			byte[] buffer = new byte[available];
			int read = inputStream.read(buffer);
			
			TCCLog.debugMsg("Read done (%1$s)", read);
			return buffer;
		} catch (Exception exception) {
			TCCLog.warnMsg(exception, "Socket closed");
			getFilesListener().throwException("BluetoothObexSocket unerwartet geschlossen.", exception);
		}
		return null;
	}
	
	/**
	 * Flushes after each reply so the client has it before the code waits for the next package.
	 */
	private void writeBytes(OutputStream outputStream, byte[] data) throws Exception {
		TCCLog.debugMsg("Try write: %1$s", BluetoothObexUtils.asBytesString(data));
		outputStream.write(data);
		outputStream.flush();
		TCCLog.debugMsg("Write done");
	}
	
	/**
	 * @return the Obex UUID (used on bluetooth socket) to communicate to the caller system
	 */
	public abstract UUID getObexUUID();
	
	/**
	 * @return the Obex Name (used on socket) to communicate to the caller
	 */
	public abstract String getObexName();

	/**
	 * @return the current used back to be able to check the current state (ON/OFF)
	 * @see BluetoothAdapter
	 */
	public abstract BluetoothAdapter getAdapter();
	
	/**
	 * Returning null means clients cannot bind; the service can only be started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Older start callback, kept in step with onStartCommand: both promote the service to the
	 * foreground and make sure the server thread runs.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		this.startForeground(getNotificationId(), getNotification());
		TCCLog.debugMsg("Service started: %s", this.getClass().getSimpleName());
		this.checkStarted();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.startForeground(getNotificationId(), getNotification());
		TCCLog.debugMsg("Service started: %s", this.getClass().getSimpleName());
		this.checkStarted();
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again and restarts listening.
		return Service.START_STICKY;
	}
		
	/**
	 * Creates a thread only when none exists, as after stop(), and starts it only when it is not
	 * alive; onCreate has normally started it already.
	 */
	public void checkStarted() {
		if (this.serverThread == null) {
			this.serverThread = new Thread(this, NAME);
		}
		if (!this.serverThread.isAlive()) {
			this.serverThread.start();
		}
	}
	
	@Override
	public void onCreate() {
		TCCLog.debugMsg("Service created: %s", this.getClass().getSimpleName());
		// Starts listening as soon as the service is created, so the following start command finds
		// the thread alive.
		this.serverThread = new Thread(this, NAME);
		this.serverThread.start();
	}
	
	
	@Override
	public void onLowMemory() {
		TCCLog.debugMsg("System is on low memory!");
	}
	
	@Override
	public void onDestroy() {
		this.stop();
		TCCLog.debugMsg("Service destroyed: %s", this.getClass().getSimpleName());
	}
	
	/**
	 * Closing the server socket unblocks accept() and interrupting cuts the retry sleep short;
	 * either way the run loop then sees that serverThread no longer names it and ends.
	 */
	private void stop() {
		//Taken first, so that the run loop ends instead of listening again
		final Thread thread = this.serverThread;
		this.serverThread = null;
		try {
			if (this.serverSocket != null) {
				//Close reciver
				this.serverSocket.close();
			}
			if (thread != null) {
				//Terminate server
				this.serverSocket = null;
				//Soft-Terminate
				thread.interrupt();
			}
		} catch (IOException exception) {
			TCCLog.errorMsg(exception, "Unable to stop bt socket");
		} finally {
			this.serverSocket = null;
			this.serverThread = null;
		}
	}
}
