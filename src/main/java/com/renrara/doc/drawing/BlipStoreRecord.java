package com.renrara.doc.drawing;

/**
 * Record type 0xF017, kept as its body bytes.
 */
public final class BlipStoreRecord extends OpaqueRecord {
}
