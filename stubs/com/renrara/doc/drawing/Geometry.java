/*
 * Stand-in for the document engine's geometry (not available): a preset name and size.
 */
package com.renrara.doc.drawing;

public final class Geometry {
    public final TextValue preset;
    public final Length width;
    public final Length height;

    public Geometry(TextValue preset, Length width, Length height) {
        this.preset = preset;
        this.width = width;
        this.height = height;
    }
}
