/*
 * Stand-in for the document engine's outline converter (not available): reads line width (459, EMU)
 * and colour (448); a line switched off in the line booleans (511) gives no outline.
 */
package com.renrara.doc.drawing;

public final class OutlineConverter {
    private final PropertyTableRecord properties;

    public OutlineConverter(PropertyTableRecord properties, short shapeType, OfficeDocument document) {
        this.properties = properties;
    }

    public OutlineProperties convert() {
        if (properties == null) {
            return null;
        }
        IntPropertyRecord line = properties.getProperty(511);
        if (line != null && (line.getValue() & 0x80008) == 0x80000) {
            return null;
        }
        IntPropertyRecord width = properties.getProperty(459);
        IntPropertyRecord color = properties.getProperty(448);
        return new OutlineProperties(Length.of(3, width != null ? width.getValue() : 9525), color != null ? color.getValue() : 0);
    }
}
