/*
 * Adapts one stream of an OleCompoundFile to OutputStream: writes pass straight to the owner's
 * writeStreamBytes, while close, seek and resetPending look up the stream's entry under the
 * owner's lock. Seeking back installs a sink so the following writes overwrite existing bytes,
 * either in the entry's buffer or in its written sectors.
 */
package com.renrara.doc.drawing;

import java.io.IOException;
import java.io.OutputStream;

public final class OleStreamOutput extends OutputStream {
    private OleCompoundFile owner;
    private byte[] singleByte = new byte[1];
    private int streamIndex;

    protected OleStreamOutput(OleCompoundFile owner, int index) {
        this.owner = owner;
        streamIndex = index;
    }

    @Override
    public final void write(int data) throws IOException {
        // Only the low 8 bits are kept, as OutputStream specifies.
        singleByte[0] = (byte) (data & 255);
        owner.writeStreamBytes(streamIndex, singleByte, 0, 1);
    }

    @Override
    public final void write(byte[] data) throws IOException {
        owner.writeStreamBytes(streamIndex, data, 0, data.length);
    }

    @Override
    public final void write(byte[] data, int offset, int length) throws IOException, IndexOutOfBoundsException {
        if (data.length < offset + length)
            throw new IndexOutOfBoundsException();
        owner.writeStreamBytes(streamIndex, data, offset, length);
    }

    @Override
    public final void flush() {
    }

    @Override
    public final void close() throws IOException {
        // Locks the owner like every other path that reads its stream list.
        synchronized (owner) {
            if (streamIndex < 0 || streamIndex >= owner.streams.size()) {
                return;
            }
            OleStreamEntry entry = owner.streams.get(streamIndex);
            if (entry == null) {
                return;
            }
            entry.closeStream(owner);
        }
    }

    /**
     * Drops an overwrite in progress so the next write appends at the end.
     */
    public final void resetPending() {
        synchronized (owner) {
            if (streamIndex < 0 || streamIndex >= owner.streams.size()) {
                return;
            }
            OleStreamEntry entry = owner.streams.get(streamIndex);
            if (entry == null || entry.pendingSink == null) {
                return;
            }
            entry.pendingSink = null;
        }
    }

    public final void seek(long pos) throws IOException {
        synchronized (owner) {
            if (streamIndex < 0 || streamIndex >= owner.streams.size()) {
                return;
            }
            OleStreamEntry entry = owner.streams.get(streamIndex);
            if (entry == null) {
                return;
            }
            // Any earlier overwrite is abandoned first, even if the seek then fails.
            if (entry.pendingSink != null) {
                entry.pendingSink = null;
            }
            if (entry.closed) {
                throw new IOException("Invalid Ole seek");
            }
            if (entry.currentSector == null) {
                // Nothing written to the file yet: overwrite inside the buffer
                if (pos < entry.bufferedLength) {
                    entry.pendingSink = new OleStreamEntry.BufferedStreamSink((int) pos, entry.bufferedLength, entry.buffer);
                }
            } else {
                // Flushing first puts every buffered byte into the chain so the sink can reach any
                // position below size; a position at or beyond size leaves no sink, and writes
                // append.
                entry.flushBuffer(owner);
                if (pos < entry.size) {
                    int startSector = owner.nameIndex.startSector(entry.streamIndex);
                    entry.pendingSink = new OleStreamEntry.ChainedStreamSink(owner, (int) pos, startSector, (int) entry.size);
                }
            }
        }
    }
}
