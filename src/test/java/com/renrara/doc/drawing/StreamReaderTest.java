/*
 * Tests StreamReader over an in-memory DataSource. It covers little-endian reads that straddle
 * offsets 512 and 1024, seeks from the start, from the current position and from the end, and a
 * limit that makes reads past it throw EndOfStreamException until resetLimit is called.
 */
package com.renrara.doc.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class StreamReaderTest {
    /** Random access over a byte array, as a document stream is read. */
    static final class BytesSource implements DataSource {
        private final byte[] data;
        private int position;

        BytesSource(byte[] data) {
            this.data = data;
        }

        @Override
        public long length() {
            return data.length;
        }

        @Override
        public void seek(long position) {
            // The long is narrowed to int, so positions must fit an array index.
            this.position = (int) position;
        }

        @Override
        public int read(byte[] buffer) {
            // Near the end of the data this returns fewer bytes than asked, and 0 once position
            // reaches the end. The position advances by the count returned.
            int count = Math.min(buffer.length, data.length - position);
            System.arraycopy(data, position, buffer, 0, count);
            position += count;
            return count;
        }
    }

    @Test
    public void readsAcrossBlocksWithinTheLimit() throws Exception {
        byte[] data = new byte[1100];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // The int at 510 spans bytes 510 to 513, across offset 512. The short at 1023 spans bytes
        // 1023 and 1024.
        ByteUtils.writeInt(data, 510, 0x89abcdef);
        ByteUtils.writeShort(data, 1023, (short) 0xfedc);
        StreamReader reader = new StreamReader(new BytesSource(data));
        reader.seek(LittleEndianWriter.SeekOrigin.begin, 510);
        assertEquals(0x89abcdef, reader.readInt());
        // Each byte's value is its index truncated to a byte, so bytes 514 and 515 hold 0x02 and
        // 0x03 and read as 0x0302.
        assertEquals(0x0302, reader.readShort() & 0xffff);
        // After the short the position is 516, and 507 further on is 1023, where the written short
        // is.
        reader.seek(LittleEndianWriter.SeekOrigin.current, 507);
        assertEquals(0xfedc, reader.readUnsignedShort());

        // A limit stops reads short of the source's end; resetLimit gives the rest back.
        assertEquals(1100, reader.setLimit(1026));
        // Byte 1025 holds 1025 & 0xff = 1.
        assertEquals(1, reader.readByte());
        assertTrue(reader.isAtEnd());
        try {
            reader.readShort();
            fail();
        } catch (EndOfStreamException expected) {
        }
        reader.resetLimit();
        // The failed readShort did not move the position, so this reads bytes 1026 and 1027, which
        // are 0x02 and 0x03.
        assertEquals(0x0302, reader.readShort());
        reader.seek(LittleEndianWriter.SeekOrigin.end, -3);
        byte[] tail = new byte[4];
        // From 1097 only 3 bytes remain, so read returns 3 and the 4-byte readInt then fails.
        assertEquals(3, reader.read(tail));
        try {
            reader.readInt();
            fail();
        } catch (EndOfStreamException expected) {
        }
    }
}
