/*
 * Stand-in for the document engine's preset geometry converter (not available): the preset of the
 * shape type at the given size.
 */
package com.renrara.doc.drawing;

public final class PresetGeometryConverter implements GeometryConverter {
    private final short shapeType;
    private final Length width;
    private final Length height;

    public PresetGeometryConverter(PropertyTableRecord properties, short shapeType, Length width, Length height, Length lineWidth, OfficeDocument document) {
        this(shapeType, width, height);
    }

    public PresetGeometryConverter(PropertyTableRecord properties, short shapeType, String name, Length width, Length height) {
        this(shapeType, width, height);
    }

    private PresetGeometryConverter(short shapeType, Length width, Length height) {
        this.shapeType = shapeType;
        this.width = width;
        this.height = height;
    }

    @Override
    public Geometry convert() {
        return new Geometry(PresetShapes.fromShapeType(shapeType), width, height);
    }
}
