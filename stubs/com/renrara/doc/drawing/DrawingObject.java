/*
 * Stand-in for the document engine's drawing object (not available): holds the shape info it is given.
 */
package com.renrara.doc.drawing;

public abstract class DrawingObject {
    public final ShapeInfo info;

    protected DrawingObject(ShapeInfo info) {
        this.info = info;
    }
}
