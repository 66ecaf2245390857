/*
 * Stand-in for the document engine's text property value (not available): holds one string.
 */
package com.renrara.doc.drawing;

public final class TextValue {
    public final String value;

    public TextValue(String value) {
        this.value = value;
    }
}
