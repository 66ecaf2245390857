package com.renrara.doc.drawing;

/**
 * Record type 0xF014, kept as its body bytes.
 */
public final class ShapeProgRecord extends OpaqueRecord {
}
