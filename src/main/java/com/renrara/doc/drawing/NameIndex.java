/*
 * Writes a compound file's directory entry by entry and keeps it consistent after each insert.
 * Each new entry is written with its name, type, colour and unset links. Then every link is
 * rewritten: the names other than the root are sorted, a balanced tree is built from them, and
 * colours are set by depth. New directory sectors are allocated through DirectoryTable and chained
 * to the previous one. One 128-byte buffer serves both for building an entry and as scratch for
 * four-byte field reads and writes.
 */
package com.renrara.doc.drawing;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The directory: 128-byte entries, four per sector, entry 0 being the root. entries holds the
 * names by entry index; entryCount of them are in the directory, linked under the root as a
 * red-black tree sorted the compound file way (shorter names first, then by upper case).
 */
public final class NameIndex {
    private RandomAccessFile file;
    ArrayList<String> entries = new ArrayList<>();
    int entryCount = 0;
    private ArrayList<Long> sectorOffsets = new ArrayList<>();
    private int lastSector = -1;
    private byte[] entry = new byte[128];

    public NameIndex(RandomAccessFile stream) {
        file = stream;
    }

    /**
     * Writes the first directory sector at position with the root entry; returns the bytes added.
     */
    public final int initialize(long position, DirectoryTable directory, OleHeader header, byte[] sectorBuffer) throws IOException {
        header.setDirectorySector(directory.count);
        return insertEntry(header, directory, position, "Root Entry", null, sectorBuffer);
    }

    public final int addEntry(OleHeader header, DirectoryTable directory, long position, String name, byte[] sectorBuffer) throws IOException {
        return insertEntry(header, directory, position, name, null, sectorBuffer);
    }

    /**
     * Writes the entry at index entryCount (the root for index 0, else a stream with classId, or
     * zeros for null) and relinks the tree. A new directory sector goes at position when the last
     * is full; returns the bytes added.
     */
    public final int insertEntry(OleHeader header, DirectoryTable directory, long position, String name, byte[] classId, byte[] sectorBuffer) throws IOException {
        // A name holds at most 31 characters, so with its terminating null it fits the 64-byte
        // name field.
        Checks.require(name.length() < 32);
        int added = 0;
        // Four entries fit in a sector, so entry 4 is the first to need a second sector.
        if (entryCount / 4 >= sectorOffsets.size()) {
            // Unused entries are zero except for their three links, which are -1.
            Arrays.fill(sectorBuffer, (byte) 0);
            for (int i = 0; i < 4; i++) {
                Arrays.fill(sectorBuffer, i * 128 + 68, i * 128 + 80, (byte) -1);
            }
            file.seek(position);
            file.write(sectorBuffer, 0, 512);
            sectorOffsets.add(position);
            // The directory sector just written becomes sector directory.count. writeSector marks
            // it as a chain end and links the previous directory sector (lastSector, which is -1
            // for the first) to it.
            int sectorIndex = directory.count;
            added = 512 + directory.writeSector(header, position + 512L, lastSector, sectorBuffer);
            lastSector = sectorIndex;
        }
        Arrays.fill(entry, (byte) 0);
        for (int i = 0; i < name.length(); i++) {
            // The name is written as UTF-16 little-endian code units from byte 0.
            ByteUtils.writeShort(entry, i * 2, (short) name.charAt(i));
        }
        // The length counts bytes including the terminating null, so "Data" gives 10.
        ByteUtils.writeShort(entry, 64, (short) ((name.length() + 1) * 2));
        // Type 5 goes to the root at index 0 and 2 to every other entry. The colour starts black,
        // and link sets it again.
        entry[66] = (byte) (entryCount == 0 ? 5 : 2);
        entry[67] = 1;
        Arrays.fill(entry, 68, 80, (byte) -1);
        if (classId != null) {
            System.arraycopy(classId, 0, entry, 80, 16);
        }
        // Start sector -2 means no data yet; the size at byte 120 stays 0.
        ByteUtils.writeInt(entry, 116, -2);
        file.seek(entryOffset(entryCount));
        file.write(entry);
        // Names beyond entryCount are dropped, so the new name lands at index entryCount.
        while (entries.size() > entryCount) {
            entries.remove(entries.size() - 1);
        }
        entries.add(name);
        entryCount++;
        ArrayList<Integer> sorted = new ArrayList<>();
        for (int i = 1; i < entryCount; i++) {
            sorted.add(i);
        }
        Collections.sort(sorted, new Comparator<Integer>() {
            @Override
            public int compare(Integer left, Integer right) {
                return compareNames(entries.get(left), entries.get(right));
            }
        });
        // Levels above fullLevels are complete and black; nodes on the last, partial level are red.
        int fullLevels = 31 - Integer.numberOfLeadingZeros(sorted.size() + 1);
        // The tree root becomes the root entry's child link at offset 76; with no streams, that
        // link is -1.
        writeValue(0, 76, link(sorted, 0, sorted.size(), 0, fullLevels));
        return added;
    }

    private int link(List<Integer> sorted, int from, int to, int depth, int fullLevels) throws IOException {
        if (from >= to) {
            return -1;
        }
        // Taking the middle of each range keeps the tree balanced, with only the deepest level
        // partly filled.
        int middle = (from + to) >>> 1;
        int index = sorted.get(middle);
        // Both subtrees are linked before this node's colour is written, and each writeValue
        // overwrites the scratch buffer.
        writeValue(index, 68, link(sorted, from, middle, depth + 1, fullLevels));
        writeValue(index, 72, link(sorted, middle + 1, to, depth + 1, fullLevels));
        file.seek(entryOffset(index) + 67);
        // 0 is red and 1 is black.
        file.write(depth == fullLevels ? 0 : 1);
        return index;
    }

    public final boolean contains(String name) {
        for (int i = 1; i < entryCount; i++) {
            // Entry 0 is skipped. Names match when they have the same length and the same
            // upper-case form, so "data" finds "Data".
            if (compareNames(entries.get(i), name) == 0) {
                return true;
            }
        }
        return false;
    }

    public final int startSector(int index) throws IOException {
        file.seek(entryOffset(index) + 116);
        // This reads into the shared entry buffer, overwriting its first four bytes.
        file.readFully(entry, 0, 4);
        return ByteUtils.readInt(entry, 0);
    }

    public final void setStartSector(int index, int sector) throws IOException {
        writeValue(index, 116, sector);
    }

    /** The root's start sector is the first sector of the mini stream. */
    public final void setPendingStart(int sector) throws IOException {
        writeValue(0, 116, sector);
    }

    public final void setRootSize(int size) throws IOException {
        writeValue(0, 120, size);
    }

    public final void setSize(int index, long size) throws IOException {
        writeValue(index, 120, (int) size);
    }

    private static int compareNames(String left, String right) {
        if (left.length() != right.length()) {
            // Shorter names sort first whatever their letters, so "Data" comes before "1Table".
            return left.length() - right.length();
        }
        return left.toUpperCase().compareTo(right.toUpperCase());
    }

    private long entryOffset(int index) {
        // Entry 5 lies in the second sector, 128 bytes in.
        return sectorOffsets.get(index / 4) + (index % 4) * 128L;
    }

    private void writeValue(int index, int field, int value) throws IOException {
        // The value goes into the shared buffer's first four bytes, so any entry being built there
        // is overwritten.
        ByteCodec.encode(entry, 0, value);
        file.seek(entryOffset(index) + field);
        file.write(entry, 0, 4);
    }
}
