package com.renrara.doc.drawing;

/**
 * Record type 0xF119, kept as its body bytes.
 */
public final class ClientAnchorRecord extends OpaqueRecord {
}
