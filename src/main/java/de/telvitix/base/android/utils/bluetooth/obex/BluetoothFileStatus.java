package de.telvitix.base.android.utils.bluetooth.obex;

/**
 * Provides status information about the bluetooth file transfer.
 */
public interface BluetoothFileStatus {

    /**
     * Triggered when the file transfer was canceled by the user.
     */
    public void fileTransferCanceled();

    /**
     * Triggered when the file is transferred.
     */
    public void fileTransferDone();
}
