/*
 * Stand-in for the document engine's group model (not available): a shape holding the shapes added to it.
 */
package com.renrara.doc.drawing;

import java.util.ArrayList;
import java.util.List;

public final class GroupShape extends Shape {
    public final List<Shape> children = new ArrayList<Shape>();

    public GroupShape(ShapeInfo info) {
        super(info);
    }

    public void add(Shape shape) {
        children.add(shape);
    }
}
