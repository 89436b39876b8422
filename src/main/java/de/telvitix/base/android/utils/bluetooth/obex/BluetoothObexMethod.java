/*
 * Maps raw OBEX opcode bytes to named operations. BluetoothObexPackage passes the first byte of a
 * packet to getFor and parses the rest only when a constant matches.
 */
package de.telvitix.base.android.utils.bluetooth.obex;

/**
 * Specifies methodes that possibly can be used.<br/>
 * Other methodes will be treated like <code>null</code> entries.
 */
public enum BluetoothObexMethod implements BluetoothObexConstants {

    CONNECT(BT_CONNECT),
    DISCONNECT(BT_DISCONNECT),
    PUT(BT_PUT),
    PUT_FINAL(BT_PUT_FINAL),
    GET(BT_GET),
    GET_FINAL(BT_GET_FINAL),
    SETPATH(BT_SETPATH),
    SETPATH_FINAL(BT_SETPATH_FINAL),
    SESSION(BT_SESSION),
    ABORT(BT_ABORT),
    ;

    private final byte methodeCode;

    private BluetoothObexMethod(byte methodeCode) {
        this.methodeCode = methodeCode;
    }

    public byte getMethodeCode() {
        return methodeCode;
    }

    /**
     * Scans the constants one by one. A byte not listed, such as the response code 0xA0, yields
     * null, so callers must check for null.
     */
    public static BluetoothObexMethod getFor(byte obexMethodeCode) {
        for (BluetoothObexMethod methode : values()) {
            if (methode.methodeCode == obexMethodeCode) {
                return methode;
            }
        }

        return null;
    }
}
