package com.lanrobex.office.pdf.core;

import android.graphics.RectF;

import proguard.annotation.Keep;

/** Struct to represent an individual char on a page. */
@Keep public class TextChar extends RectF {
    public char character;

    /**
     * The character's bounding box is the rectangle itself.
     */
    @Keep public TextChar(float left, float top, float right, float bottom, char character) { super(left, top, right, bottom); this.character = character; }
}
