package com.renrara.doc.drawing;

/**
 * Record type 0xF121, kept as its body bytes.
 */
public final class ClientDataAtomRecord extends OpaqueRecord {
}
