/*
 * Reads the fixed picture header that PictureRecord parses first. Fields are read in declaration
 * order from the current stream position, and only the header size is validated. The public total
 * size, goal size and scale fields are what callers use; the other fields are kept as read.
 */
package com.renrara.doc.drawing;

import java.io.IOException;

public final class PictureFormatInfo {

    /**
     * Counts the header plus everything after it; PictureRecord subtracts headerSize from it to
     * get the size of the data that follows.
     */
    public int totalSize;
    int headerSize;

    short mfpMm;
    short mfpXExt;
    short mfpYExt;
    short mfpHmf;
    int reserved1;
    int reserved2;

    short cProps;

    int reserved3;

    public short goalWidth;
    public short goalHeight;

    public int xScale;
    public int yScale;

    short cropLeft;
    short cropTop;
    short cropRight;
    short cropBottom;

    byte borderFlags;
    byte borderFlags2;

    public BorderCode borderTop;
    public BorderCode borderLeft;
    public BorderCode borderBottom;
    public BorderCode borderRight;

    short reserved4;
    short reserved5;
    short reserved6;

    public PictureFormatInfo() {
    }

    public PictureFormatInfo(OfficeInputStream ois) throws IOException {
        totalSize = ois.readInt();
        headerSize = ois.readUnsignedInt();
        // Any header size other than 0x44, that is 68 bytes, ends the read with an IOException
        // before any further field is consumed.
        if(headerSize != 0x44) {
            throw new IOException("the PICF size must be 68!");
        }

        mfpMm = ois.readShort();
        mfpXExt = ois.readShort();
        mfpYExt = ois.readShort();
        mfpHmf = ois.readShort();

        reserved1 = ois.readInt();
        reserved2 = ois.readInt();

        cProps = ois.readShort();
        
        reserved3 = ois.readInt();

        goalWidth = ois.readShort();
        goalHeight = ois.readShort();
        xScale = ois.readUnsignedInt();
        yScale = ois.readUnsignedInt();

        cropLeft = ois.readShort();
        cropTop = ois.readShort();
        cropRight = ois.readShort();
        cropBottom = ois.readShort();

        borderFlags = ois.readByte();
        borderFlags2 = ois.readByte();

        // Each border is read by BorderCode from the same stream, so these four calls must stay in
        // top, left, bottom, right order.
        borderTop = new BorderCode(ois);
        borderLeft = new BorderCode(ois);
        borderBottom = new BorderCode(ois);
        borderRight = new BorderCode(ois);

        reserved4 = ois.readShort();
        reserved5 = ois.readShort();
        reserved6 = ois.readShort(); 
    }
}
