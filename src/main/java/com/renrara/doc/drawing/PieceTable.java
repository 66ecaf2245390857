/*
 * Loads a document's piece table from a stream and maps a character position to the index of its
 * piece. The arrays positions and pieces are parallel, and positions holds one more entry than
 * pieces.
 */
package com.renrara.doc.drawing;

import java.io.IOException;

/**
 * The piece table (Pcdt of the Clx): piece n covers the character positions positions[n] up to
 * positions[n + 1].
 */
public final class PieceTable {
    public int[] positions;
    public PieceDescriptor[] pieces;

    /**
     * Reads the Pcdt at offset: the marker 2, the size of the PlcPcd, then n + 1 character
     * positions and n eight-byte descriptors.
     */
    public PieceTable(OfficeInputStream ois, int offset) throws IOException {
        ois.seek(LittleEndianWriter.SeekOrigin.begin, offset);
        if (ois.readUnsignedByte() != 2) {
            throw new IOException("No piece table at " + offset);
        }
        // The PlcPcd holds 4 + 12n bytes: n + 1 four-byte positions and n eight-byte descriptors.
        // A size of 28 gives n = 2.
        int count = (ois.readInt() - 4) / 12;
        positions = new int[count + 1];
        for (int i = 0; i <= count; i++) {
            positions[i] = ois.readInt();
        }
        pieces = new PieceDescriptor[count];
        for (int i = 0; i < count; i++) {
            // Skips the two bytes before and the two bytes after the fc in each eight-byte
            // descriptor.
            ois.readShort();
            pieces[i] = new PieceDescriptor(ois.readInt());
            ois.readShort();
        }
    }

    /**
     * Returns the piece holding the character position, or -1.
     */
    public final int findPiece(int cp) {
        for (int i = 0; i < pieces.length; i++) {
            // Ranges are half open, so a position equal to the last boundary finds no piece.
            if (positions[i] <= cp && cp < positions[i + 1]) {
                return i;
            }
        }
        return -1;
    }
}
