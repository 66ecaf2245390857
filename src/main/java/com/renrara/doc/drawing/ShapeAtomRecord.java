package com.renrara.doc.drawing;

/**
 * Record type 0xF00A: the shape id and flags; the instance holds the shape type.
 */
public final class ShapeAtomRecord extends Record {
    private int shapeId;
    private int flags;

    public ShapeAtomRecord() {
    }

    public ShapeAtomRecord(short shapeType) {
        setVersionField((short) (shapeType << 4 | 2));
        setRecordType((short) 0xF00A);
        recordLength = 8;
    }

    @Override
    public final int readRecord(byte[] buf, int offset, RecordFactory factory) {
        int length = readHeader(buf, offset);
        shapeId = ByteUtils.readInt(buf, offset + 8);
        flags = ByteUtils.readInt(buf, offset + 12);
        return 8 + length;
    }

    @Override
    public final int getRecordSize() {
        return 16;
    }

    @Override
    public final int writeTo(byte[] dst, int offset) {
        writeHeader(dst, offset, 8);
        ByteUtils.writeInt(dst, offset + 8, shapeId);
        ByteUtils.writeInt(dst, offset + 12, flags);
        return 16;
    }

    public final int getShapeId() {
        return shapeId;
    }

    public final void setShapeId(int id) {
        shapeId = id;
    }

    public final void setFlags(int value) {
        flags = value;
    }

    public final short getShapeType() {
        return (short) ((getVersionField() & 0xFFFF) >> 4);
    }

    /**
     * The record stores no shape name, so there is none.
     */
    public final String getName() {
        return null;
    }
}
