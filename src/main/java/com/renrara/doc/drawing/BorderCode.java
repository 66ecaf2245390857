/*
 * Decodes a border from four bytes read in order; the constructor fills all the public fields
 * once.
 */
package com.renrara.doc.drawing;

import java.io.IOException;

/**
 * A four-byte Word border (BRC80): line width in eighths of a point, border type (see
 * BorderStyle), colour index, then the spacing in points with the shadow and frame flags.
 */
public final class BorderCode {
    public short lineWidth;
    public short borderType;
    public short color;
    public short spacing;
    public boolean shadow;
    public boolean frame;

    public BorderCode(OfficeInputStream ois) throws IOException {
        lineWidth = ois.readUnsignedByte();
        borderType = ois.readUnsignedByte();
        color = ois.readUnsignedByte();
        short flags = ois.readUnsignedByte();
        // The last byte packs three fields: spacing in bits 0 to 4 (0 to 31), shadow in bit 5 and
        // frame in bit 6, with bit 7 ignored. For example, 0x65 gives spacing 5 with shadow and
        // frame both set.
        spacing = (short) (flags & 0x1f);
        shadow = (flags & 0x20) != 0;
        frame = (flags & 0x40) != 0;
    }
}
