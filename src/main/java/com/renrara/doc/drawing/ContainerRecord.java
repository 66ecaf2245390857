/*
 * Holds a drawing record tree. Reading fills the children through a RecordFactory and recurses
 * into nested containers. Writing recomputes sizes from the children. The finders locate shapes
 * and their parts by record type or shape id. The children list is the only state, so sizes always
 * follow what was added or read, not a length stored in a header.
 */
package com.renrara.doc.drawing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A record whose body is a sequence of records (version 0xF).
 */
public final class ContainerRecord extends Record {
    private final List<Record> children = new ArrayList<Record>();

    public ContainerRecord() {
    }

    public ContainerRecord(short type) {
        setVersionField((short) 0xF);
        setRecordType(type);
    }

    @Override
    public final int readRecord(byte[] buf, int offset, RecordFactory factory) {
        // Clearing first means a second read of the same object keeps no children from an earlier
        // one.
        children.clear();
        // a header or child past the buffer is not read: the declared size tells the caller
        if (offset + 8 > buf.length) {
            return 8;
        }
        // readHeader returns the declared body length; end marks where the children must stop.
        int length = readHeader(buf, offset);
        int pos = offset + 8;
        int end = pos + length;
        // A child is read only if its 8-byte header fits and its declared length, held in bytes 4
        // to 7 of that header, fits in what is left of the buffer. Otherwise reading stops, and
        // the remaining children are dropped.
        while (pos < end && pos + 8 <= buf.length && ByteUtils.readInt(buf, pos + 4) <= buf.length - pos - 8) {
            Record r = factory.createRecord(buf, pos);
            pos += r.readRecord(buf, pos, factory);
            children.add(r);
        }
        // The declared size is returned even when fewer children were read, so the caller steps
        // over the whole container.
        return 8 + length;
    }

    @Override
    public final int getRecordSize() {
        // The size is summed afresh from the children on every call; nested containers add their
        // own headers recursively.
        int size = 8;
        for (Record r : children) {
            size += r.getRecordSize();
        }
        return size;
    }

    @Override
    public final int writeTo(byte[] dst, int offset) {
        int size = getRecordSize();
        // The header gets the body length, which is the total minus its own 8 bytes.
        int pos = offset + writeHeader(dst, offset, size - 8);
        for (Record r : children) {
            pos += r.writeTo(dst, pos);
        }
        return size;
    }

    public final void addChild(Record record) {
        children.add(record);
    }

    public final Iterator<Record> childIterator() {
        return children.iterator();
    }

    /**
     * The first child when it is a container, else null.
     */
    public final ContainerRecord getFirstChild() {
        // Only the first child is checked. A leading non-container gives null even if a container
        // follows, whereas getFirstContainer would find that container.
        if (!children.isEmpty() && children.get(0) instanceof ContainerRecord) {
            return (ContainerRecord) children.get(0);
        }
        return null;
    }

    public final ContainerRecord getFirstContainer() {
        for (Record r : children) {
            if (r instanceof ContainerRecord) {
                return (ContainerRecord) r;
            }
        }
        return null;
    }

    /**
     * The group child (type 0xF003).
     */
    public final ContainerRecord getChildContainer() {
        return (ContainerRecord) findChild(0xF003);
    }

    public final List<FbseRecord> getBlipList() {
        List<FbseRecord> list = new ArrayList<FbseRecord>();
        for (Record r : children) {
            if (r instanceof FbseRecord) {
                list.add((FbseRecord) r);
            }
        }
        return list;
    }

    public final int getBlipCount() {
        return getBlipList().size();
    }

    public final ShapeAtomRecord getShapeAtom() {
        return (ShapeAtomRecord) findChild(0xF00A);
    }

    public final PropertyTableRecord getPropertyTable() {
        return (PropertyTableRecord) findChild(0xF00B);
    }

    public final SolverRecord getSolver() {
        return (SolverRecord) findChild(0xF122);
    }

    /**
     * The client text box child (type 0xF00D).
     */
    public final Record getClientRecord() {
        return findChild(0xF00D);
    }

    /**
     * The shape id of this shape container, or 0 when it has no shape atom.
     */
    public final int getShapeId() {
        ShapeAtomRecord atom = getShapeAtom();
        return atom != null ? atom.getShapeId() : 0;
    }

    /**
     * The shape container below this one with the given shape id.
     */
    public final ContainerRecord findShapeById(int shapeId) {
        for (Record r : children) {
            if (r instanceof ContainerRecord) {
                ContainerRecord c = (ContainerRecord) r;
                // The search is depth-first: each child container is tested, then searched below,
                // before the next sibling is tried. This container itself is never matched.
                if (c.getShapeAtom() != null && c.getShapeId() == shapeId) {
                    return c;
                }
                c = c.findShapeById(shapeId);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * The shape containers in this one and below, by shape id.
     */
    public final Map<Integer, ContainerRecord> getShapeIndex() {
        Map<Integer, ContainerRecord> map = new HashMap<Integer, ContainerRecord>();
        // A container without a shape atom adds no key of its own, only those of its descendants.
        if (getShapeAtom() != null) {
            map.put(getShapeId(), this);
        }
        for (Record r : children) {
            if (r instanceof ContainerRecord) {
                // Entries merged later overwrite earlier ones with the same id. If this shape and
                // one nested below it both have id 5, the nested one is kept.
                map.putAll(((ContainerRecord) r).getShapeIndex());
            }
        }
        return map;
    }

    private Record findChild(int type) {
        for (Record r : children) {
            // The wanted type is narrowed to a short before comparing, matching how types are set
            // through setRecordType((short) ...). The first match wins.
            if (r.getRecordType() == (short) type) {
                return r;
            }
        }
        return null;
    }
}
