/*
 * Stand-in for the document engine's shape properties (not available): holds the values set on its builder.
 */
package com.renrara.doc.drawing;

public final class ShapeInfo {
    public final EnumValue<ShapeKind> kind;
    public final TextValue id;
    public final TextValue shapeType;
    public final TextValue name;
    public final NonVisualProperties nonVisual;
    public final ShapeTransform transform;
    public final EnumValue<DiagramType> graphicType;
    public final Geometry geometry;
    public final OutlineProperties outline;
    public final FillProperties fill;
    public final TextBodyProperties textBody;

    ShapeInfo(Builder b) {
        kind = b.kind;
        id = b.id;
        shapeType = b.shapeType;
        name = b.name;
        nonVisual = b.nonVisual;
        transform = b.transform;
        graphicType = b.graphicType;
        geometry = b.geometry;
        outline = b.outline;
        fill = b.fill;
        textBody = b.textBody;
    }

    public static final class Builder {
        public EnumValue<ShapeKind> kind;
        public TextValue id;
        public TextValue shapeType;
        public TextValue name;
        public NonVisualProperties nonVisual;
        public ShapeTransform transform;
        public EnumValue<DiagramType> graphicType;
        public Geometry geometry;
        public OutlineProperties outline;
        public FillProperties fill;
        public TextBodyProperties textBody;

        public ShapeInfo build() {
            return new ShapeInfo(this);
        }
    }
}
