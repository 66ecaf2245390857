/*
 * Stand-in for the document engine's length value (not available): a value with its unit code
 * (2 twips, 3 EMU).
 */
package com.renrara.doc.drawing;

public final class Length {
    public final int unit;
    public final long value;

    private Length(int unit, long value) {
        this.unit = unit;
        this.value = value;
    }

    public static Length of(int unit, long value) {
        return new Length(unit, value);
    }
}
