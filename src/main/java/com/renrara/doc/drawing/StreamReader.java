/*
 * Reads little-endian primitives from a data source through one cached 512-byte block. Every typed
 * read goes through read(byte[], int, int), which loads the block holding the current position
 * when it is not already cached and copies across block boundaries. It advances position only by
 * the bytes actually copied, and typed reads throw EndOfStreamException when fewer bytes arrive.
 * seek and setLimit change the position and the logical end without touching the cache. An
 * attached listener is told of each block load and given its bytes, with block 0 starting at a
 * configured offset.
 */
package com.renrara.doc.drawing;

import java.io.IOException;

public final class StreamReader implements OfficeInputStream {
    /**
     * Shared by the fixed-size reads, which use only its first one, two or four bytes.
     */
    private byte[] scratch;
    private DataSource source;
    public long position;
    /**
     * Logical end of the stream: reads stop here even if the source holds more, and setLimit and
     * resetLimit move it.
     */
    private long length;
    private StreamListener listener;
    /**
     * -1 means no block is loaded, so the first read always fetches one.
     */
    private int cachedBlock;
    private int startOffset;
    private byte[] buffer;
    private int bufferedBytes;

    public StreamReader(DataSource source) {
        this.scratch = new byte[32];
        this.source = source;
        this.position = 0L;
        this.length = this.source.length();
        this.listener = null;
        this.cachedBlock = -1;
        this.startOffset = 0;
        this.buffer = new byte[512];
        this.bufferedBytes = 0;
    }

    /**
     * The offset must fall inside block 0, and null properties detach the listener. The change
     * only shows on the next block load, so a block already cached is not reported again.
     */
    final void attach(ShapeProperties properties, int startOffset) {
        if (properties != null) {
            Checks.check(startOffset >= 0);
            Checks.check(startOffset < 512);
            this.listener = properties.getListener();
            this.startOffset = startOffset;
        } else {
            this.listener = null;
        }
    }

    @Override
    public final boolean isAtEnd() {
        return this.position >= this.length;
    }

    @Override
    public final byte readByte() throws IOException {
        if (read(this.scratch, 0, 1) != 1) {
            throw new EndOfStreamException();
        }
        return this.scratch[0];
    }

    @Override
    public final byte[] readBytes(int count) throws IOException {
        byte[] bytes = new byte[count];
        if (read(bytes) != count) {
            throw new EndOfStreamException();
        }
        return bytes;
    }

    public final char readChar() throws IOException {
        if (read(this.scratch, 0, 2) != 2) {
            throw new EndOfStreamException();
        }
        // Low byte first, so bytes 0x41 0x00 give 'A'.
        return (char) ((this.scratch[0] & 0xFF) | (this.scratch[1] & 0xFF) << 8);
    }

    @Override
    public final int readInt() throws IOException {
        if (read(this.scratch, 0, 4) != 4) {
            throw new EndOfStreamException();
        }
        // For example, bytes 01 02 00 00 give 0x0201, which is 513.
        return this.scratch[0] & 0xFF | (this.scratch[1] & 0xFF) << 8 | (this.scratch[2] & 0xFF) << 16 | (this.scratch[3] & 0xFF) << 24;
    }

    @Override
    public final short readShort() throws IOException {
        if (read(this.scratch, 0, 2) != 2) {
            throw new EndOfStreamException();
        }
        return (short) (this.scratch[0] & 0xFF | (this.scratch[1] & 0xFF) << 8);
    }

    @Override
    public final String readString(int count, String charsetName) throws IOException {
        byte[] bytes = readBytes(count);
        // Only count bytes form the string. The following seek checks that the position stays
        // within the limit, so the two skipped bytes must exist.
        String value = new String(bytes, 0, count, charsetName);
        // skip the two-byte terminator
        seek(LittleEndianWriter.SeekOrigin.current, 2L);
        return value;
    }

    @Override
    public final short readUnsignedByte() throws IOException {
        if (read(this.scratch, 0, 1) != 1) {
            throw new EndOfStreamException();
        }
        // Masking maps signed bytes to 0 to 255; for example, byte -1 gives 255.
        return (short) (this.scratch[0] & 0xFF);
    }

    @Override
    public final int readUnsignedShort() throws IOException {
        if (read(this.scratch, 0, 2) != 2) {
            throw new EndOfStreamException();
        }
        return this.scratch[0] & 0xFF | (this.scratch[1] & 0xFF) << 8;
    }

    @Override
    public final long getPosition() {
        return this.position;
    }

    @Override
    public final int read(byte[] target) throws IOException {
        return read(target, 0, target.length);
    }

    @Override
    public final int read(byte[] target, int off, int len) throws IOException {
        Checks.check(off + len <= target.length);
        Checks.check((off >= 0) && (len >= 0));
        // For example, position 1000 gives block 1 at offset 488.
        int block = (int) (this.position / 512L);
        int blockOffset = (int) (this.position % 512L);
        // The count is clipped to the bytes left before the limit, so a read at or past the end
        // returns 0.
        int count = (int) Math.min(len, this.length - this.position);
        int remaining = count;
        while (remaining > 0) {
            int available;
            // The source is read only when the needed block differs from the cached one, so
            // successive small reads in one block cost one fetch.
            if (this.cachedBlock != block) {
                this.source.seek(block * 512);
                this.bufferedBytes = this.source.read(this.buffer);
                this.cachedBlock = block;
                if (this.listener != null) {
                    this.listener.onBlock(this.cachedBlock);
                    int start = 0;
                    // Only block 0 is reported from startOffset; later blocks are reported from
                    // byte 0.
                    if (this.cachedBlock == 0) {
                        start = this.startOffset;
                        this.listener.onStartOffset(start);
                    }
                    available = this.bufferedBytes - start;
                    if (available > 0) {
                        this.listener.onData(this.buffer, start, available);
                    }
                }
            }
            // If the source returned too few bytes to reach the offset, copying stops early and a
            // short count is returned.
            if (this.bufferedBytes <= blockOffset) {
                break;
            }
            // For example, position 500 with len 20 copies 12 bytes from block 0, then moves to
            // block 1 at offset 0 and copies the last 8.
            if (this.bufferedBytes - blockOffset >= remaining) {
                System.arraycopy(this.buffer, blockOffset, target, off, remaining);
                remaining = 0;
            } else {
                int chunk = this.bufferedBytes - blockOffset;
                System.arraycopy(this.buffer, blockOffset, target, off, chunk);
                off += chunk;
                block += 1;
                remaining -= chunk;
                blockOffset = 0;
            }
        }
        int bytesRead = count - remaining;
        this.position += bytesRead;
        return bytesRead;
    }

    /**
     * Each character takes two bytes through readChar, so count characters consume 2 * count
     * bytes.
     */
    public final String readChars(int count) throws IOException {
        char[] chars = new char[count];
        for (int i = 0; i < count; i++) {
            chars[i] = readChar();
        }
        return new String(chars);
    }

    @Override
    public final long seek(LittleEndianWriter.SeekOrigin origin, long offset) {
        if (origin == LittleEndianWriter.SeekOrigin.begin) {
            this.position = offset;
        } else if (origin == LittleEndianWriter.SeekOrigin.current) {
            this.position += offset;
        } else {
            // An end-relative seek counts from the source length, not the limit, yet the check
            // below still compares against the limit.
            this.position = (this.source.length() + offset);
        }
        Checks.check((this.position >= 0L) && (this.position <= this.length));
        return this.position;
    }

    /**
     * Returns the previous limit and pulls the position back if it lies beyond the new one.
     */
    public final long setLimit(long limit) {
        long previous = this.length;
        this.length = limit;
        if (this.position > limit) {
            this.position = limit;
        }
        return previous;
    }

    public final void resetLimit() {
        // Restores the full source length rather than any value saved from setLimit.
        this.length = this.source.length();
    }
}
