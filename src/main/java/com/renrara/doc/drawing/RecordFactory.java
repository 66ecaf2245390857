/*
 * Lets a reader pick the Record subclass from a header and then fill it with readRecord.
 */
package com.renrara.doc.drawing;

public interface RecordFactory {
    /**
     * Makes an empty record of the kind named by the header at start.
     */
    Record createRecord(byte[] buf, int start);
}
