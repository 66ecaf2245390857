/*
 * Stand-in for the document engine's outline properties (not available): holds width and colour.
 */
package com.renrara.doc.drawing;

public final class OutlineProperties {
    private final Length width;
    public final int color;

    public OutlineProperties(Length width, int color) {
        this.width = width;
        this.color = color;
    }

    public Length getWidth() {
        return width;
    }
}
