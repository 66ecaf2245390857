package com.renrara.doc.drawing;

/**
 * A blip record (types 0xF018 to 0xF117), kept as its body bytes.
 */
public class ShapeBaseRecord extends OpaqueRecord {
}
