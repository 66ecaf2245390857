/*
 * Stand-in for the document engine's shape model (not available): one shape with its info.
 */
package com.renrara.doc.drawing;

public class Shape extends DrawingObject {

    public Shape(ShapeInfo info) {
        super(info);
    }
}
