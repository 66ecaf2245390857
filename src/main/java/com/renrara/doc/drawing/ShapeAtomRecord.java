/*
 * Gives typed access to a shape atom's 8-byte body, with the shape id in bytes 0 to 3 and the
 * flags in bytes 4 to 7.
 */
package com.renrara.doc.drawing;

/**
 * Record type 0xF00A: the shape id and flags; the instance holds the shape type.
 */
public final class ShapeAtomRecord extends OpaqueRecord {

    public ShapeAtomRecord() {
    }

    public ShapeAtomRecord(short shapeType) {
        // Version 2 with the shape type as instance, so shape type 1 gives 0x12.
        super(shapeType << 4 | 2, 0xF00A, 8);
    }

    public final int getShapeId() {
        return ByteUtils.readInt(data, 0);
    }

    public final void setShapeId(int id) {
        ByteUtils.writeInt(data, 0, id);
    }

    public final void setFlags(int value) {
        ByteUtils.writeInt(data, 4, value);
    }

    public final short getShapeType() {
        // Masks to 16 bits first so a type with the top bit set is not sign-extended.
        return (short) ((getVersionField() & 0xFFFF) >> 4);
    }

    /**
     * The record stores no shape name, so there is none.
     */
    public final String getName() {
        return null;
    }
}
