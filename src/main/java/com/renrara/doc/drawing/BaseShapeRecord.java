package com.renrara.doc.drawing;

/**
 * A record whose body is one 4-byte value.
 */
public abstract class BaseShapeRecord extends Record {
}
