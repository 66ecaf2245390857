/*
 * Reads and writes a property table. Entries are either parsed from bytes or added one by one,
 * then sorted by id. finish counts them into the header before the record is written. Simple
 * entries carry their value inline; complex ones also have data, which is written after all
 * entries in the same order.
 */
package com.renrara.doc.drawing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Record type 0xF00B: a property table of 6-byte entries, then the data of its complex
 * properties in entry order; the instance holds the entry count.
 */
public class PropertyTableRecord extends Record {
    private final List<IntPropertyRecord> properties = new ArrayList<IntPropertyRecord>();

    public PropertyTableRecord() {
        this(0xF00B);
    }

    PropertyTableRecord(int type) {
        setVersionField((short) 3);
        setRecordType((short) type);
    }

    @Override
    public final int readRecord(byte[] buf, int offset, RecordFactory factory) {
        int length = readHeader(buf, offset);
        // The instance is the upper 12 bits of the version field, so 0x0033 means three entries.
        int count = (getVersionField() & 0xFFFF) >> 4;
        properties.clear();
        int pos = offset + 8;
        // Complex data begins right after the last 6-byte entry and is consumed in entry order.
        int dataPos = pos + count * 6;
        for (int i = 0; i < count; i++, pos += 6) {
            short opid = ByteUtils.readShort(buf, pos);
            int value = ByteUtils.readInt(buf, pos + 2);
            // The low 14 bits give the id. Bit 15 marks a complex entry, and bit 14 is handed on
            // as a flag.
            short id = (short) (opid & 0x3FFF);
            if ((opid & 0x8000) != 0) {
                // For a complex entry the top two bits are 2 or 3, and value is the byte length of
                // its data.
                ComplexPropertyRecord p = new ComplexPropertyRecord(id, value, (byte) ((opid & 0xFFFF) >> 14));
                System.arraycopy(buf, dataPos, p.data, 0, value);
                dataPos += value;
                properties.add(p);
            } else {
                properties.add(new IntPropertyRecord(id, (opid & 0x4000) != 0, value));
            }
        }
        // Returns the header size plus the declared body length, not the number of bytes the loop
        // walked.
        return 8 + length;
    }

    public final void addProperty(IntPropertyRecord property) {
        properties.add(property);
    }

    public final void sort() {
        Collections.sort(properties, new Comparator<IntPropertyRecord>() {
            @Override
            public int compare(IntPropertyRecord a, IntPropertyRecord b) {
                // Ids are shorts, so the subtraction cannot overflow.
                return a.id - b.id;
            }
        });
    }

    /**
     * Sets the entry count and the body length from the entries.
     */
    public final void finish() {
        // Keeps the low four version bits and replaces the instance with the entry count. Without
        // this call the header count can disagree with what writeTo emits.
        setVersionField((short) (properties.size() << 4 | getVersionField() & 0xF));
        recordLength = getRecordSize() - 8;
    }

    public final IntPropertyRecord getProperty(int id) {
        for (IntPropertyRecord p : properties) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    @Override
    public final int getRecordSize() {
        int size = 8 + properties.size() * 6;
        for (IntPropertyRecord p : properties) {
            size += p.getDataSize();
        }
        return size;
    }

    @Override
    public final int writeTo(byte[] dst, int offset) {
        int size = getRecordSize();
        int pos = offset + writeHeader(dst, offset, size - 8);
        int dataPos = pos + properties.size() * 6;
        for (IntPropertyRecord p : properties) {
            p.writeEntry(dst, pos);
            pos += 6;
            p.writeData(dst, dataPos);
            dataPos += p.getDataSize();
        }
        return size;
    }
}
