package com.renrara.doc.drawing;

/**
 * Record type 0xF008 (drawing): the number of shapes and the last shape id; the instance holds
 * the drawing id.
 */
public final class GroupShapeRecord extends Record {
    private int idCount;
    private int lastId;

    public GroupShapeRecord() {
        setRecordType((short) 0xF008);
        recordLength = 8;
    }

    @Override
    public final int readRecord(byte[] buf, int offset, RecordFactory factory) {
        int length = readHeader(buf, offset);
        idCount = ByteUtils.readInt(buf, offset + 8);
        lastId = ByteUtils.readInt(buf, offset + 12);
        return 8 + length;
    }

    @Override
    public final int getRecordSize() {
        return 16;
    }

    @Override
    public final int writeTo(byte[] dst, int offset) {
        writeHeader(dst, offset, 8);
        ByteUtils.writeInt(dst, offset + 8, idCount);
        ByteUtils.writeInt(dst, offset + 12, lastId);
        return 16;
    }

    /**
     * Sets the drawing id, kept in the instance.
     */
    public final void setVersion(short drawingId) {
        setVersionField((short) (drawingId << 4));
    }

    /**
     * Sets the number of shapes; ids 1 to count are then taken, so the last id is count.
     */
    public final void setIdCount(int count) {
        idCount = count;
        lastId = count;
    }

    public final int getLastId() {
        return lastId;
    }

    public final void setLastId(int id) {
        lastId = id;
    }
}
