/*
 * Loads a Word bin table from a given offset and answers which run a file offset falls in. Offsets
 * and page numbers are kept in two parallel lists, and runStarts always holds one more entry than
 * pageNumbers.
 */
package com.renrara.doc.drawing;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A bin table (PlcBte): run n covers the file offsets runStarts[n] up to runStarts[n + 1], and its
 * formatted page is pageNumbers[n].
 */
public final class BinTable {
    public ArrayList<Integer> runStarts = new ArrayList<>();
    public ArrayList<Integer> pageNumbers = new ArrayList<>();

    /**
     * Reads the PlcBte of size bytes at offset: n + 1 file offsets, then n page numbers (22 bits).
     */
    public BinTable(OfficeInputStream ois, int offset, int size) throws IOException {
        ois.seek(LittleEndianWriter.SeekOrigin.begin, offset);
        // A table of n runs takes 4(n + 1) + 4n = 8n + 4 bytes, hence the formula. For size 20,
        // count is 2, so three offsets and two page numbers are read.
        int count = (size - 4) / 8;
        for (int i = 0; i <= count; i++) {
            runStarts.add(ois.readInt());
        }
        for (int i = 0; i < count; i++) {
            // Only the low 22 bits of each entry are kept.
            pageNumbers.add(ois.readInt() & 0x3fffff);
        }
    }

    /**
     * Returns the run holding the file offset, or -1.
     */
    public final int findRun(int fc) {
        // Runs are half-open, so an offset equal to the last boundary matches nothing. Looping to
        // pageNumbers.size() keeps i + 1 inside runStarts.
        for (int i = 0; i < pageNumbers.size(); i++) {
            if (runStarts.get(i) <= fc && fc < runStarts.get(i + 1)) {
                return i;
            }
        }
        return -1;
    }
}
