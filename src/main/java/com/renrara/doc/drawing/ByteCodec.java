/*
 * Writes an int into a byte array by handing it to ByteUtils.writeInt.
 */
package com.renrara.doc.drawing;

/**
 * Encodes an int least significant byte first.
 */
public final class ByteCodec {
    private ByteCodec() {
    }

    public static void encode(byte[] data, int offset, int value) {
        ByteUtils.writeInt(data, offset, value);
    }
}
