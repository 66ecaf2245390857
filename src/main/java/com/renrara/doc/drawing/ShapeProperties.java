/*
 * Exposes the StreamListener that an implementer wants told of loaded stream blocks and data.
 */
package com.renrara.doc.drawing;

public interface ShapeProperties {
    StreamListener getListener();
}
