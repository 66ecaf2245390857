package com.renrara.doc.drawing;

/**
 * Record type 0xF11A, kept as its body bytes.
 */
public final class ChildAnchorTwoRecord extends OpaqueRecord {
}
