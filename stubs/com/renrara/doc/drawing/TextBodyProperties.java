/*
 * Stand-in for the document engine's text body properties (not available): holds the text box and
 * insets set on its builder.
 */
package com.renrara.doc.drawing;

public final class TextBodyProperties {
    public final TextBox textBox;
    public final Length leftInset;
    public final Length topInset;
    public final Length rightInset;
    public final Length bottomInset;

    TextBodyProperties(Builder b) {
        textBox = b.textBox;
        leftInset = b.leftInset;
        topInset = b.topInset;
        rightInset = b.rightInset;
        bottomInset = b.bottomInset;
    }

    public static final class Builder {
        public TextBox textBox;
        public Length leftInset;
        public Length topInset;
        public Length rightInset;
        public Length bottomInset;

        public TextBodyProperties build() {
            return new TextBodyProperties(this);
        }
    }
}
