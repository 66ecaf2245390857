package com.renrara.doc.drawing;

/**
 * Record type 0xF012, kept as its body bytes.
 */
public final class ClientTextboxRecord extends OpaqueRecord {
}
