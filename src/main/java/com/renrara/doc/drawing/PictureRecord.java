/*
 * Reads one picture at a stream offset: the fixed header, an optional caption, then the drawing
 * records that follow, keeping the shape container and any FBSE records. Records are parsed from
 * an in-memory copy with DefaultRecordFactory. Meanwhile offset tracks the matching absolute
 * stream position, so each FBSE can be given its stream offset.
 */
package com.renrara.doc.drawing;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PictureRecord {
       
    public PictureFormatInfo picf;

    short captionLength;
    String caption;

    public ContainerRecord shapeRoot;

    public List<FbseRecord> blips;

    OfficeDocument document;

    public PictureRecord() {
    }

    public PictureRecord(OfficeInputStream ois, int offset, OfficeDocument document) throws IOException {
        this.document = document;

        readPicture(ois, offset);
    }

    private void readPicture(OfficeInputStream ois, int offset) throws IOException {
		// Locks the stream because the read relies on a seek followed by reads; another thread
		// seeking the same stream in between would misplace them.
		synchronized(ois) {
			ois.seek(LittleEndianWriter.SeekOrigin.begin, offset);
			picf = new PictureFormatInfo(ois);
			offset += picf.headerSize;

			int dataSize = picf.totalSize - picf.headerSize;
			// a caption follows the 68-byte header for this mapping mode
			if(picf.mfpMm == 0x66) {
				// Since headerSize is 0x44, this seeks to the byte right after the header. For
				// example, a caption length of 5 moves offset forward and shrinks dataSize by 6.
				ois.seek(LittleEndianWriter.SeekOrigin.begin, offset - picf.headerSize + 0x44);
				captionLength = ois.readUnsignedByte();
				offset += captionLength + 1;

				dataSize -= (captionLength + 1);
				if(captionLength > 0) {
					caption = ois.readString(captionLength, "UTF-8");
				}
			}
			ois.seek(LittleEndianWriter.SeekOrigin.begin, offset);

			if(dataSize < 0) {
				throw new IOException("The size[" + dataSize + " bytes] of the picture data is wrong!");
			}
			byte[] buf = new byte[dataSize];
			ois.readFully(buf);

			RecordFactory factory = new DefaultRecordFactory();
			int pos = 0;
			int size;
			while (dataSize > 0) {
				Record r = factory.createRecord(buf, pos);
				size = r.readRecord(buf, pos, factory);
				// A record of zero size, or larger than the bytes left, would stall or overrun the
				// loop, so it ends the read.
				if(size <= 0 || size > dataSize) {
					throw new IOException("The size[" + size + " bytes] of the picture record is wrong!");
				}

				int recordType = r.getRecordType();
				if(-4092 == recordType) {
					// If several such containers occur, the last one is kept.
					shapeRoot = (ContainerRecord)r;
				} else if(-4089 == recordType) {
					FbseRecord fbse = (FbseRecord)r;
					// offset is the absolute position of this record, so the value skips its
					// 8-byte header plus 0x24 more bytes. For example, a header at 1000, no
					// caption, a first record of 30 bytes and then the FBSE give 1000 + 68 + 30 +
					// 8 + 36 = 1142.
					fbse.setStreamOffset(offset + 8 + 0x24);

					if(null == blips) {
						blips = new ArrayList<FbseRecord>();
					}
					blips.add(fbse);
				}

				offset += size;
				dataSize -= size;
				pos += size;
			}
		}
    }
}
