/*
 * Holds the raw byte values for OBEX opcodes, response codes, header identifiers and
 * header-encoding masks. The enums and the package parser compare incoming packet bytes against
 * these values.
 */
package de.telvitix.base.android.utils.bluetooth.obex;

/**
 * Contains constants that are needed to communicate via OBEX protocol.
 */
public interface BluetoothObexConstants {

    /**
     * The top two bits of a header id select its encoding. BluetoothObexPackage masks ids with
     * this before looking up a BluetoothObexDatatype.
     */
    public static final int OBEX_HDR_HI_MASK = 0xC0;

    /**
     * Keeps the low six bits of a header id, the part left once the encoding bits are removed.
     */
    public static final int OBEX_HDR_ID_MASK = 0x3F;

    public static final int OBEX_HDR_USER = 0x30;

    /**
     * OR-ed into a base opcode to form its final variant. For example, 0x03 | 0x80 gives 0x83 for
     * BT_GET_FINAL.
     */
    public static final byte BT_FINAL_BIT = (byte) 0x80;

    // -------------------------------------
    // Identifiers
    // -------------------------------------

    public static final byte CONNECT_FLAG = (byte) 0x00;

    public static final byte VERSION = (byte) 0x10;

    public static final byte NAME = (byte) 0x01;

    public static final byte BODY = (byte) 0x48;

    public static final byte END_BODY = (byte) 0x49;

    public static final byte LENGTH = (byte) 0xC3;

    // -------------------------------------
    // Message Types and Response Codes
    // -------------------------------------

    public static final byte BT_CONNECT = (byte) 0x80;

    public static final byte BT_GET = (byte) 0x03;

    public static final byte BT_GET_FINAL = (BT_GET | BT_FINAL_BIT);

    public static final byte BT_DISCONNECT = (byte) 0x81;

    public static final byte BT_PUT = (byte) 0x02;

    public static final byte BT_PUT_FINAL = (BT_PUT | BT_FINAL_BIT);

    public static final byte BT_ABORT = (byte) 0xFF;

    public static final byte BT_RESPONSE_CONTINUE = (byte) 0x90;

    public static final byte BT_RESPONSE_SUCCESS = (byte) 0xA0;

    // Command Bytes

    public static final byte BT_SETPATH = (byte) 0x05;

    public static final byte BT_SETPATH_FINAL = (BT_SETPATH | BT_FINAL_BIT);

    public static final byte BT_SESSION = (byte) 0x07;

}
