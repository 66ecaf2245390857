/*
 * Reads and writes 16- and 32-bit little-endian values in byte arrays, with no bounds checks of
 * its own. An offset too near the end throws ArrayIndexOutOfBoundsException.
 */
package com.renrara.doc.drawing;

/**
 * Little-endian values in byte arrays.
 */
public final class ByteUtils {
    private ByteUtils() {
    }

    public static short readShort(byte[] data, int offset) {
        // Masking each byte with 0xff stops sign extension. Bytes 0x34 0x12 give 0x1234, and 0xff
        // 0xff gives -1 once narrowed to short.
        return (short) ((data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8);
    }

    public static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24;
    }

    public static void writeShort(byte[] data, int offset, short value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
    }

    public static void writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
        data[offset + 2] = (byte) (value >> 16);
        data[offset + 3] = (byte) (value >> 24);
    }
}
