/*
 * Turns a drawing container record into a shape or a group object. build picks the path from the
 * root record id: -4092 gives a single shape, and -4093 gives a group. For a group, the first
 * child describes the group itself and the remaining children are built recursively as members.
 * buildShapeInfo gathers the id, name, preset type, non-visual properties and transform for each
 * shape. A type-0 shape inside a group then gets a diagram type and default geometry, while any
 * other shape gets outline, fill, geometry and text body from its property table. Each shape id is
 * registered with the document as it is read.
 */
package com.renrara.doc.drawing;

import java.io.IOException;
import java.util.Iterator;

public final class ShapeReader implements ShapeFactory
{
  private ContainerRecord rootRecord;
  private DrawingContext context;
  private OfficeDocument document;

  public ShapeReader(ContainerRecord rootRecord, DrawingContext context, OfficeDocument document)
  {
    this.rootRecord = rootRecord;
    this.context = context;
    this.document = document;
  }

  @Override
  public final DrawingObject build()
          throws IOException
  {
    // Any root id other than the two handled here yields null, so callers must expect a missing
    // object.
    if (-4092 == this.rootRecord.getRecordId())
      return buildShape(this.rootRecord, this.context);
    if (-4093 == this.rootRecord.getRecordId())
      return buildGroup(this.rootRecord, this.context);
    return null;
  }

  private Shape buildShape(ContainerRecord container, DrawingContext drawingContext)
          throws IOException
  {
    ShapeInfo info = buildShapeInfo(container, drawingContext, false);

    Shape shape = null;
    if (info != null)
      shape = new Shape(info);
    return shape;
  }

  private GroupShape buildGroup(ContainerRecord container, DrawingContext drawingContext)
          throws IOException
  {
    // The group's own shape info is read from its first child with inGroup true, so a type-0 frame
    // takes the diagram path below.
    ShapeInfo info = buildShapeInfo(container.getFirstChild(), drawingContext, true);
    GroupShape group = null;
    if (info != null)
    {
      group = new GroupShape(info);

      Iterator<Record> iterator = container.childIterator();
      // Skips that first child so the group's own descriptor is not added again as a member.
      iterator.next();
      while (iterator.hasNext())
      {
        Record record = iterator.next();
        // Children with any other record id are ignored.
        if (-4092 == record.getRecordId())
        {
          // Nested members get a null drawing context; only the top-level call passes the caller's
          // context to the transform converter.
          Shape shape = buildShape((ContainerRecord)record, null);
          if (shape != null)
            group.add(shape);
        }
        else if (-4093 == record.getRecordId())
        {
          GroupShape childGroup = buildGroup((ContainerRecord)record, null);
          if (childGroup != null)
            group.add(childGroup);
        }
      }
    }
    return group;
  }

  private ShapeInfo buildShapeInfo(ContainerRecord container, DrawingContext drawingContext, boolean inGroup)
          throws IOException
  {
    // A null or non-shape container yields null, which makes buildGroup return null for a group
    // whose first child is not a shape container.
    if ((container == null) || (-4092 != container.getRecordId()))
      return null;
    ShapeAtomRecord shapeAtomRecord = container.getShapeAtom();
    if (shapeAtomRecord == null)
      return null;
    ShapeInfo.Builder builder = new ShapeInfo.Builder();
    builder.kind = EnumValue.of(ShapeKind.DocShape);

    int shapeID = shapeAtomRecord.getShapeId();
    // The id is registered before any conversion runs, so it stays recorded even if a later
    // converter throws.
    this.document.addShapeId(shapeID);
    short shapeType = shapeAtomRecord.getShapeType();
    String name = shapeAtomRecord.getName();

    builder.id = new TextValue(String.valueOf(shapeID));
    builder.shapeType = PresetShapes.fromShapeType(shapeType);
    builder.name = new TextValue(name);

    PropertyTableRecord propertyTableRecord = container.getPropertyTable();
    SolverRecord solverRecord = container.getSolver();
    NonVisualProperties nonVisual = new NonVisualConverter(propertyTableRecord).convert();
    if (nonVisual != null)
      builder.nonVisual = nonVisual;
    ShapeTransform transform = new TransformConverter(container, drawingContext, inGroup).convert();
    if (transform != null)
      builder.transform = transform;
    // Type-0 shapes inside a group get only a diagram type taken from solver property 1280 and a
    // default geometry, with no outline, fill or text body.
    if (shapeType == 0 && inGroup) {
      EnumValue graphicType;
      if (solverRecord != null) {
        IntPropertyRecord propertyRecord = solverRecord.getProperty(1280);
        if (propertyRecord != null) {
          int type = propertyRecord.getValue();
          // The value is compared with each DiagramType code in turn; an unmatched value still
          // gives Nil rather than null, so the graphic type is set whenever property 1280 exists.
          graphicType = EnumValue.of(DiagramType.Canvas.code() == type ? DiagramType.Canvas : DiagramType.Radial.code() == type ? DiagramType.Radial : DiagramType.Cycle.code() == type ? DiagramType.Cycle : DiagramType.Stacked.code() == type ? DiagramType.Stacked : DiagramType.Venn.code() == type ? DiagramType.Venn : DiagramType.Bullseye.code() == type ? DiagramType.Bullseye : DiagramType.Nil);
        } else {
          graphicType = null;
        }
      } else {
        graphicType = null;
      }
      if (graphicType != null)
        builder.graphicType = graphicType;
      builder.geometry = Geometries.createDefault();
     } else {
      OutlineProperties outline = new OutlineConverter(propertyTableRecord, shapeType, this.document).convert();
      if (outline != null)
        builder.outline = outline;
      FillProperties fill = new FillConverter(container, false, this.document.imageStore, this.document.imageIds, this.document.getModel()).convert();
      if (fill != null)
        builder.fill = fill;
      // Zero width and height are used when no transform could be built.
      Length width = Length.of(2, 0L);
      Length height = Length.of(2, 0L);
      if (transform != null) {
        width = transform.getWidth();
        height = transform.getHeight();
      }
      GeometryConverter geometryConverter;
      // Types 0 and 100 use the constructor that also takes a line width, taken from the outline
      // if there is one and 9525 otherwise.
      if ((shapeType == 0) || (100 == shapeType)) {
        Length lineWidth = Length.of(3, 9525L);
        if (outline != null) {
          lineWidth = outline.getWidth();
        }
        geometryConverter = new PresetGeometryConverter(propertyTableRecord, shapeType, width, height, lineWidth, this.document);
        } else {
        geometryConverter = new PresetGeometryConverter(propertyTableRecord, shapeType, name, width, height);
      }
      Geometry geometry = geometryConverter.convert();
      if (geometry != null)
        builder.geometry = geometry;
      TextBodyProperties textBody = null;
      if (container.getClientRecord() != null) {
        TextBodyProperties.Builder textBuilder = new TextBodyProperties.Builder();
        // Assumes the client record is a ShapeGroupRecord.
        int textId = ((ShapeGroupRecord)container.getClientRecord()).getTextId();
        // the high word holds the one-based text box number
        int boxIndex = textId / 65536 - 1;

        TextBox textBox = null;
        // A high word of 0 gives -1, so no text box is attached. Neither is one attached for a
        // number beyond the list, e.g. textId 196608 gives index 2 only if three boxes exist.
        if (boxIndex >= 0 && boxIndex < this.document.getModel().getTextContent().textBoxes.size()) {
          textBox = this.document.getModel().getTextContent().textBoxes.get(boxIndex);
        }

        if (textBox != null) {
          textBuilder.textBox = textBox;
        }
        PropertyTableRecord properties = container.getPropertyTable();
        IntPropertyRecord leftProperty;
        IntPropertyRecord topProperty;
        IntPropertyRecord rightProperty;
        IntPropertyRecord bottomProperty;
        // Properties 129 to 132 are the left, top, right and bottom insets, and any that are
        // absent stay unset. For example, 12700 becomes 20 and 91440 becomes 144.
        if (properties != null) {
          leftProperty = properties.getProperty(129);
          topProperty = properties.getProperty(130);
          rightProperty = properties.getProperty(131);
          bottomProperty = properties.getProperty(132);
          // EMU to twips
          if (leftProperty != null) {
            textBuilder.leftInset = Length.of(2, Math.round(leftProperty.getValue() / 12700.0D * 20.0D));
          }
          if (topProperty != null) {
            textBuilder.topInset = Length.of(2, Math.round(topProperty.getValue() / 12700.0D * 20.0D));
          }
          if (rightProperty != null) {
            textBuilder.rightInset = Length.of(2, Math.round(rightProperty.getValue() / 12700.0D * 20.0D));
          }
          if (bottomProperty != null) {
            textBuilder.bottomInset = Length.of(2, Math.round(bottomProperty.getValue() / 12700.0D * 20.0D));
          }
        }

        // A text body is built whenever a client record exists, even with no text box and no
        // insets.
        textBody = textBuilder.build();
      }
      if (textBody != null)
        builder.textBody = textBody;
    }
    return builder.build();
  }
}
