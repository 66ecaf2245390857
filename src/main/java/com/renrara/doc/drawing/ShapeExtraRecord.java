package com.renrara.doc.drawing;

/**
 * Record type 0xF00F, kept as its body bytes.
 */
public final class ShapeExtraRecord extends OpaqueRecord {
}
