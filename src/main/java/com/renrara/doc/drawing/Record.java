/*
 * Base of every drawing record. Subclasses parse with readHeader and then their body, compute
 * their size with getRecordSize, and write with writeHeader and then their body. serialize ties
 * the size and the write together.
 */
package com.renrara.doc.drawing;

/**
 * An OfficeArt record: an 8-byte header (version and instance, record type, body length)
 * followed by its body.
 */
public abstract class Record {
    /**
     * The low four bits are the version and the upper twelve the instance, as the subclasses use
     * it.
     */
    private short versionField;
    private short recordType;
    /**
     * Set by readHeader; subclasses may also set it, as PropertyTableRecord.finish does.
     */
    protected int recordLength;

    public final void setRecordType(short type) {
        recordType = type;
    }

    public final short getRecordType() {
        return recordType;
    }

    public final short getRecordId() {
        return recordType;
    }

    public final void setVersionField(short value) {
        versionField = value;
    }

    public final short getVersionField() {
        return versionField;
    }

    /**
     * Reads the header at offset and returns the length of the body that follows it.
     */
    protected int readHeader(byte[] buf, int offset) {
        versionField = ByteUtils.readShort(buf, offset);
        recordType = ByteUtils.readShort(buf, offset + 2);
        recordLength = ByteUtils.readInt(buf, offset + 4);
        return recordLength;
    }

    protected final int writeHeader(byte[] dst, int offset, int bodyLength) {
        ByteUtils.writeShort(dst, offset, versionField);
        ByteUtils.writeShort(dst, offset + 2, recordType);
        ByteUtils.writeInt(dst, offset + 4, bodyLength);
        // Returns the header size so the caller can advance to the body.
        return 8;
    }

    /**
     * Reads the record at offset and returns the bytes read, header included.
     */
    public abstract int readRecord(byte[] buf, int offset, RecordFactory factory);

    public abstract int getRecordSize();

    /**
     * Writes the record at offset and returns the bytes written.
     */
    public abstract int writeTo(byte[] dst, int offset);

    public byte[] serialize() {
        // The buffer is sized by getRecordSize, so writeTo must write no more than that.
        byte[] data = new byte[getRecordSize()];
        writeTo(data, 0);
        return data;
    }
}
