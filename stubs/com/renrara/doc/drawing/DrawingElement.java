/*
 * Stand-in for the document engine's drawing element (not available): holds one drawing object.
 */
package com.renrara.doc.drawing;

public final class DrawingElement {
    public final DrawingObject object;

    public DrawingElement(DrawingObject object) {
        this.object = object;
    }
}
