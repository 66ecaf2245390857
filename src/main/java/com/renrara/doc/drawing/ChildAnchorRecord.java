/*
 * Creates an empty group coordinate rectangle with version 1.
 */
package com.renrara.doc.drawing;

/**
 * Record type 0xF009 (the group's coordinate rectangle), kept as its 16 body bytes.
 */
public final class ChildAnchorRecord extends OpaqueRecord {

    public ChildAnchorRecord() {
        super(1, 0xF009, 16);
    }
}
