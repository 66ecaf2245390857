/*
 * Stand-in for the document engine's enumerated property value (not available): holds one constant.
 */
package com.renrara.doc.drawing;

public final class EnumValue<T extends Enum<T>> {
    public final T value;

    private EnumValue(T value) {
        this.value = value;
    }

    public static <T extends Enum<T>> EnumValue<T> of(T value) {
        return new EnumValue<T>(value);
    }
}
