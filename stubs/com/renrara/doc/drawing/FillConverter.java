/*
 * Stand-in for the document engine's fill converter (not available): reads the fill colour (385) of
 * the shape; a fill switched off in the fill booleans (447) gives no fill.
 */
package com.renrara.doc.drawing;

import java.util.List;

public final class FillConverter {
    private final ContainerRecord container;

    public FillConverter(ContainerRecord container, boolean background, List<FbseRecord> imageStore, List<Integer> imageIds, OfficeDocument.Model model) {
        this.container = container;
    }

    public FillProperties convert() {
        PropertyTableRecord properties = container.getPropertyTable();
        if (properties == null) {
            return null;
        }
        IntPropertyRecord filled = properties.getProperty(447);
        if (filled != null && (filled.getValue() & 0x100010) == 0x100000) {
            return null;
        }
        IntPropertyRecord color = properties.getProperty(385);
        return new FillProperties(color != null ? color.getValue() : 0xFFFFFF);
    }
}
