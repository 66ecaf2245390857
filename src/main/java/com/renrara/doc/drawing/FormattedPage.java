/*
 * Loads one 512-byte page from a stream and tracks a position among its run boundaries. seek uses
 * the boundaries that load fills in; before any load, count is 0, so seek always leaves current at
 * 0.
 */
package com.renrara.doc.drawing;

import java.io.IOException;

/**
 * One formatted disk page (FKP) of 512 bytes: count runs, whose file offset boundaries are
 * positions[0..count], the count being the page's last byte. current is the first boundary after
 * the offset last sought.
 */
public final class FormattedPage {
    GrpprlTable grpprl;
    StreamReader fkpTable;
    int pageNumber = -1;
    byte[] page = new byte[512];
    int count;
    int[] positions = new int[1];
    int current;

    public FormattedPage(GrpprlTable grpprl, StreamReader fkpTable) {
        this.grpprl = grpprl;
        this.fkpTable = fkpTable;
    }

    /**
     * Reads page pageNumber of reader and stands at its first run.
     */
    public final void load(StreamReader reader, int pageNumber) throws IOException {
        // The long multiplication keeps page offsets past 2 GB from overflowing.
        reader.seek(LittleEndianWriter.SeekOrigin.begin, pageNumber * 512L);
        reader.readFully(page);
        this.pageNumber = pageNumber;
        count = page[511] & 0xff;
        positions = new int[count + 1];
        for (int i = 0; i <= count; i++) {
            // The boundaries are little-endian ints read from the page start, count + 1 of them.
            positions[i] = ByteUtils.readInt(page, i * 4);
        }
        seek(positions[0]);
    }

    public final void seek(int fc) {
        current = 0;
        // current counts the boundaries at or below fc, capped at count. With positions 100, 200,
        // 300 and count 2, seek(150) leaves 1 and seek(300) leaves 2.
        while (current < count && positions[current] <= fc) {
            current++;
        }
    }
}
