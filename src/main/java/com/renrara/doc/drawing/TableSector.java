/*
 * Reads, writes and appends the int entries of one allocation table sector in a random access
 * file. Callers pass a reusable scratch buffer of at least four bytes to each call.
 */
package com.renrara.doc.drawing;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One 512-byte allocation table sector of 128 ints, holding the entries startIndex up to
 * endIndex - 1. It starts blank (every entry 0xffffffff, free); append fills it from the front.
 */
public final class TableSector extends OleSector {
    final int startIndex;
    final int endIndex;

    public TableSector(RandomAccessFile stream, long sectorPosition, long firstIndex, byte[] emptySector) throws IOException {
        super(stream, sectorPosition, emptySector);
        startIndex = (int) firstIndex;
        // 128 four-byte entries fill the 512-byte sector.
        endIndex = startIndex + 128;
    }

    public final void append(int value, byte[] scratch) throws IOException {
        ByteCodec.encode(scratch, 0, value);
        appendBytes(scratch, 0, 4);
    }

    public final int readEntry(int index, byte[] scratch) throws IOException {
        // index must lie in startIndex to endIndex - 1. For example, index 130 in a sector
        // starting at 128 sits at baseOffset + 8.
        file.seek(baseOffset + (index - startIndex) * 4L);
        file.readFully(scratch, 0, 4);
        return ByteUtils.readInt(scratch, 0);
    }

    public final void setEntry(int index, int value, byte[] scratch) throws IOException {
        ByteCodec.encode(scratch, 0, value);
        file.seek(baseOffset + (index - startIndex) * 4L);
        file.write(scratch, 0, 4);
    }
}
