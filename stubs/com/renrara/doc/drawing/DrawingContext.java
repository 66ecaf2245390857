/*
 * Stand-in for the document engine's drawing context (not available): holds the anchor rectangle of
 * the shape being read, in twips.
 */
package com.renrara.doc.drawing;

public final class DrawingContext {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public DrawingContext(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
