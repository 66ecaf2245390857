/*
 * Stand-in for the document engine's transform converter (not available): places the shape at the
 * context's anchor rectangle; without a context there is no transform.
 */
package com.renrara.doc.drawing;

public final class TransformConverter {
    private final DrawingContext context;

    public TransformConverter(ContainerRecord container, DrawingContext context, boolean inGroup) {
        this.context = context;
    }

    public ShapeTransform convert() {
        if (context == null) {
            return null;
        }
        return new ShapeTransform(Length.of(2, context.left), Length.of(2, context.top),
                Length.of(2, context.right - context.left), Length.of(2, context.bottom - context.top));
    }
}
