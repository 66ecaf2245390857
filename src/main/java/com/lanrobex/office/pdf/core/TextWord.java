package com.lanrobex.office.pdf.core;

import android.graphics.RectF;

/** Struct to represent an individual word on a page */
public class TextWord extends RectF {
    public String    text;

    public TextWord() { super(); text = ""; }

    public final void addChar(TextChar c) {
        // Grows the word's bounds to cover each added character, then appends the character to
        // text.
        super.union(c);
        text = text.concat(new String(new char[]{c.character}));
    }
}
