/*
 * Stand-in for the document engine's array reader (not available): holds the element size it is given;
 * subclasses read the elements.
 */
package com.renrara.doc.drawing;

import java.io.IOException;

public abstract class RecordReader {
    protected final int elementSize;

    protected RecordReader(int elementSize) {
        this.elementSize = elementSize;
    }

    protected abstract Object readItems(BinaryReader reader, int count) throws IOException;
}
