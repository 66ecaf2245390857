/*
 * Builds a compound file's allocation table as sectors are written one after another. count is the
 * next file sector number. Each call records one sector as a chain end. When the current table
 * sector is full, the call adds a new table sector, plus a DIFAT sector once the header's slots
 * run out; each is marked with its own value.
 */
package com.renrara.doc.drawing;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * The file allocation table: one entry per sector, count entries so far. Sector n of the file has
 * entry n, which sits in table sector n / 128.
 */
public final class DirectoryTable {
    RandomAccessFile file;
    ArrayList<TableSector> sectors = new ArrayList<>();
    int count = 0;
    /** Sectors listing the allocation sectors the header has no slot for, 127 each. */
    private ArrayList<TableSector> difatSectors = new ArrayList<>();
    private int difatEntries = 0;

    public DirectoryTable(RandomAccessFile stream) {
        file = stream;
    }

    /**
     * Gives the sector written just before position the entry count, ends the chain there and
     * links linkIndex (unless -1) to it. When the last allocation sector is full, a new one is
     * written at position (and a DIFAT sector after it when the header has no slot left); returns
     * the bytes so added.
     */
    public final int writeSector(OleHeader header, long position, int linkIndex, byte[] sectorBuffer) throws IOException {
        int sectorIndex = count;
        int added = 0;
        // A table sector must already be in the list.
        TableSector last = sectors.get(sectors.size() - 1);
        if (last.endIndex > count) {
            // -2 marks a chain end; a later call with this sector as linkIndex replaces it with a
            // link.
            last.append(-2, sectorBuffer);
            count++;
        } else {
            last = new TableSector(file, position, count, sectorBuffer);
            sectors.add(last);
            last.append(-2, sectorBuffer);
            // The new table sector sits at position, just after the data sector, so it is marked
            // -3 as an allocation sector. If count is 128 and the last table sector is full,
            // sector 128 gets -2, the table sector becomes 129 and count ends at 130.
            last.append(-3, sectorBuffer);
            count += 2;
            added = 512;
            if (!header.hasFatSectorSpace()) {
                // A new DIFAT sector is needed every 127 entries. Its last slot holds the chain
                // end, the previous DIFAT sector's last slot is pointed at it, and it becomes
                // sector count, marked -4.
                if (difatEntries % 127 == 0) {
                    TableSector difat = new TableSector(file, position + 512L, difatEntries, sectorBuffer);
                    difat.setEntry(difatEntries + 127, -2, sectorBuffer);
                    if (!difatSectors.isEmpty()) {
                        TableSector previous = difatSectors.get(difatSectors.size() - 1);
                        previous.setEntry(previous.startIndex + 127, count, sectorBuffer);
                    }
                    difatSectors.add(difat);
                    last.append(-4, sectorBuffer);
                    header.addDifatSector(count);
                    count++;
                    added += 512;
                }
                difatSectors.get(difatSectors.size() - 1).append(sectorIndex + 1, sectorBuffer);
                difatEntries++;
            }
            header.addFatSector(sectorIndex + 1);
        }
        if (linkIndex != -1) {
            // Entry linkIndex sits in table sector linkIndex / 128, since a 512-byte sector holds
            // 128 four-byte entries.
            sectors.get(linkIndex / 128).setEntry(linkIndex, sectorIndex, sectorBuffer);
        }
        return added;
    }
}
