/*
 * A mutable alert record with its enum-typed choices flattened to ints. buttonPressed is the only
 * non-final field, so the chosen button can be written back after construction.
 */
package com.lanrobex.office.pdf.core;

import com.renrara.doc.drawing.PdfAlert;

import proguard.annotation.Keep;

@Keep public class PDFAlertInternal {
    public final String  message;
    public final int     icon;
    public final int     buttons;
    public final String  title;

    @Keep public int buttonPressed;

    @Keep PDFAlertInternal(String message, int icon, int buttons, String title, int buttonPressed) {
        this.message = message;
        this.icon = icon;
        this.buttons = buttons;
        this.title = title;
        this.buttonPressed = buttonPressed;
    }

    /**
     * The ordinal values depend on the declaration order of the PdfAlert enums, so reordering
     * those enums changes the ints stored here.
     */
    @Keep PDFAlertInternal(PdfAlert alert) {
        this.message = alert.message;
        this.icon = alert.icon.ordinal();
        this.buttons = alert.buttons.ordinal();
        this.title = alert.title;
        this.buttonPressed = alert.buttonPressed.ordinal();
    }
}
