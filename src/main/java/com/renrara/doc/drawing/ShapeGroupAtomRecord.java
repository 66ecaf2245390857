package com.renrara.doc.drawing;

/**
 * Record type 0xF11D, kept as its body bytes.
 */
public final class ShapeGroupAtomRecord extends OpaqueRecord {
}
