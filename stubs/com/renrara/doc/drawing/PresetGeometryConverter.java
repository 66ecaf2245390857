/*
 * Stand-in for the document engine's preset geometry converter (not available): the preset of the
 * shape type at the given size.
 */
package com.renrara.doc.drawing;

public final class PresetGeometryConverter implements GeometryConverter {
    private final PropertyTableRecord properties;
    private final short shapeType;
    private final String name;
    private final Length width;
    private final Length height;
    private final Length lineWidth;
    private final OfficeDocument document;

    public PresetGeometryConverter(PropertyTableRecord properties, short shapeType, Length width, Length height, Length lineWidth, OfficeDocument document) {
        this(properties, shapeType, null, width, height, lineWidth, document);
    }

    public PresetGeometryConverter(PropertyTableRecord properties, short shapeType, String name, Length width, Length height) {
        this(properties, shapeType, name, width, height, null, null);
    }

    private PresetGeometryConverter(PropertyTableRecord properties, short shapeType, String name, Length width, Length height, Length lineWidth, OfficeDocument document) {
        this.properties = properties;
        this.shapeType = shapeType;
        this.name = name;
        this.width = width;
        this.height = height;
        this.lineWidth = lineWidth;
        this.document = document;
    }

    @Override
    public Geometry convert() {
        return new Geometry(PresetShapes.fromShapeType(shapeType), width, height);
    }
}
