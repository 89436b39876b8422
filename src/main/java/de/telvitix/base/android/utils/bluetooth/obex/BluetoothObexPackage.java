package de.telvitix.base.android.utils.bluetooth.obex;

import android.util.SparseArray;

import de.telvitix.base.android.utils.common.TCCLog;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Class that holds information about OBEX connection and allows to read/write headers/content.
 */
public class BluetoothObexPackage {

    /**
     * Parsed header values, keyed by header id.
     */
    private SparseArray<Object> header = new SparseArray<Object>();

    /**
     * Transfer package size.
     */
    private int transferPackageSize;

    /**
     * Maximum package size.
     */
    private short maxPackageSize;

    /**
     * Methode that triggered the data get.
     */
    private BluetoothObexMethod methode;

    /**
     * Parse byte array to get the package information and necessary headers.
     *
     * @param data Byte data that should be used.
     * @return BluetoothObexPackage with necessary information found in byte data.
     * @throws Exception Exception will be thrown if the data cannot be parsed.
     */
    public static BluetoothObexPackage parse(byte[] data) throws Exception {
        // An unknown opcode does not throw: the package comes back with a null methode and both
        // sizes zero.
        BluetoothObexPackage result = new BluetoothObexPackage();
        result.parseData(data);
        return result;
    }

    /**
     * Process file information.
     *
     * @param data byte data with the file information. <br/>
     *             The byte array must looks like this:<br/>
     *             1: Methode Key<br/>
     *             2: Size hi byte<br/>
     *             3: Size lo byte<br/>
     *             4-X: all kind of headers of the package.
     * @throws Exception Exception will be thrown if the data cannot be parsed.
     */
    private void parseData(byte[] data) throws Exception {
        // read opcode
        byte methodByte = data[0];
        // An empty array fails here with ArrayIndexOutOfBoundsException.
        methode = BluetoothObexMethod.getFor(methodByte);
        TCCLog.debugMsg("Found OBEX Methode: %s", methode);

        // only known methodes are parsed
        if (methode != null) {
            // CONNECT packets carry the max package size at offset 5
            if (methode == BluetoothObexMethod.CONNECT) {
                // Bytes 3 and 4 hold version and flags. Headers of a CONNECT package are never
                // parsed.
                maxPackageSize = BluetoothObexUtils.toInt16(data, 5);
                TCCLog.debugMsg("Max Package Size: %s", maxPackageSize);
                // length = 1 + 2 + 1 + 1 :==> ignore
            } else {
                // 1 is action and 2 is size 16
                readHeaders(data, 3);
            }
            // Read after the headers, so it stays zero when readHeaders throws.
            transferPackageSize = BluetoothObexUtils.convertTwoUnsignedBytesToInt(data[1], data[2]);
            TCCLog.debugMsg("Transfer Package Size: %s", transferPackageSize);
        }
    }

    /**
     * Store header information.
     *
     * @param headerKey Header key.
     * @param value     Header value.
     */
    private void setHeader(int headerKey, Object value) {
        TCCLog.debugMsg("Add header %1$s: %2$s", headerKey, value);
        // A repeated header id replaces the earlier value.
        header.put(headerKey, value);
    }

    /**
     * Returns the header value for the given key.
     *
     * @param headerKey Header key to get the value for.
     * @return The header value for the given key.
     */
    public <T> T getHeader(int headerKey) {
        // Unchecked cast: a wrong target type fails with ClassCastException at the caller. Absent
        // ids give null. Values are String for 0x42 and string headers, Calendar for 0xC4, Long
        // for other int headers, Byte, or byte[] for byte streams other than 0x42 and 0x44.
        return (T) header.get(headerKey);
    }

    /**
     * @return Returns the transfer package size.
     */
    public int getTransferPackageSize() {
        return transferPackageSize;
    }

    /**
     * @return Returns the maximum package size.
     */
    public short getMaxPackageSize() {
        return maxPackageSize;
    }

    /**
     * @return Returns the methode that triggered the get.
     */
    public BluetoothObexMethod getMethode() {
        return methode;
    }

    /**
     * Reads all headers from the given byte data.
     *
     * @param readData Data that should be used to get more information.
     * @param offset   Offset for readData. (the first 3 bytes can mostly be ignored)
     * @throws IOException Exception will be thrown if the data cannot be parsed.
     */
    private void readHeaders(byte[] readData, int offset) throws IOException {
        int off = offset;

        // Each pass consumes one whole header, so the loop ends at the array end, at an invalid
        // string header, or with an exception.
        while (off < readData.length) {
            // First byte is Header ID

            int headerId = ((readData[off]) & 0xFF);
            // datatype codes are stored as signed bytes
            BluetoothObexDatatype datatype = BluetoothObexDatatype.getFor((byte) (headerId & BluetoothObexConstants.OBEX_HDR_HI_MASK));
            if (datatype == null) {
                throw new IOException("Unsupported encoding " + (headerId & BluetoothObexConstants.OBEX_HDR_HI_MASK));
            }
            int len = 0;

            switch (datatype) {
                case BYTE_STREAM: {
                    checkHeaderLength(readData, off, 3);
                    // The length counts the id and the two length bytes, so len 8 carries 5
                    // payload bytes.
                    len = BluetoothObexUtils.bytesToShort(readData[off + 1], readData[off + 2]);
                    TCCLog.debugMsg("Found Byte Stream @ %1$s with length %2$s", off, len);
                    // This also keeps off advancing: a length of 0 would repeat this header
                    // forever.
                    if (len < 3) {
                        throw new IOException("Invalid header length " + len + " @ " + off);
                    }
                    checkHeaderLength(readData, off, len);
                    byte[] btData = new byte[(len - 3)];
                    System.arraycopy(readData, (off + 3), btData, 0, btData.length);
                    // 0x42 is kept as ISO-8859-1 text and 0x44 is parsed as an ISO 8601 time;
                    // other byte streams stay raw.
                    if (headerId == 0x42) {
                        // strip a trailing 0 byte from the text
                        if (btData.length > 0 && btData[btData.length - 1] == 0x0) {
                            setHeader(headerId, new String(btData, 0, btData.length - 1, "iso-8859-1"));
                        } else {
                            setHeader(headerId, new String(btData, "iso-8859-1"));
                        }
                    } else if (headerId == 0x44) {
                        setHeader(headerId, BluetoothObexUtils.readTimeISO8601(btData));
                    } else {
                        setHeader(headerId, btData);
                    }
                    break;
                }
                case STRING: {
                    checkHeaderLength(readData, off, 3);
                    len = BluetoothObexUtils.bytesToShort(readData[off + 1], readData[off + 2]);
                    TCCLog.debugMsg("Found String @ %1$s with length %2$s", off, len);
                    // The length also counts a two-byte null terminator, so 3 means no text at
                    // all.
                    if (len == 3) {
                        setHeader(headerId, "");
                        break;
                    } else if (len < 5 || len > readData.length - off) {
                        TCCLog.warnMsg("Invalid data");
                        return;
                    }
                    byte btData[] = new byte[len - 5];
                    System.arraycopy(readData, (off + 3), btData, 0, btData.length);
                    // Decoded as UTF-16, big-endian unless the data starts with a byte order mark.
                    // Len 9 yields 4 bytes, which is two characters.
                    setHeader(headerId, new String(btData, "Unicode"));
                    break;
                }
                case INT: {
                    // An int header is the id plus four value bytes.
                    len = 5;
                    checkHeaderLength(readData, off, len);
                    TCCLog.debugMsg("Found Int @ %1$s with length %2$s", off, len);
                    long value = BluetoothObexUtils.readObexInt(readData, off + 1);
                    // 0xC4 holds a time in seconds since the epoch
                    if (headerId == 0xC4) {
                        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        // Seconds times 1000 gives milliseconds in long arithmetic, so 60 becomes
                        // 60000 without overflow.
                        cal.setTime(new Date(value * 1000));
                        setHeader(headerId, cal);
                    } else {
                        setHeader(headerId, value);
                    }
                    break;
                }
                case BYTE: {
                    // A byte header is the id plus one value byte.
                    len = 2;
                    checkHeaderLength(readData, off, len);
                    TCCLog.debugMsg("Found Byte @ %1$s with length %2$s", off, len);
                    setHeader(headerId, new Byte(readData[off + 1]));
                    break;
                }
                default: {
                    throw new IOException("Unsupported Obex Type " + datatype + ": " + (headerId & BluetoothObexConstants.OBEX_HDR_HI_MASK));
                }
            }
            // For streams and strings len already includes the three-byte prefix.
            off += len;
        }
    }

    /**
     * Ensures that the given number of bytes is available in data starting at offset.
     *
     * @param data   Data that is read.
     * @param offset Start of the header.
     * @param length Number of bytes the header needs.
     * @throws IOException Exception will be thrown if the data is too short.
     */
    private static void checkHeaderLength(byte[] data, int offset, int length) throws IOException {
        // Compared against data.length - offset so that offset + length cannot overflow int.
        if (length < 0 || length > data.length - offset) {
            throw new IOException("Invalid header length " + length + " @ " + offset);
        }
    }

}
