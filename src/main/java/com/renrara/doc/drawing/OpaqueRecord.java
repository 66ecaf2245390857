/*
 * Base for records whose body is kept as a byte array. Reading copies the body that follows the
 * 8-byte header; writing puts a header carrying the array's length in front of it.
 */
package com.renrara.doc.drawing;

import java.util.Arrays;

/**
 * A record kept as its body bytes, written back unchanged.
 */
abstract class OpaqueRecord extends Record {
    byte[] data;

    OpaqueRecord() {
        data = new byte[0];
    }

    OpaqueRecord(int version, int type, int length) {
        setVersionField((short) version);
        setRecordType((short) type);
        data = new byte[length];
        // recordLength is set as well, so the header fields agree with the new zeroed body.
        recordLength = length;
    }

    @Override
    public int readRecord(byte[] buf, int offset, RecordFactory factory) {
        int length = readHeader(buf, offset);
        // If the declared length runs past the buffer, copyOfRange pads the copy with zeros. Sizes
        // from then on come from data.length.
        data = Arrays.copyOfRange(buf, offset + 8, offset + 8 + length);
        return 8 + length;
    }

    @Override
    public final int getRecordSize() {
        return 8 + data.length;
    }

    @Override
    public final int writeTo(byte[] dst, int offset) {
        int pos = offset + writeHeader(dst, offset, data.length);
        System.arraycopy(data, 0, dst, pos, data.length);
        return 8 + data.length;
    }
}
