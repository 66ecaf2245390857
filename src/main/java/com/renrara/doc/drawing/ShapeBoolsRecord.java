/*
 * Holds one 32-bit flag value as a fixed-size atom. readRecord takes the value from just after the
 * record header, and writeTo emits a 12-byte record with its own type code, a length of 4 and the
 * value.
 */
package com.renrara.doc.drawing;

public final class ShapeBoolsRecord extends BaseBoolRecord{
    private int flag;

    public ShapeBoolsRecord() {
        this.recordLength = 4;
    }

    @Override
    public final int readRecord(byte[] buf, int offset, RecordFactory factory) {
        int headerSize = readHeader(buf, offset);

        // the value follows the 8-byte record header
        flag = ByteUtils.readInt(buf, offset + 8);

        return headerSize + 8;
    }
    
    @Override
    public final int getRecordSize() {
        return 12;
    }

    public final void setFlag(int value) {
        flag = value;
    }

    @Override
    public final int writeTo(byte[] dst, int offset) {
        int pos = offset;
        ByteUtils.writeShort(dst, pos, getVersionField());
        pos += 2;
        // The type is written as a constant, so it stays -4079 whatever type the object was read
        // with. DefaultRecordFactory keeps this type an atom even when the version nibble is 0xF.
        ByteUtils.writeShort(dst, pos, (short) -4079);
        pos += 2;

        ByteUtils.writeInt(dst, pos, 4);
        pos += 4;

        ByteUtils.writeInt(dst, pos, flag);
        pos += 4;

        return pos - offset;
    }
}
