/*
 * Stand-in for the document engine's non-visual converter (not available): reads the hidden flag from
 * the group booleans (property 959).
 */
package com.renrara.doc.drawing;

public final class NonVisualConverter {
    private final PropertyTableRecord properties;

    public NonVisualConverter(PropertyTableRecord properties) {
        this.properties = properties;
    }

    public NonVisualProperties convert() {
        if (properties == null) {
            return null;
        }
        IntPropertyRecord p = properties.getProperty(959);
        return new NonVisualProperties(p != null && (p.getValue() & 0x20002) == 0x20002);
    }
}
