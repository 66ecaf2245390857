/*
 * Holds an array of word rectangles together with a word count, plus a package-visible static
 * instance slot.
 */
package com.renrara.doc.drawing;

import android.graphics.RectF;

public final class TextBoxes {

    static TextBoxes instance;

    public RectF[] wordBounds;
    public int wordCount;
}
