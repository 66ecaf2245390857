/*
 * A reading interface for little-endian values at a position that seek can move; readFully and
 * readUnsignedInt build on the abstract reads.
 */
package com.renrara.doc.drawing;

import java.io.IOException;

/**
 * Little-endian reads at a seekable position.
 */
public interface OfficeInputStream {
    boolean isAtEnd();

    byte readByte() throws IOException;

    byte[] readBytes(int count) throws IOException;

    int readInt() throws IOException;

    short readShort() throws IOException;

    String readString(int count, String charsetName) throws IOException;

    short readUnsignedByte() throws IOException;

    int readUnsignedShort() throws IOException;

    long getPosition();

    int read(byte[] target) throws IOException;

    int read(byte[] target, int off, int len) throws IOException;

    long seek(LittleEndianWriter.SeekOrigin origin, long offset) throws IOException;

    default void readFully(byte[] target) throws IOException {
        // A single read call must deliver the whole array. Any shorter count, including -1, ends
        // in EndOfStreamException rather than a retry.
        if (read(target, 0, target.length) != target.length) {
            throw new EndOfStreamException();
        }
    }

    /**
     * Reads an unsigned 16-bit value, as the PICF header counts and scales are stored.
     */
    default int readUnsignedInt() throws IOException {
        // The result lies in 0 to 65535.
        return readUnsignedShort();
    }
}
