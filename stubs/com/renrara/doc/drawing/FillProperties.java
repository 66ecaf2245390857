/*
 * Stand-in for the document engine's fill properties (not available): holds the fill colour.
 */
package com.renrara.doc.drawing;

public final class FillProperties {
    public final int color;

    public FillProperties(int color) {
        this.color = color;
    }
}
