/*
 * Stand-in for the document engine's geometry helpers (not available): the default geometry is an
 * unsized rectangle.
 */
package com.renrara.doc.drawing;

public final class Geometries {
    private Geometries() {
    }

    public static Geometry createDefault() {
        return new Geometry(new TextValue("rect"), Length.of(2, 0L), Length.of(2, 0L));
    }
}
