package com.renrara.doc.drawing;

/**
 * Record type 0xF11E, kept as its body bytes.
 */
public final class DeletedShapeRecord extends OpaqueRecord {
}
