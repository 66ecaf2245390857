/*
 * Stand-in for the document engine's binary reader (not available): reads little-endian points from
 * a byte array.
 */
package com.renrara.doc.drawing;

import android.graphics.Point;

import java.io.IOException;

public final class BinaryReader {
    private final byte[] data;
    private int position;

    public BinaryReader(byte[] data) {
        this.data = data;
    }

    public Point[] readPoints(int count) throws IOException {
        if (position + count * 8 > data.length) {
            throw new EndOfStreamException();
        }
        Point[] points = new Point[count];
        for (int i = 0; i < count; i++, position += 8) {
            points[i] = new Point(ByteUtils.readInt(data, position), ByteUtils.readInt(data, position + 4));
        }
        return points;
    }
}
