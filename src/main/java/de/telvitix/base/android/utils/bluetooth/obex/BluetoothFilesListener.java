package de.telvitix.base.android.utils.bluetooth.obex;

import java.util.Collection;

/**
 * Same functionality as {@link BluetoothFileListener} but uses {@link Collection} as
 * return value for {@link #fileTransfered(String, byte[])}.
 */
public interface BluetoothFilesListener {

    /**
     * Transfer is finished.
     * @param filename Name of the transfered file.
     * @param data Byte data of the transfered file.
     * @throws Exception Thrown Exception can be used for example to restart the transfer.
     */
    public Collection<BluetoothFileStatus> fileTransfered(String filename, byte[] data) throws Exception;

    /**
     * Triggered while the transfer is triggered.
     * @param currentReadData Currently received data size.
     * @param isReadFinished Whether reading is finished.
     */
    public void fileTransfering(long currentReadData, boolean isReadFinished);

    /**
     * Error occurred during data transfer.
     * @param filename Name of the file that should be transfered.
     * @param originException Original exception that occured.
     */
    public void throwException(String filename, Exception originException);

}
