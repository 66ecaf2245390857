/*
 * Stand-in for the document engine's preset shape table (not available): names the first drawing
 * shape types and falls back to the type number.
 */
package com.renrara.doc.drawing;

public final class PresetShapes {
    private static final String[] NAMES = {"notPrimitive", "rect", "roundRect", "ellipse", "diamond", "triangle", "rtTriangle"};

    private PresetShapes() {
    }

    public static TextValue fromShapeType(short type) {
        return new TextValue(type >= 0 && type < NAMES.length ? NAMES[type] : "shape" + type);
    }
}
