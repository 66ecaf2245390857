/*
 * A new drawing group record has version 0 and a zeroed 16-byte body; setValue overwrites its
 * first four bytes in little-endian order.
 */
package com.renrara.doc.drawing;

/**
 * Record type 0xF006 (drawing group), kept as its body bytes; a new one has the 16-byte fixed
 * part.
 */
public final class DrawingGroupRecord extends OpaqueRecord {

    public DrawingGroupRecord() {
        super(0, 0xF006, 16);
    }

    /**
     * Sets the first value of the body.
     */
    public final void setValue(int value) {
        ByteUtils.writeInt(data, 0, value);
    }
}
