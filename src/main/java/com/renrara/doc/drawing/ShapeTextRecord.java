package com.renrara.doc.drawing;

/**
 * A metafile blip (types 0xF01A to 0xF01C), kept as its body bytes.
 */
public final class ShapeTextRecord extends ShapeBaseRecord {
}
