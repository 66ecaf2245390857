/*
 * Reuses PropertyTableRecord's reading and writing under its own record type.
 */
package com.renrara.doc.drawing;

/**
 * Record type 0xF122: a further property table, laid out as PropertyTableRecord.
 */
public final class SolverRecord extends PropertyTableRecord {

    public SolverRecord() {
        super(0xF122);
    }
}
