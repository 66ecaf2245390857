/*
 * Holds a drawing stream as one root container followed by blocks, each a prefix byte plus a
 * container, and offers lookups over the shapes inside. Content comes either from the default
 * constructor, which builds a minimal root and one default block, or from parsing a byte range of
 * a stream. After parsing, collectShapes builds the shapeContainers list that findShapeById and
 * findRecordById consult. write emits the same layout that parseContent reads: the root first,
 * then each block's prefix byte and container, and it returns the byte count.
 */
package com.renrara.doc.drawing;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OfficeArtContent {
    /**
     * One shared instance built by the default constructor. appendShape and addBlip change it in
     * place, so a change made through it is seen by every user of EMPTY.
     */
    public static final OfficeArtContent EMPTY = new OfficeArtContent();

    private ContainerRecord root;

    private OfficeArtBlock[] blocks;

    /**
     * Built only by the stream constructor, so it stays null for default content; both lookups
     * below check for null.
     */
    private List<ContainerRecord> shapeContainers;

    public OfficeArtContent() {
        ContainerRecord r = new ContainerRecord((short)0xF000);
        DrawingGroupRecord dg =  new DrawingGroupRecord();
        dg.setValue(67098622);
        r.addChild(dg);
        root = r;

        OfficeArtBlock block = new OfficeArtBlock((byte)0);
        if(null == blocks) {
            blocks = new OfficeArtBlock[1];
            blocks[0] = block;
        } else {
            OfficeArtBlock[] nodes = new OfficeArtBlock[blocks.length + 1];
            System.arraycopy(blocks, 0, nodes, 0, blocks.length);
            nodes[blocks.length] = block;
            blocks = nodes;
        }
    }

    public OfficeArtContent(OfficeInputStream ois, int offset, int length) throws IOException {
        byte[] data = new byte[length];
        // Seeks from the stream start, so offset is absolute; the whole range is read into memory
        // before parsing begins.
        ois.seek(LittleEndianWriter.SeekOrigin.begin, offset);
        ois.readFully(data);

        this.parseContent(data, 0, length);

        // Must follow parseContent, since collectShapes indexes the blocks that parsing has just
        // set.
        this.shapeContainers = this.collectShapes();
    }

    private int parseContent(byte[] data, int index, int length) throws IOException {
        RecordFactory factory = new DefaultRecordFactory();

        this.root = new ContainerRecord();
        // The root is read as a container whatever its header holds. readRecord returns the bytes
        // it consumed, and the rest of the range must consist of blocks.
        int rootSize = root.readRecord(data, index, factory);
        int remaining = length - rootSize;

        List<OfficeArtBlock> list = new ArrayList<OfficeArtBlock>();

        // each block is a one-byte prefix followed by a container record
        int pos = rootSize + index;
        int size = 0;
        // Each pass consumes one block: its container size plus the prefix byte. For example, with
        // length 500 and a 200-byte root, remaining is 300; a block whose container reads 150
        // bytes advances size and pos by 151, leaving 149 bytes for the rest.
        while(size < remaining) {
            OfficeArtBlock block = new OfficeArtBlock();
            block.prefix = data[pos];
            block.container = new ContainerRecord();
            int blockSize = block.container.readRecord(data, pos + 1, factory) + 1;
            // A block that would run past the range stops the parse. So size never exceeds
            // remaining, and the loop ends with size equal to remaining.
            if(blockSize <= 0 || blockSize > remaining - size) {
                throw new IOException("The length[" + blockSize + " bytes] of the OfficeArtBlock is wrong!");
            }
            list.add(block);
            size += blockSize;
            pos += blockSize;
        }
        blocks = list.toArray(new OfficeArtBlock[list.size()]);

        // Given the check inside the loop, this mainly catches a root longer than length:
        // remaining is then negative, the loop does not run and size stays 0. A root that fills
        // the range exactly yields an empty blocks array.
        if(rootSize + size != length) {
            throw new IOException("The length[" + (size + rootSize) + " bytes] of the OfficeArtContent is wrong!");
        }
        return rootSize + size;
    }

    public final List<FbseRecord> getFbseRecords() {
        if(null != root) {
            ContainerRecord child = root.getFirstContainer();
            if(null != child) {
                // Blip entries live in the root's first child container; null comes back when
                // there is no root or no such container.
                return child.getBlipList();
            }
        }
        return null;
    }

    public final ContainerRecord findShapeById(int shapeId) {
        // Searches only the shapes gathered by collectShapes; findRecordById covers all other
        // shapes.
        if(null != shapeContainers && !shapeContainers.isEmpty()) {
            for(ContainerRecord shape : shapeContainers) {
                if(shapeId  == shape.getShapeId()) {
                    return shape;
                }
            }
        }
        return null;
    }

    private List<ContainerRecord> collectShapes() {
        List<ContainerRecord> list = new ArrayList<ContainerRecord>();

        Map<Integer, ContainerRecord> index = indexShapes();
        // Iteration follows HashMap key order, so the list is not in file order. Two records
        // naming the same id add that shape twice.
        for(Integer key : index.keySet()) {
            ContainerRecord record = index.get(key);
            // Only containers of type -4092, the same type PictureRecord keeps as shapeRoot, are
            // followed.
            if(null != record
                    && -4092 == record.getRecordType()) {
                PropertyTableRecord ptr = record.getPropertyTable();
                if(null != ptr) {
                    IntPropertyRecord pr = ptr.getProperty(769);
                    if(null != pr) {
                        // The value of property 769 is used as a shape id and looked up in the
                        // same index. The list therefore holds the records those properties point
                        // to, not the -4092 containers themselves.
                        ContainerRecord r = index.get(pr.getValue());
                        if(null != r) {
                            list.add(r);
                        }
                    }
                }
            }
        }
        return list;
    }

    private Map<Integer, ContainerRecord> indexShapes() {
        Map<Integer, ContainerRecord> map = new HashMap<Integer, ContainerRecord>();

        if(null != blocks && blocks.length > 0) {
            for(int i = 0; i != blocks.length; ++i) {
                Map<Integer, ContainerRecord> m = blocks[i].container.getShapeIndex();
                if(null != m && !m.isEmpty()) {
                    // putAll lets a later block replace an earlier block's entry for the same id.
                    map.putAll(m);
                }
            }
            return map;
        }

        return map;
    }

    public final ContainerRecord findRecordById(int shapeId) {
        boolean flag = false;
        if(null != shapeContainers && !shapeContainers.isEmpty()) {
            for(ContainerRecord r : shapeContainers) {
                if(shapeId == r.getShapeId()) {
                    flag = true;
                    break;
                }
            }
        }

        // A match among the collected shapes returns null, so this method and findShapeById never
        // return the same record.
        if(flag) {
            return null;
        }

        // Searches each block container in order and returns the first hit.
        if(null != blocks && blocks.length > 0) {
            for(int i = 0; i != blocks.length; ++i) {
                ContainerRecord container = blocks[i].container;
                ContainerRecord r;
                if(null != container) {
                    r = container.findShapeById(shapeId);
                    if(null != r) {
                        return r;
                    }
                }
            }
        }
        return null;
    }

    public final void appendShape(ContainerRecord shape) {
        if(null != blocks && blocks.length > 0) {
            // Always appends under the first block's child container, and does nothing when there
            // are no blocks. shapeContainers is not refreshed, so the new shape is not in the list
            // findShapeById searches.
            ContainerRecord r = blocks[0].container.getChildContainer();
            r.addChild(shape);
        }
    }

    public final int addBlip(FbseRecord blip) {
        int  id = -1;
        if(null != root) {
            ContainerRecord r = root.getFirstContainer();
            // With no container yet, a -4095 container is created and appended to the root. It is
            // then fetched again through getFirstContainer, the same path getFbseRecords uses.
            if(null == r) {
                r = new ContainerRecord((short)(-4095));
                root.addChild(r);

                r = root.getFirstContainer();
            }
            r.addChild(blip);

            // Zero-based index of the blip just added: with two blips already present, the count
            // becomes 3 and 2 is returned. The result is -1 only when there is no root.
            id = r.getBlipCount() - 1;
        }

        return id;
    }

    public final ContainerRecord getRoot() {
        return root;
    }

    public final OfficeArtBlock[] getBlocks() {
        // Returns the internal array, so edits to its blocks change what write emits.
        return blocks;
    }

    public final int write(LittleEndianWriter wr) throws IOException {
        int size = 0;

        if(null != root) {
            byte[] bytes = root.serialize();
            wr.writeBytes(bytes);

            size += bytes.length;
        }

        if(null != blocks && blocks.length > 0) {
            OfficeArtBlock block;
            for(int i = 0; i != blocks.length; ++i) {
                block = blocks[i];

                // Each block's prefix byte is written before its container, matching the layout
                // parseContent reads.
                wr.writeByte(block.prefix);

                int s = 1;
                if(null != block.container) {
                    byte[] bytes = block.container.serialize();
                    wr.writeBytes(bytes);

                    s += bytes.length;
                }

                size += s;
            }
        }

        // Total bytes written; for example, a 200-byte root and blocks of 150 and 80 bytes give
        // 200 + 151 + 81 = 432. A block without a container still counts its prefix byte.
        return size;
    }
}
