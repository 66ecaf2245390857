/*
 * Adds a data block to a property entry; when flag bit 2 is set, the value gives the block's
 * length.
 */
package com.renrara.doc.drawing;

/**
 * A property entry with its flag bits given (1 blip id, 2 complex); a complex one carries value
 * bytes of data after the table.
 */
public final class ComplexPropertyRecord extends IntPropertyRecord {
    byte[] data;

    public ComplexPropertyRecord(short id, int value, byte flags) {
        super(id, flags, value);
        // With flags 2 and value 40, the data is 40 zero bytes. With flags 1, the value is a blip
        // id and no data follows.
        data = new byte[(flags & 2) != 0 ? value : 0];
    }

    @Override
    final int getDataSize() {
        return data.length;
    }

    @Override
    final void writeData(byte[] dst, int offset) {
        System.arraycopy(data, 0, dst, offset, data.length);
    }
}
