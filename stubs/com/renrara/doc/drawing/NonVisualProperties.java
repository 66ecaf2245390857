/*
 * Stand-in for the document engine's non-visual shape properties (not available): holds the hidden flag.
 */
package com.renrara.doc.drawing;

public final class NonVisualProperties {
    public final boolean hidden;

    public NonVisualProperties(boolean hidden) {
        this.hidden = hidden;
    }
}
