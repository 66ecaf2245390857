/*
 * Stand-in for the document engine's shape transform (not available): holds position and size.
 */
package com.renrara.doc.drawing;

public final class ShapeTransform {
    public final Length x;
    public final Length y;
    private final Length width;
    private final Length height;

    public ShapeTransform(Length x, Length y, Length width, Length height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Length getWidth() {
        return width;
    }

    public Length getHeight() {
        return height;
    }
}
