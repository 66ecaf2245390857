/*
 * Declares four field kinds: NONE, TEXT, LISTBOX and COMBOBOX.
 */
package com.renrara.doc.drawing;

public enum FieldType {
    NONE, TEXT, LISTBOX, COMBOBOX;
}
