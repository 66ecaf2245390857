/*
 * A new drawing record has version 0 and an 8-byte body: the shape count in bytes 0 to 3 and the
 * last shape id in bytes 4 to 7.
 */
package com.renrara.doc.drawing;

/**
 * Record type 0xF008 (drawing): the number of shapes and the last shape id; the instance holds
 * the drawing id.
 */
public final class GroupShapeRecord extends OpaqueRecord {

    public GroupShapeRecord() {
        super(0, 0xF008, 8);
    }

    /**
     * Sets the drawing id, kept in the instance.
     */
    public final void setVersion(short drawingId) {
        // The id goes in the upper 12 bits and the low 4 version bits stay 0, so drawing id 3
        // gives 0x30.
        setVersionField((short) (drawingId << 4));
    }

    /**
     * Sets the number of shapes; ids 1 to count are then taken, so the last id is count.
     */
    public final void setIdCount(int count) {
        ByteUtils.writeInt(data, 0, count);
        // Count 5 writes 5 into both fields.
        setLastId(count);
    }

    public final int getLastId() {
        return ByteUtils.readInt(data, 4);
    }

    public final void setLastId(int id) {
        ByteUtils.writeInt(data, 4, id);
    }
}
