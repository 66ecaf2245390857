/*
 * Reads property modifiers one after another, keeping each one's bytes and totalling the space
 * they use.
 */
package com.renrara.doc.drawing;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The property modifiers (Prc entries) at the start of the Clx; size is the bytes they take, so
 * the piece table follows at offset + size.
 */
public final class GrpprlTable {
    ArrayList<byte[]> grpprls = new ArrayList<>();
    public int size;

    public GrpprlTable(OfficeInputStream ois, int offset) throws IOException {
        ois.seek(LittleEndianWriter.SeekOrigin.begin, offset);
        // Each entry is a byte of 1, a 2-byte length and that many bytes, so 3 + length in all.
        // The first byte that is not 1 ends the loop; it is consumed but not counted in size.
        while (!ois.isAtEnd() && ois.readUnsignedByte() == 1) {
            int length = ois.readShort();
            grpprls.add(ois.readBytes(length));
            size += 3 + length;
        }
    }
}
