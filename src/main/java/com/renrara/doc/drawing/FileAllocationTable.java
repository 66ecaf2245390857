/*
 * Holds the state for the mini allocation table: the file it goes to, its table sectors and their
 * count. The constructor sets only the file.
 */
package com.renrara.doc.drawing;

import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * The mini allocation table: one entry per 64-byte unit of the mini stream. firstSector is the
 * file sector of the newest mini table sector, -1 before the first.
 */
public final class FileAllocationTable {
    RandomAccessFile file;
    ArrayList<TableSector> sectors = new ArrayList<>();
    int sectorCount = 0;
    int firstSector = -1;

    public FileAllocationTable(RandomAccessFile stream) {
        file = stream;
    }
}
