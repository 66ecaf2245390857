/*
 * Serialises values little-endian into an OleStreamOutput while tracking a logical position and
 * the largest extent written. Every write method either fills the shared scratch buffer or passes
 * a caller array to writeRaw, which forwards the bytes to the stream and advances position. seek
 * turns an offset into either an overwrite point on the stream or a jump back to the end. The
 * static encode helpers fill a caller array instead and return the number of bytes filled.
 */
package com.renrara.doc.drawing;

import java.io.IOException;

public class LittleEndianWriter {
    private OleStreamOutput out;
    /**
     * Scratch array shared by every single-value write method; each call overwrites its leading
     * bytes before handing them to writeRaw.
     */
    private byte[] buffer = new byte[32];
    /**
     * Logical offset in the output, moved only by writeRaw and seek.
     */
    public long position;
    /**
     * Highest position reached so far; a seek to this offset or beyond is treated as a move to the
     * end.
     */
    public long size;

    public LittleEndianWriter(OleStreamOutput stream) {
        out = stream;
        position = 0;
        size = 0;
    }

    public static int encodeByte(byte[] data, byte value) {
        data[0] = (byte) (value & 0xff);
        return 1;
    }

    /**
     * Low byte first: 0x12345678 fills data[0..3] with 78 56 34 12.
     */
    public static int encodeInt(byte[] data, int value) {
        data[0] = (byte) (value & 0x000000ff);
        data[1] = (byte) ((value & 0x0000ff00) >> 8);
        data[2] = (byte) ((value & 0x00ff0000) >> 16);
        data[3] = (byte) ((value & 0xff000000) >> 24);
        return 4;
    }

    public static int encodeZeroShort(byte[] data, short value) {
        data[0] = 0;
        data[1] = 0;
        return 2;
    }

    /**
     * The target is count relative to the origin, e.g. origin current with position 100 and count
     * -10 gives 90.
     */
    public void seek(SeekOrigin origin, int count) throws IOException {
        long offset = count;
        if (origin == SeekOrigin.end) {
            offset += size;
        } else if (origin == SeekOrigin.current) {
            offset += position;
        }
        // An offset at or past the end can't be revisited: any pending overwrite is dropped so
        // later writes append, and position snaps to size rather than to the requested offset.
        if (offset >= size) {
            out.resetPending();
            position = size;
        } else {
            // An offset inside the written range must be non-negative; the stream then arranges
            // for the next writes to overwrite from there.
            Checks.require(offset >= 0);
            out.seek(offset);
            position = offset;
        }
    }

    public final void writeByte(byte value) throws IOException {
        buffer[0] = (byte) (value & 0xff);
        writeRaw(buffer, 0, 1);
    }

    /**
     * Only the low 8 bits of the short are written; the high byte is discarded.
     */
    public final void writeLowByte(short value) throws IOException {
        buffer[0] = (byte) (value & 0xff);
        writeRaw(buffer, 0, 1);
    }

    /**
     * One UTF-16 code unit, low byte first, so 'A' (0x0041) becomes 41 00.
     */
    public final void writeChar(char value) throws IOException {
        buffer[0] = (byte) (value & 0x00ff);
        buffer[1] = (byte) ((value & 0xff00) >> 8);
        writeRaw(buffer, 0, 2);
    }

    public final void writeShort(short value) throws IOException {
        buffer[0] = (byte) (value & 0x00ff);
        buffer[1] = (byte) ((value & 0xff00) >> 8);
        writeRaw(buffer, 0, 2);
    }

    public final void writeShortFromInt(int value) throws IOException {
        buffer[0] = (byte) (value & 0x00ff);
        buffer[1] = (byte) ((value & 0xff00) >> 8);
        writeRaw(buffer, 0, 2);
    }

    public final void writeInt(int value) throws IOException {
        buffer[0] = (byte) (value & 0x000000ff);
        buffer[1] = (byte) ((value & 0x0000ff00) >> 8);
        buffer[2] = (byte) ((value & 0x00ff0000) >> 16);
        buffer[3] = (byte) ((value & 0xff000000) >> 24);
        writeRaw(buffer, 0, 4);
    }

    /**
     * Writes a 16-bit length, then each char as two bytes, and returns the bytes written, e.g.
     * "ab" gives 2 + 4 = 6 = (2 + 1) * 2; only the low 16 bits of the length reach the prefix.
     */
    public final int writeCountedString(String value) throws IOException {
        int length = value.length();
        writeShortFromInt(length);
        for (int i = 0; i < length; ++i) {
            writeShort((short) value.charAt(i));
        }
        return (length + 1) * 2;
    }

    /**
     * Same per-char encoding with no prefix and a trailing two-byte zero, so "ab" takes 6 bytes.
     */
    public final void writeNullTerminatedString(String value) throws IOException {
        int length = value.length();
        for (int i = 0; i < length; ++i) {
            writeShort((short) value.charAt(i));
        }
        writeShort((short) 0);
    }

    public final void writeBytes(byte[] bytes) throws IOException {
        writeRaw(bytes, 0, bytes.length);
    }

    public final void writeSlice(byte[] buffer, int offset, int length) throws IOException {
        writeRaw(buffer, offset, length);
    }

    /**
     * Every write funnels through here; the bounds check runs before anything is written, and size
     * only grows, so overwriting after a backward seek never shrinks it.
     */
    public void writeRaw(byte[] bytes, int offset, int length) throws IOException {
        Checks.require(bytes.length >= offset + length);
        out.write(bytes, offset, length);
        position += length;
        size = Math.max(position, size);
    }

    /**
     * begin uses count as given; current and end add it to position or size.
     */
    public enum SeekOrigin {
        begin,
        current,
        end
    }
}
