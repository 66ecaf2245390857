/*
 * Holds one 32-bit flags value in a 12-byte atom of type -4080. readRecord takes the value from
 * after the 8-byte header, and writeTo writes the header with length 4 followed by the value.
 */
package com.renrara.doc.drawing;

public final class ShapeFlagsRecord extends BaseShapeRecord {

    private int flags;

    public ShapeFlagsRecord() {
        recordLength = 4;
    }

    @Override
    public final int readRecord(byte[] buf, int offset, RecordFactory factory) {
        readHeader(buf, offset);

        // the value follows the 8-byte record header
        flags = ByteUtils.readInt(buf, offset + 8);

        // Reports a fixed 12 bytes, the same as getRecordSize and writeTo, regardless of what the
        // header says.
        return 12;
    }

    @Override
    public final int getRecordSize() {
        return 12;
    }

    public final void setFlags(int value) {
        flags = value;
    }

    @Override
    public final int writeTo(byte[] dst, int offset) {
        int pos = offset;
        ByteUtils.writeShort(dst, pos, getVersionField());
        pos += 2;
        // The type is a constant, so this record always writes back as -4080.
        ByteUtils.writeShort(dst, pos, (short) -4080);
        pos += 2;

        ByteUtils.writeInt(dst, pos, 4);
        pos += 4;

        ByteUtils.writeInt(dst, pos, flags);
        pos += 4;

        return pos - offset;
    }

}
