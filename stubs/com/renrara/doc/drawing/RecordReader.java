/*
 * Stand-in for the document engine's array reader (not available): holds the value it is given;
 * subclasses read the elements.
 */
package com.renrara.doc.drawing;

import java.io.IOException;

public abstract class RecordReader {
    protected final int type;

    protected RecordReader(int type) {
        this.type = type;
    }

    protected abstract Object readItems(BinaryReader reader, int count) throws IOException;
}
