/*
 * Builds a table stream (a grpprl section, a piece table and a bin table) and a document stream
 * whose 512-byte pages list run boundaries, then walks a TextRunCursor through them. The cursor
 * maps a character position through the piece table to a file position. It uses the bin table to
 * find the page that holds that position's run boundaries. When a page or a piece runs out, it
 * moves on to the next page or piece.
 */
package com.renrara.doc.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class TextRunCursorTest {
    /**
     * Writes the boundaries as ints from the start of the page and puts the run count, one less
     * than the boundary count, in the page's last byte. For example, page 6 gets 1024, 1030 and
     * 1036 at 3072, and count 2 at byte 3583.
     */
    private static void page(byte[] stream, int pageNumber, int... boundaries) {
        for (int i = 0; i < boundaries.length; i++) {
            ByteUtils.writeInt(stream, pageNumber * 512 + i * 4, boundaries[i]);
        }
        stream[pageNumber * 512 + 511] = (byte) (boundaries.length - 1);
    }

    /**
     * Piece 0 holds characters 0-9 as unicode at 1024, its runs split over pages 6 and 7; piece 1
     * holds characters 10-19 compressed at 2048, with its runs on page 8.
     */
    @Test
    public void stepsThroughRunsAcrossPagesAndPieces() throws Exception {
        byte[] document = new byte[9 * 512];
        page(document, 6, 1024, 1030, 1036);
        page(document, 7, 1036, 1044);
        page(document, 8, 2048, 2052, 2058);
        // clx holds the character positions 0, 10 and 20, followed by each piece's file offset.
        // Piece 1's offset 4096 has bit 0x40000000 set, which marks compressed text, so that text
        // starts at 4096 / 2 = 2048.
        int[] clx = {0, 10, 20, 0, 1024, 0, 0x40000000 | 4096, 0};
        // The file positions 1024, 1036, 2048 and 2058 are followed by page numbers 6, 7 and 8,
        // one for each range between them.
        int[] plcBte = {1024, 1036, 2048, 2058, 6, 7, 8};
        // Byte 0 is 2, followed by the piece table's length, 28: three 4-byte positions plus two
        // 8-byte descriptors. The bin table follows at 33 and is 7 ints, 28 bytes.
        byte[] table = new byte[5 + 28 + 28];
        table[0] = 2;
        ByteUtils.writeInt(table, 1, 28);
        for (int i = 0; i < 3; i++) {
            ByteUtils.writeInt(table, 5 + i * 4, clx[i]);
        }
        for (int i = 0; i < 2; i++) {
            // Each descriptor is 8 bytes long with its file offset 2 bytes in; the descriptors
            // start at 17 = 5 + 12.
            ByteUtils.writeInt(table, 17 + i * 8 + 2, clx[4 + i * 2]);
        }
        for (int i = 0; i < plcBte.length; i++) {
            ByteUtils.writeInt(table, 33 + i * 4, plcBte[i]);
        }
        StreamReader tableStream = new StreamReader(new StreamReaderTest.BytesSource(table));
        GrpprlTable grpprl = new GrpprlTable(tableStream, 0);
        // The piece table is read from grpprl.size, the offset just after the grpprl section.
        PieceTable pieces = new PieceTable(tableStream, grpprl.size);
        BinTable bins = new BinTable(tableStream, 33, 28);
        TextRunCursor cursor = new TextRunCursor(new StreamReader(new StreamReaderTest.BytesSource(document)),
                pieces, bins, grpprl, tableStream);

        // Character 2 of the unicode piece is 2 * 2 bytes past 1024, which is 1028.
        cursor.seekTo(2);
        assertEquals(1028, cursor.position);
        // The boundaries come in this order: the rest of page 6 (1030, 1036), page 7 (1044), then
        // piece 1's page 8 (2052, 2058). 1036 appears only once, although it ends page 6 and
        // starts page 7.
        int[] expected = {1030, 1036, 1044, 2052, 2058};
        for (int position : expected) {
            cursor.nextPosition();
            assertEquals(position, cursor.position);
        }
        // 2058 is the last boundary of the last piece, so there is no next run.
        try {
            cursor.nextPosition();
            fail();
        } catch (InvalidRunException expectedEnd) {
        }
        // Character 12 is 2 characters into the compressed piece, at one byte each: 2048 + 2 =
        // 2050.
        cursor.seekTo(12);
        assertEquals(2050, cursor.position);
        cursor.nextPosition();
        assertEquals(2052, cursor.position);
        // 20 is the end of the last piece and so lies outside every piece.
        try {
            cursor.seekTo(20);
            fail();
        } catch (InvalidRunException expectedOutside) {
        }
    }
}
