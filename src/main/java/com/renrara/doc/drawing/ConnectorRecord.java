package com.renrara.doc.drawing;

/**
 * Record type 0xF118, kept as its body bytes.
 */
public final class ConnectorRecord extends OpaqueRecord {
}
