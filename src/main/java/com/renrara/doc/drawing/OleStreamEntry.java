/*
 * Holds the state of one output stream: a 4096-byte buffer, the sectors it has reached and an
 * optional sink for overwrites after a seek. Bytes sit in the buffer until it fills, when
 * flushBuffer writes them as a chain of 512-byte sectors. On close, a stream that never left the
 * buffer is instead packed into 64-byte units inside sectors shared with other short streams.
 * Either way the start sector and size are recorded in the owner's name index.
 */
package com.renrara.doc.drawing;

import java.io.IOException;

public final class OleStreamEntry {
    /**
     * Index into the owner's name index, used to record the start sector and size and to look the
     * start up again on seek.
     */
    final int streamIndex;
    long size;
    boolean closed;
    /**
     * Up to 4096 bytes not yet in sectors; a stream that never fills it goes into 64-byte units on
     * close.
     */
    byte[] buffer;
    int bufferedLength;
    StreamSink pendingSink;
    /**
     * Chain index of the most recently written sector, -1 before any; passed as the link for the
     * next one.
     */
    private int firstSector;
    /**
     * Last sector written; while it has free space, the next flush fills it first.
     */
    OleSector currentSector;

    public OleStreamEntry(int newStreamIndex) {
        streamIndex = newStreamIndex;
        size = 0;
        closed = false;
        buffer = new byte[4096];
        bufferedLength = 0;
        pendingSink = null;
        firstSector = -1;
        currentSector = null;
    }

    /**
     * Copies only what fits: with 4000 bytes buffered a 200-byte request copies 96 and returns 96,
     * and a full buffer returns 0.
     */
    int bufferBytes(byte[] data, int offset, int length) {
        if (4096 - bufferedLength < length) {
            length = 4096 - bufferedLength;
        }
        if (length > 0) {
            System.arraycopy(data, offset, buffer, bufferedLength, length);
            bufferedLength += length;
        } else {
            length = 0;
        }
        return length;
    }

    void flushBuffer(OleCompoundFile owner) throws IOException {
        boolean startingChain = false;
        int firstSectorNumber = -1;
        if (closed) {
            throw new IOException("Stream closed");
        }
        if (bufferedLength > 0) {
            int remaining = bufferedLength;
            // Cleared before writing, so the buffer is empty afterwards even when the data is
            // split between the current sector and new ones.
            bufferedLength = 0;
            int localReadOffset = 0;
            if (currentSector != null) {
                int written = currentSector.appendBytes(buffer, 0, remaining);
                size += written;
                if (written == remaining) {
                    return;
                } else {
                    localReadOffset += written;
                    remaining -= written;
                }
            }
            // Only a stream with no sectors yet records a start sector.
            if (firstSector == -1) {
                startingChain = true;
            }
            // Splits the rest into 512-byte sectors: 1100 bytes become 512, 512 and 76, and
            // remaining drops to 588, 76 and then below zero.
            while (remaining > 0) {
                int sectorSize;
                if (remaining > 512) {
                    sectorSize = 512;
                } else {
                    sectorSize = remaining;
                }
                // The index the new sector will receive, read before newSector advances the table.
                int sectorIndex = owner.lastChainIndex() + 1;
                currentSector = owner.newSector(firstSector, buffer, localReadOffset, sectorSize);
                firstSector = sectorIndex;
                size += sectorSize;
                if (startingChain && firstSectorNumber == -1) {
                    firstSectorNumber = firstSector;
                }
                remaining -= 512;
                localReadOffset += 512;
            }
            if (startingChain) {
                owner.nameIndex.setStartSector(streamIndex, firstSectorNumber);
            }
        }
    }

    public final void closeStream(OleCompoundFile owner) throws IOException {
        if (!closed) {
            // Streams that already own sectors, or whose buffer filled exactly, stay in regular
            // sectors.
            if (currentSector != null || 4096 == bufferedLength) {
                flushBuffer(owner);
            } else {
                // Short streams go into the mini stream in 64-byte units
                if (bufferedLength > 0) {
                    if (owner.fat.firstSector == -1) {
                        // First mini stream data: create the first mini allocation sector
                        long startPosition = owner.position;
                        FileAllocationTable fat = owner.fat;
                        TableSector allocationSector = new TableSector(fat.file, startPosition, fat.sectorCount, owner.sectorBuffer);
                        fat.sectors.add(allocationSector);
                        int sectorIndex = owner.directory.count;
                        int written = owner.directory.writeSector(owner.header, startPosition + 512L, -1, owner.sectorBuffer);
                        fat.firstSector = sectorIndex;
                        owner.header.addMiniFatSector(fat.firstSector);
                        owner.position = 512L + startPosition + written;
                    }
                    // Whether this stream starts the shared sector chain; if so, its first sector
                    // is recorded through setPendingStart.
                    boolean startingMiniChain = owner.currentSector == null;
                    // The next unit index is where this stream's unit chain begins.
                    int firstMiniSector = owner.fat.sectorCount;
                    int remaining = bufferedLength;
                    int nextMiniLink = -1;
                    int localReadOffset = 0;
                    if (owner.currentSector != null) {
                        // Continues in the shared sector while a whole unit is free; bytes round
                        // up to units, so 100 bytes take (99 + 64) / 64 = 2 units and miniOffset
                        // grows by 128, keeping the next stream on a unit boundary.
                        while (512 - owner.miniOffset >= 64) {
                            int bytesWritten = owner.currentSector.appendBytes(buffer, localReadOffset, remaining);
                            int miniSectorCount = (bytesWritten - 1 + 64) / 64;
                            owner.miniOffset += 64 * miniSectorCount;
                            owner.currentSector.setUsedBytes(owner.miniOffset);
                            remaining -= bytesWritten;
                            localReadOffset += bytesWritten;
                            nextMiniLink = owner.allocateSectors(miniSectorCount, nextMiniLink);
                            if (remaining <= 0) {
                                break;
                            }
                        }
                    }
                    // What didn't fit opens new shared sectors linked from lastSectorIndex; with
                    // miniOffset 448 and 100 bytes, 64 go into the old sector and the other 36
                    // open a new one with miniOffset 64.
                    while (remaining > 0) {
                        int sectorIndex = owner.lastChainIndex() + 1;
                        owner.currentSector = owner.newSector(owner.lastSectorIndex, buffer, localReadOffset, remaining);
                        owner.lastSectorIndex = sectorIndex;
                        int sectorSize = Math.min(512, remaining);
                        int miniSectorCount = (sectorSize - 1 + 64) / 64;
                        owner.miniOffset = 64 * miniSectorCount;
                        owner.currentSector.setUsedBytes(owner.miniOffset);
                        if (startingMiniChain) {
                            startingMiniChain = false;
                            owner.nameIndex.setPendingStart(owner.lastSectorIndex);
                        }
                        remaining -= sectorSize;
                        localReadOffset += sectorSize;
                        nextMiniLink = owner.allocateSectors(miniSectorCount, nextMiniLink);
                    }
                    // The root size and this stream's start are rewritten after every short
                    // stream.
                    owner.nameIndex.setRootSize(owner.miniStreamSize);
                    owner.nameIndex.setStartSector(streamIndex, firstMiniSector);
                }
                // A stream with nothing buffered and no sectors ends with size 0 and no start
                // sector.
                size = bufferedLength;
            }
            owner.nameIndex.setSize(streamIndex, size);
            // Marked closed last; later writes and flushes throw, and a second close does nothing.
            closed = true;
        }
    }

    /**
     * Overwrites bytes already in regular sectors, starting at pos and never going past
     * streamLength, following the chain through readSectorLink.
     */
    public static final class ChainedStreamSink extends StreamSink {
        private int position;
        private int sectorId;
        private int length;
        private int offset;
        private OleSector currentSector;

        public ChainedStreamSink(OleCompoundFile file, int pos, int startSector, int streamLength) throws IOException {
            position = pos;
            sectorId = startSector;
            length = streamLength;
            offset = 0;
            // Follow the chain to the sector holding the start position
            while (offset + 512 < position) {
                sectorId = file.readSectorLink(sectorId);
                if (sectorId == -1) {
                    throw new IOException();
                }
                offset += 512;
            }
            // pos 1200 advances twice, to offset 1024, and opens that sector with its cursor at
            // 176.
            currentSector = file.openSector(sectorId);
            currentSector.setUsedBytes(position - offset);
        }

        @Override
        public final boolean isComplete() {
            return length - position <= 0;
        }

        @Override
        public final int write(OleCompoundFile file, byte[] data, int srcIndex, int count) throws IOException {
            // Bytes beyond the stream's length are left for the caller to append.
            count = Math.min(count, length - position);
            if (count > 0) {
                int totalWritten = 0;
                do {
                    int written = currentSector.appendBytes(data, srcIndex, count);
                    srcIndex += written;
                    count -= written;
                    totalWritten += written;
                    position += written;
                    // Only a full sector moves on to the next link.
                    if (currentSector.remainingCapacity() > 0) {
                        continue;
                    }
                    sectorId = file.readSectorLink(sectorId);
                    if (sectorId == -1) {
                        throw new IOException();
                    }
                    offset += 512;
                    // This link value ends the walk, and the count so far is returned.
                    if (sectorId == 0xfffffffe) {
                        return totalWritten;
                    }
                    currentSector = file.openSector(sectorId);
                    currentSector.setUsedBytes(0);
                } while (count > 0);
                return totalWritten;
            }
            return 0;
        }
    }

    /**
     * Overwrites bytes still in the entry's buffer: data is that same array, so writes land
     * directly in the bytes to be flushed, up to the length buffered when the seek happened.
     */
    public static final class BufferedStreamSink extends StreamSink {
        private int position;
        private int length;
        private byte[] data;

        public BufferedStreamSink(int pos, int streamLength, byte[] buffer) {
            position = pos;
            length = streamLength;
            data = buffer;
        }

        @Override
        public final boolean isComplete() {
            return length - position <= 0;
        }

        @Override
        public final int write(OleCompoundFile file, byte[] source, int srcIndex, int count) throws IOException {
            int written = Math.min(count, length - position);
            if (written > 0) {
                System.arraycopy(source, srcIndex, data, position, written);
                position += written;
                return written;
            }
            return 0;
        }
    }

    /**
     * write returns how many of count bytes it took; writeStreamBytes appends the rest and drops
     * the sink once isComplete is true.
     */
    public abstract static class StreamSink {
        public abstract boolean isComplete();

        public abstract int write(OleCompoundFile file, byte[] source, int srcIndex, int count) throws IOException;
    }
}
