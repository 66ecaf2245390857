/*
 * Collects drawing elements into a growable list in the order they are added, beside public index
 * and first/last element fields that callers set directly.
 */
package com.renrara.doc.drawing;

import java.util.ArrayList;

public final class ShapeBuilder {
    public int startIndex;
    public int endIndex;
    public DrawingElement first;
    public int index;
    public DrawingElement last;
    public ArrayList<DrawingElement> items;

    public ShapeBuilder() {
        this.items = new ArrayList<DrawingElement>();
    }

    public final void add(final DrawingElement item) {
        this.items.add(item);
    }
}
