/*
 * A new blip store entry has version 2 and a zeroed 36-byte body. streamOffset lives only in the
 * object and is not part of the bytes written back.
 */
package com.renrara.doc.drawing;

/**
 * Record type 0xF007 (a blip store entry), kept as its body bytes, with the stream offset of the
 * picture data it describes.
 */
public final class FbseRecord extends OpaqueRecord {
    private int streamOffset;

    public FbseRecord() {
        super(2, 0xF007, 36);
    }

    public final void setStreamOffset(int offset) {
        streamOffset = offset;
    }

    public final int getStreamOffset() {
        return streamOffset;
    }
}
