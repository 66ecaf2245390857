/*
 * Stand-in for the document engine's geometry converter (not available).
 */
package com.renrara.doc.drawing;

public interface GeometryConverter {
    Geometry convert();
}
