/*
 * Stand-in for the document engine's text box (not available): holds its text.
 */
package com.renrara.doc.drawing;

public final class TextBox {
    public final String text;

    public TextBox(String text) {
        this.text = text;
    }
}
