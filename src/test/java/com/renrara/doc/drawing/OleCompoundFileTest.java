/*
 * Writes three streams into a compound file with OleCompoundFile and LittleEndianWriter, then
 * opens the file read-only with Apache POI's POIFSFileSystem and checks each stream byte for byte.
 * The writes seek back to the start to patch bytes already written and seek to the end to append
 * more. This is done both for a stream large enough for regular sectors and for one small enough
 * for the mini stream, plus a stream that is created but never written.
 */
package com.renrara.doc.drawing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.util.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class OleCompoundFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each byte is i * 31 + seed plus i / 251. The extra term keeps the sequence from repeating
     * every 256 bytes, as i * 31 alone would, so a misplaced sector shows up as a mismatch.
     */
    private static byte[] pattern(int length, int seed) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (i * 31 + seed + i / 251);
        }
        return data;
    }

    /**
     * Reads one named stream in full through POI, independently of the writer under test.
     */
    private static byte[] read(DirectoryEntry root, String name) throws Exception {
        try (DocumentInputStream in = new DocumentInputStream((DocumentEntry) root.getEntry(name))) {
            return IOUtils.toByteArray(in);
        }
    }

    /**
     * The long stream fills the first allocation sector exactly (2 + 126 sectors), so the mini
     * allocation sector the short stream needs on close brings a second allocation sector.
     */
    @Test
    public void streamsReadBackByAnotherReader() throws Exception {
        File file = folder.newFile("drawing.ole");
        OleCompoundFile ole = new OleCompoundFile(file);
        LittleEndianWriter longWriter = new LittleEndianWriter(ole.createStream("Data"));
        LittleEndianWriter shortWriter = new LittleEndianWriter(ole.createStream("WordDocument"));
        ole.createStream("Empty");
        // 64000 data bytes plus the 4-byte header and the 508 trailing bytes make 64512 = 126 *
        // 512 bytes, the 126 sectors the test's comment counts.
        byte[] longData = pattern(64000, 7);
        byte[] shortData = pattern(300, 3);
        longWriter.writeInt(0);
        longWriter.writeBytes(longData);
        // Going back and writing over the zero placeholder checks that a rewrite lands in place
        // and is not appended.
        longWriter.seek(LittleEndianWriter.SeekOrigin.begin, 0);
        longWriter.writeInt(0x12345678);
        // Seeking to offset 0 from the end resumes appending after the data.
        longWriter.seek(LittleEndianWriter.SeekOrigin.end, 0);
        longWriter.writeSlice(new byte[508], 0, 508);
        shortWriter.writeShort((short) 0);
        shortWriter.writeBytes(shortData);
        shortWriter.seek(LittleEndianWriter.SeekOrigin.begin, 0);
        // The short stream gets the same kind of patch at its start.
        shortWriter.writeShort((short) 0x0102);
        // Every check comes after close, so the tables written on close are part of what POI must
        // accept.
        ole.close();

        // The true argument opens the file read-only.
        try (POIFSFileSystem fs = new POIFSFileSystem(file, true)) {
            DirectoryEntry root = fs.getRoot();
            // The root holds three entries: the two written streams and the empty one.
            assertEquals(3, root.getEntryCount());
            byte[] expectedLong = new byte[4 + longData.length + 508];
            System.arraycopy(longData, 0, expectedLong, 4, longData.length);
            ByteUtils.writeInt(expectedLong, 0, 0x12345678);
            assertArrayEquals(expectedLong, read(root, "Data"));
            byte[] expectedShort = new byte[2 + shortData.length];
            System.arraycopy(shortData, 0, expectedShort, 2, shortData.length);
            ByteUtils.writeShort(expectedShort, 0, (short) 0x0102);
            assertArrayEquals(expectedShort, read(root, "WordDocument"));
            assertEquals(0, read(root, "Empty").length);
        }
    }
}
