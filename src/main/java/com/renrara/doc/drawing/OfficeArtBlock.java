/*
 * Pairs one leading byte with a container record; OfficeArtContent fills both fields when parsing
 * and writes the byte before the serialized container. The no-argument constructor leaves the pair
 * empty for that parse. The byte constructor builds a default drawing: a group record with an
 * anchored first shape, then a second shape carrying a property table and a ShapeBoolsRecord.
 */
package com.renrara.doc.drawing;

public final class OfficeArtBlock {
    /**
     * Package-private so that OfficeArtContent reads and writes it directly; it passes through
     * unchanged from parse to write.
     */
    byte prefix;

    public ContainerRecord container;

    public OfficeArtBlock() {
    }

    public OfficeArtBlock(byte p) {
        prefix = 0;

        ContainerRecord drgContainer = new ContainerRecord((short)0xF002);
        GroupShapeRecord gsr = new GroupShapeRecord();
        gsr.setVersion((short)1);
        gsr.setIdCount(2);
        // lastId is raised by 1023 over the value the fresh record reports; the two shapes below
        // take ids 1024 and 1025.
        int spid = gsr.getLastId();
        spid += 1024 - 1;
        gsr.setLastId(spid);
        drgContainer.addChild(gsr);

        ContainerRecord spContainer = new ContainerRecord((short)0xF003);
        ContainerRecord sc = new ContainerRecord((short)0xF004);
        ChildAnchorRecord car = new ChildAnchorRecord();
        sc.addChild(car);
        ShapeAtomRecord sar = new ShapeAtomRecord((short)0);
        sar.setShapeId(1024);
        sar.setFlags(5);
        sc.addChild(sar);
        spContainer.addChild(sc);
        drgContainer.addChild(spContainer);

        spContainer = new ContainerRecord((short)0xF004);
        sar = new ShapeAtomRecord((short)1);
        sar.setShapeId(1025);
        sar.setFlags(3584);
        spContainer.addChild(sar);

        PropertyTableRecord ptr = new PropertyTableRecord();
        ComplexPropertyRecord cpr = new ComplexPropertyRecord((short)447, 1048576, (byte)0);
        ptr.addProperty(cpr);
        IntPropertyRecord ipr = new IntPropertyRecord((short)459, false, 0);
        ptr.addProperty(ipr);
        cpr = new ComplexPropertyRecord((short)511, 524288, (byte)0);
        ptr.addProperty(cpr);
        ipr = new IntPropertyRecord((short)772, false, 9);
        ptr.addProperty(ipr);
        ipr = new IntPropertyRecord((short)831, false, 65537);
        ptr.addProperty(ipr);
        // Sort and finish run once, after all five properties are in the table and before the
        // table is added to the shape container.
        ptr.sort();
        ptr.finish();
        spContainer.addChild(ptr);

        ShapeBoolsRecord sbr = new ShapeBoolsRecord();
        sbr.setFlag(1);
        spContainer.addChild(sbr);

        drgContainer.addChild(spContainer);

        container = drgContainer;
    }
}
