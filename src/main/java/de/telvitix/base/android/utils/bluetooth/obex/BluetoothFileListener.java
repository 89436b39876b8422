package de.telvitix.base.android.utils.bluetooth.obex;

/**
 * Listener to handle Bluetooth file transfers.
 */
public interface BluetoothFileListener {

    /**
     * Transfer is finished.
     *
     * @param filename Name of the transferred file.
     * @param data     Byte data of the transferred file.
     * @throws Exception Thrown Exception can be used for example to restart the transfer.
     */
    public BluetoothFileStatus fileTransfered(String filename, byte[] data) throws Exception;

    /**
     * Triggered while the transfer is triggered.
     *
     * @param currentReadData Currently received data size.
     * @param isReadFinished  Whether reading is finished.
     */
    public void fileTransfering(long currentReadData, boolean isReadFinished);

    /**
     * Error occurred during data transfer.
     *
     * @param filename        Name of the file that should be transferred.
     * @param originException Original exception that occurred.
     */
    public void throwException(String filename, Exception originException);
}
