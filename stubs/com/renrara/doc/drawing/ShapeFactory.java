/*
 * Stand-in for the document engine's shape factory (not available): builds one drawing object.
 */
package com.renrara.doc.drawing;

import java.io.IOException;

public interface ShapeFactory {
    DrawingObject build() throws IOException;
}
