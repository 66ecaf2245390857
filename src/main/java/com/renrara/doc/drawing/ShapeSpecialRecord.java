package com.renrara.doc.drawing;

/**
 * A bitmap blip (types 0xF01D to 0xF01F), kept as its body bytes.
 */
public final class ShapeSpecialRecord extends ShapeBaseRecord {
}
