/*
 * LinkInfo is the base of the link records: a clickable rectangle on a page, plus a visitor hook.
 */
package com.lanrobex.office.pdf.core;

import android.graphics.RectF;

import com.renrara.doc.drawing.LinkInfoVisitor;

import proguard.annotation.Keep;

@Keep public class LinkInfo {
    public final RectF bounds;

    @Keep public LinkInfo(float left, float top, float right, float bottom) {
        this.bounds = new RectF(left, top, right, bottom);
    }

    /**
     * The base does nothing here; LinkInfoExternal and LinkInfoInternal override it to call the
     * visitor overload for their own type.
     */
    public void accept(LinkInfoVisitor visitor) {
    }
}
