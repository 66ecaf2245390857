/*
 * Splits a piece's fc value into character width and text offset.
 */
package com.renrara.doc.drawing;

/**
 * One piece of text (PCD): where its characters start in the document stream and whether they
 * take two bytes each. A compressed (8-bit) piece stores twice its file offset with bit 30 set.
 */
public final class PieceDescriptor {
    public final boolean unicode;
    public final int fileOffset;

    public PieceDescriptor(int fc) {
        unicode = (fc & 0x40000000) == 0;
        // Example: fc 0x40000800 has bit 30 set, so the piece is compressed and the offset is
        // 0x800 / 2 = 0x400.
        fileOffset = unicode ? fc : (fc & ~0x40000000) / 2;
    }
}
