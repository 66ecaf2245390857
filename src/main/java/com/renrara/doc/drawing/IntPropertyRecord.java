/*
 * A property table entry that writes itself as six bytes. Subclasses add data written after the
 * table through getDataSize and writeData, which do nothing here.
 */
package com.renrara.doc.drawing;

/**
 * One entry of a property table: a 14-bit property id, the blip-id flag and a 4-byte value.
 */
public class IntPropertyRecord {
    final short id;
    final int flags;
    final int value;

    public IntPropertyRecord(short id, boolean blipId, int value) {
        this(id, blipId ? 1 : 0, value);
    }

    IntPropertyRecord(short id, int flags, int value) {
        this.id = id;
        this.flags = flags;
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Bytes of complex data that follow the table for this property.
     */
    int getDataSize() {
        return 0;
    }

    final void writeEntry(byte[] dst, int offset) {
        // The id keeps its low 14 bits and the flags fill the top two, so id 0x0104 with the blip
        // flag writes 0x4104.
        ByteUtils.writeShort(dst, offset, (short) (id & 0x3FFF | flags << 14));
        ByteUtils.writeInt(dst, offset + 2, value);
    }

    void writeData(byte[] dst, int offset) {
    }
}
