/*
 * Builds a compound storage file from scratch, appending 512-byte sectors at a single growing
 * offset. The constructor truncates the file and lays down the header, the first chain-table
 * sector and the name index. createStream hands out OleStreamOutput objects whose bytes come back
 * through writeStreamBytes into per-stream OleStreamEntry buffers, and those entries call
 * newSector, allocateSectors, readSectorLink and openSector to place their data. close has to run
 * last so every entry records its sectors and size before the file is closed.
 */
package com.renrara.doc.drawing;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;

public final class OleCompoundFile {
    private RandomAccessFile file;
    /**
     * File offset where the next new sector or table is written; every allocation adds to it.
     */
    long position;
    /**
     * Indexed by the stream index given to each OleStreamOutput; close walks it in order.
     */
    ArrayList<OleStreamEntry> streams;
    /**
     * 512-byte scratch passed to every sector and table write, which overwrite its contents.
     */
    byte[] sectorBuffer = new byte[512];
    /**
     * Sector currently being filled with 64-byte units from short streams; later short streams
     * continue in it while at least 64 bytes remain free.
     */
    OleSector currentSector;
    /**
     * Chain index of the latest such shared sector, -1 until one exists; passed as the link when
     * the next one is written.
     */
    int lastSectorIndex;
    /**
     * Bytes used in currentSector, kept on 64-byte boundaries.
     */
    int miniOffset;
    /**
     * Total bytes of 64-byte units allocated; stored as the root size each time a short stream
     * closes.
     */
    int miniStreamSize;
    OleHeader header;
    /**
     * Chain table whose sectors are registered with the header through addFatSector; its count
     * supplies the index the next written sector receives.
     */
    DirectoryTable directory;
    /**
     * Table for the 64-byte units; its sectors are registered through addMiniFatSector.
     */
    FileAllocationTable fat;
    NameIndex nameIndex;

    public OleCompoundFile(String path) throws InvalidParameterException, SecurityException, IOException {
        this(new File(path));
    }

    /**
     * Any existing content is discarded. The header must exist before addFatSector patches it, so
     * the order is header at 0, first table sector at 512, then the name index from 1024.
     */
    public OleCompoundFile(File storageFile) throws IOException {
        file = new RandomAccessFile(storageFile, "rw");
        position = 0;
        streams = new ArrayList<>();
        currentSector = null;
        lastSectorIndex = -1;
        miniOffset = 0;
        miniStreamSize = 0;
        file.seek(0L);
        if (file.length() > 0L) {
            file.setLength(0L);
        }
        header = new OleHeader(file);
        position += OleHeader.headerSize();
        directory = new DirectoryTable(file);
        // The first allocation sector follows the header and marks its own slot with -3
        long tableStart = position;
        Checks.check(directory.count == 0);
        TableSector firstTableSector = new TableSector(directory.file, position, 0L, sectorBuffer);
        firstTableSector.append(-3, sectorBuffer);
        directory.sectors.add(firstTableSector);
        header.addFatSector(0);
        directory.count++;
        // Steps past the full 512-byte table sector regardless of how many bytes append wrote.
        position = 512L + tableStart;
        fat = new FileAllocationTable(file);
        nameIndex = new NameIndex(file);
        position += nameIndex.initialize(position, directory, header, sectorBuffer);
    }

    /**
     * Each stream is closed before the file so buffered bytes and sizes reach disk; entries
     * already closed return without doing anything.
     */
    public final void close() throws IOException {
        Iterator<OleStreamEntry> tableIter = streams.iterator();
        while (tableIter.hasNext()) {
            OleStreamEntry entry = tableIter.next();
            if (entry != null) {
                entry.closeStream(this);
            }
        }
        file.close();
    }

    public final void addStreamEntry(String name) throws IOException {
        position += nameIndex.insertEntry(header, directory, position, name, null, sectorBuffer);
    }

    public final boolean containsEntry(String entryName) {
        return nameIndex.contains(entryName);
    }

    /**
     * Keeps at least one entry counted; at 1 or below it does nothing.
     */
    public final void decrementEntryCount() {
        if (nameIndex.entryCount > 1) {
            nameIndex.entryCount--;
        }
    }

    /**
     * Name entries and streams are indexed separately: the entry takes the last name index, while
     * the returned output carries the last stream index. Bytes written by the name index move
     * position forward first.
     */
    public final OleStreamOutput createStream(String name) throws IOException {
        position += nameIndex.addEntry(header, directory, position, name, sectorBuffer);
        int nameEntryIndex = nameIndex.entries.size() - 1;
        OleStreamEntry entry = new OleStreamEntry(nameEntryIndex);
        streams.add(entry);
        int streamIndex = streams.size() - 1;
        return new OleStreamOutput(this, streamIndex);
    }

    final int lastChainIndex() {
        return directory.count - 1;
    }

    final int readSectorLink(int chainIndex) throws IOException {
        // Each allocation sector holds 128 entries
        int tableSectorIndex = chainIndex / 128;
        // For example, index 300 lives in table sector 300 / 128 = 2; readEntry still receives the
        // full index.
        return directory.sectors.get(tableSectorIndex).readEntry(chainIndex, sectorBuffer);
    }

    /**
     * Writes the data at position, padded to 512 bytes, then has the chain table record the sector
     * with linkIndex as its link; position ends past both.
     */
    final OleSector newSector(int linkIndex, byte[] data, int srcIndex, int count) throws IOException {
        OleSector newSector = new OleSector(file, position, data, srcIndex, count, sectorBuffer);
        position += 512;
        position += directory.writeSector(header, position, linkIndex, sectorBuffer);
        return newSector;
    }

    final OleSector openSector(int chainIndex) {
        // Sector n starts after the 512-byte header, so n = 3 gives offset 2048. Nothing is
        // written; the caller sets the cursor.
        long offset = (chainIndex + 1) * 512;
        return new OleSector(file, offset);
    }

    final void writeStreamBytes(int streamIndex, byte[] data, int srcIndex, int count) throws IOException {
        synchronized (this) {
            // Unknown or removed streams drop the bytes silently; only a closed stream raises an
            // error.
            if (streamIndex < 0 || streamIndex >= streams.size()) {
                return;
            }
            OleStreamEntry entry = streams.get(streamIndex);
            if (entry == null) {
                return;
            }
            if (entry.closed) {
                throw new IOException("Stream closed");
            }
            // A sink left by an earlier seek takes bytes first as overwrites; only what it
            // declines is appended, and it is dropped once it reaches the end it was created with.
            if (entry.pendingSink != null) {
                int handled = entry.pendingSink.write(this, data, srcIndex, count);
                if (entry.pendingSink.isComplete()) {
                    entry.pendingSink = null;
                }
                srcIndex += handled;
                count -= handled;
                if (count <= 0) {
                    return;
                }
            }
            int written = entry.bufferBytes(data, srcIndex, count);
            if (written == count) {
                return;
            }
            // Fill, flush, refill until everything is buffered: with 4000 bytes buffered and 200
            // to write, 96 fit, the buffer is flushed, and the other 104 are buffered on the
            // second pass.
            while (written < count) {
                entry.flushBuffer(this);
                srcIndex += written;
                count -= written;
                written = entry.bufferBytes(data, srcIndex, count);
            }
        }
    }

    /**
     * Allocates sectorCount 64-byte units, each chained to the one before, starting from linkIndex
     * (-1 for a new chain), and returns the index of the last unit.
     */
    int allocateSectors(int sectorCount, int linkIndex) throws IOException {
        int linkChainIndex = linkIndex;
        // Counted for all units up front, before any of them is written.
        miniStreamSize += sectorCount * 64;

        for (int index = 0; index < sectorCount; ++index) {
            long startPosition = position;
            TableSector lastSector = fat.sectors.get(fat.sectors.size() - 1);
            int entryIndex = fat.sectorCount;
            int extraBytes = 0;
            // The last table sector still has room, so one more entry is added to it.
            if (lastSector.endIndex > fat.sectorCount) {
                lastSector.append(-2, sectorBuffer);
                fat.sectorCount++;
            } else {
                // Last allocation sector is full: start a new one and chain it in
                TableSector newTableSector = new TableSector(fat.file, startPosition, fat.sectorCount, sectorBuffer);
                fat.sectors.add(newTableSector);
                newTableSector.append(-2, sectorBuffer);
                fat.sectorCount++;
                int sectorIndex = directory.count;
                // The new table sector takes the 512 bytes at startPosition; the chain entry
                // written after it gets the previous fat.firstSector as its link.
                int written = directory.writeSector(header, startPosition + 512L, fat.firstSector, sectorBuffer) + 512;
                fat.firstSector = sectorIndex;
                header.addMiniFatSector(fat.firstSector);
                extraBytes = written;
            }
            // Points the previous unit at this one; -1 means the chain starts here.
            if (linkChainIndex != -1) {
                int linkSectorIndex = linkChainIndex / 128;
                fat.sectors.get(linkSectorIndex).setEntry(linkChainIndex, entryIndex, sectorBuffer);
            }
            // Unchanged when the entry fit in an existing table sector; otherwise moves past the
            // new table sector and whatever writeSector wrote.
            position = extraBytes + startPosition;
            // The unit just allocated becomes the link for the next pass and the return value:
            // sectorCount 2 with fat.sectorCount at 5 allocates 5 and 6, links 5 to 6 and returns
            // 6.
            linkChainIndex = fat.sectorCount - 1;
        }
        return linkChainIndex;
    }
}
