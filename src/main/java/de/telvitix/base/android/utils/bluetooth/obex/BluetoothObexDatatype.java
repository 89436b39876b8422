package de.telvitix.base.android.utils.bluetooth.obex;

/**
 * Possible Datatypes that can be used in DataPackages and/or Headers.
 */
public enum BluetoothObexDatatype {
    STRING((byte) 0x00),
    BYTE_STREAM((byte) 0x40),
    BYTE((byte) 0x80),
    INT((byte) 0xC0);

    private final byte methodeCode;

    private BluetoothObexDatatype(byte methodeCode) {
        this.methodeCode = methodeCode;
    }

    public byte getMethodeCode() {
        return methodeCode;
    }

    /**
     * Return Datatype by methode code.
     * @param methodeCode Methode code to get the datatype for.
     * @return Returns the datatype that matches to the given methode code.
     */
    public static BluetoothObexDatatype getFor(int methodeCode) {
        for (BluetoothObexDatatype datatype : values()) {
            // Compared as int. The negative codes only match a sign-extended byte, so pass
            // (byte)(id & 0xC0); an int 0x80 finds nothing.
            if (datatype.methodeCode == methodeCode) {
                return datatype;
            }
        }
        // Unmatched codes give null.
        return null;
    }
}
