/*
 * Owns the 512-byte header sector at the start of the file. The constructor writes it once from a
 * fixed template, and the other methods patch single count or index fields in place, restoring the
 * file pointer afterwards. Callers report each table sector as they create it, and the header
 * keeps a running count and the first index of each kind.
 */
package com.renrara.doc.drawing;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public final class OleHeader {
    /**
     * Fixed leading bytes of the header sector; the rest of the sector is filled with 0xff.
     */
    private static final byte[] HEADER_TEMPLATE;
    private RandomAccessFile file;
    /**
     * The add methods compare against this initial value to detect their first call.
     */
    private int firstDifatSector = 0xfffffffe;
    private int difatSectorCount = 0;
    private int firstFatSector = 0x00000000;
    private int fatSectorCount = 0;
    private int firstMiniFatSector = 0xfffffffe;
    private int miniFatSectorCount = 0;
    private int firstDirectorySector = 0xfffffffe;
    private byte[] scratch = new byte[4];

    /**
     * Writes the whole first sector at once, so later methods only patch fields in place.
     */
    public OleHeader(RandomAccessFile stream) throws IOException {
        stream = Checks.requireFile(stream);
        file = stream;
        byte[] entireSector = new byte[512];
        System.arraycopy(HEADER_TEMPLATE, 0, entireSector, 0, HEADER_TEMPLATE.length);
        Arrays.fill(entireSector, HEADER_TEMPLATE.length, entireSector.length, (byte) -1);
        file.seek(0);
        file.write(entireSector);
    }

    static {
        HEADER_TEMPLATE = new byte[80];
        HEADER_TEMPLATE[0] = (byte) 0xd0;
        HEADER_TEMPLATE[1] = (byte) 0xcf;
        HEADER_TEMPLATE[2] = (byte) 0x11;
        HEADER_TEMPLATE[3] = (byte) 0xe0;
        HEADER_TEMPLATE[4] = (byte) 0xa1;
        HEADER_TEMPLATE[5] = (byte) 0xb1;
        HEADER_TEMPLATE[6] = (byte) 0x1a;
        HEADER_TEMPLATE[7] = (byte) 0xe1;
        HEADER_TEMPLATE[24] = (byte) 62;
        HEADER_TEMPLATE[26] = (byte) 3;
        HEADER_TEMPLATE[28] = (byte) 0xfe;
        HEADER_TEMPLATE[29] = (byte) 0xff;
        HEADER_TEMPLATE[30] = (byte) 0x09;
        HEADER_TEMPLATE[32] = (byte) 0x06;
        HEADER_TEMPLATE[48] = (byte) 0xfe;
        HEADER_TEMPLATE[49] = (byte) 0xff;
        HEADER_TEMPLATE[50] = (byte) 0xff;
        HEADER_TEMPLATE[51] = (byte) 0xff;
        HEADER_TEMPLATE[57] = (byte) 16;
        HEADER_TEMPLATE[60] = (byte) 0xfe;
        HEADER_TEMPLATE[61] = (byte) 0xff;
        HEADER_TEMPLATE[62] = (byte) 0xff;
        HEADER_TEMPLATE[63] = (byte) 0xff;
        HEADER_TEMPLATE[68] = (byte) 0xfe;
        HEADER_TEMPLATE[69] = (byte) 0xff;
        HEADER_TEMPLATE[70] = (byte) 0xff;
        HEADER_TEMPLATE[71] = (byte) 0xff;
    }

    public static long headerSize() {
        return 512;
    }

    /**
     * The first index goes to offset 68 once and the running count to 72 on every call; the saved
     * file pointer is restored so callers writing sequentially elsewhere are not disturbed.
     */
    public final void addDifatSector(int sectorIndex) throws IOException {
        long originalPosition = file.getFilePointer();
        if (firstDifatSector == 0xfffffffe) {
            long currentPosition = file.getFilePointer();
            file.seek(68);
            ByteCodec.encode(scratch, 0, sectorIndex);
            file.write(scratch);
            file.seek(currentPosition);
            firstDifatSector = sectorIndex;
        }
        ++difatSectorCount;
        file.seek(72);
        ByteCodec.encode(scratch, 0, difatSectorCount);
        file.write(scratch);
        file.seek(originalPosition);
    }

    // The header itself lists at most 109 FAT sectors
    public final boolean hasFatSectorSpace() {
        return fatSectorCount < 109;
    }

    public final void addFatSector(int sectorIndex) throws IOException {
        long originalPosition = file.getFilePointer();
        if (fatSectorCount == 0) {
            firstFatSector = sectorIndex;
        }
        // Decided before incrementing: only the first 109 indexes get a slot in the list at 76,
        // e.g. the third goes to 76 + 2 * 4 = 84; later ones only raise the count at 44.
        boolean preallocated = hasFatSectorSpace();
        ++fatSectorCount;
        file.seek(44);
        ByteCodec.encode(scratch, 0, fatSectorCount);
        file.write(scratch);
        if (preallocated) {
            file.seek(76 + (fatSectorCount - 1) * 4);
            ByteCodec.encode(scratch, 0, sectorIndex);
            file.write(scratch);
        }
        file.seek(originalPosition);
    }

    /**
     * The first index goes to offset 60 once and the count to 64 on every call.
     */
    public final void addMiniFatSector(int sectorIndex) throws IOException {
        long originalPosition = file.getFilePointer();
        if (firstMiniFatSector == 0xfffffffe) {
            long currentPosition = file.getFilePointer();
            file.seek(60);
            ByteCodec.encode(scratch, 0, sectorIndex);
            file.write(scratch);
            file.seek(currentPosition);
            firstMiniFatSector = sectorIndex;
        }
        ++miniFatSectorCount;
        file.seek(64);
        ByteCodec.encode(scratch, 0, miniFatSectorCount);
        file.write(scratch);
        file.seek(originalPosition);
    }

    /**
     * Overwrites offset 48 on each call, with no first-call check.
     */
    public final void setDirectorySector(int sectorIndex) throws IOException {
        long originalPosition = file.getFilePointer();
        file.seek(48);
        ByteCodec.encode(scratch, 0, sectorIndex);
        file.write(scratch);
        file.seek(originalPosition);
        firstDirectorySector = sectorIndex;
    }
}
