/*
 * Represents one 512-byte region of the file with a write cursor: data is appended at baseOffset
 * plus usedBytes until the region is full, and the short return of appendBytes tells callers when
 * to move to another sector.
 */
package com.renrara.doc.drawing;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class OleSector {
    protected RandomAccessFile file;
    protected long baseOffset;
    /**
     * Write cursor within the sector, from 0 to 512.
     */
    protected int usedBytes;

    public OleSector(RandomAccessFile stream, long sectorPosition) {
        file = stream;
        baseOffset = sectorPosition;
        usedBytes = 0;
    }

    public OleSector(RandomAccessFile stream, long sectorPosition, byte[] emptySector) throws IOException {
        this(stream, sectorPosition);
        writeBlankSector(emptySector);
    }

    /**
     * Writes at most 512 bytes of newData and fills the rest with 0xff so the whole sector exists
     * on disk, overwriting emptySector along the way; length 100 writes 100 data bytes and 412
     * fill bytes.
     */
    public OleSector(RandomAccessFile stream, long baseOffset, byte[] newData, int offset, int length, byte[] emptySector) throws IOException {
        this(stream, baseOffset);
        if (length > 512) {
            length = 512;
        }
        usedBytes = appendBytes(newData, offset, length);
        if (length < 512) {
            Arrays.fill(emptySector, (byte) -1);
            int padding = 512 - length;
            file.seek(baseOffset + usedBytes);
            file.write(emptySector, 0, padding);
        }
    }

    protected void writeBlankSector(byte[] emptySector) throws IOException {
        Arrays.fill(emptySector, (byte) -1);
        file.seek(baseOffset);
        file.write(emptySector);
    }

    /**
     * Clamps to free space, so the return can be less than length, and 0 when the sector is full;
     * callers use the short count to move on.
     */
    public final int appendBytes(byte[] newData, int offset, int length) throws IOException {
        int remaining = remainingCapacity();
        if (length > remaining) {
            length = remaining;
        }
        file.seek(baseOffset + usedBytes);
        file.write(newData, offset, length);
        usedBytes += length;
        return length;
    }

    public int remainingCapacity() {
        return 512 - usedBytes;
    }

    /**
     * Moves the cursor without writing; used to resume inside an existing sector or to round up to
     * a 64-byte boundary.
     */
    public final void setUsedBytes(int count) {
        usedBytes = count;
    }
}
