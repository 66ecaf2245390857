/*
 * Stores one 32-bit value, exposed as textId, in a 12-byte atom of type -4083. readRecord takes it
 * from after the header, and writeTo writes the version, the type, a length of 4 and the value.
 */
package com.renrara.doc.drawing;

public final class ShapeGroupRecord extends BaseValueRecord {
    /**
     * Read and written as a raw 32-bit value; no range is checked on set or read.
     */
    private int textId;

    public ShapeGroupRecord() {
        this.recordLength = 4;
    }

    @Override
    public final int readRecord(byte[] buf, int offset, RecordFactory factory) {
        int headerSize = readHeader(buf, offset);

        // the value follows the 8-byte record header
        textId = ByteUtils.readInt(buf, offset + 8);

        return headerSize + 8;
    }

    @Override
    public final int getRecordSize() {
        return 12;
    }

    public final int getTextId() {
        return textId;
    }

    public final void setTextId(int value) {
        textId = value;
    }

    @Override
    public final int writeTo(byte[] dst, int offset) {
        int pos = offset;
        ByteUtils.writeShort(dst, pos, getVersionField());
        pos += 2;
        // Written as a constant -4083, the type DefaultRecordFactory excludes from its container
        // test, so the record parses back as this class.
        ByteUtils.writeShort(dst, pos, (short) -4083);
        pos += 2;

        ByteUtils.writeInt(dst, pos, 4);
        pos += 4;

        ByteUtils.writeInt(dst, pos, textId);
        pos += 4;
        
        return pos - offset;
    }

}
