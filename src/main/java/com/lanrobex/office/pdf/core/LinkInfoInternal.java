/*
 * A link that jumps to another page of the same document. The target is held as an index, and
 * accept passes the object to the visitor's matching overload.
 */
package com.lanrobex.office.pdf.core;

import com.renrara.doc.drawing.LinkInfoVisitor;

import proguard.annotation.Keep;

@Keep public class LinkInfoInternal extends LinkInfo
{
    /** page number : internal link **/
    public final int     pageIndex;

    @Keep public LinkInfoInternal(float left, float top, float right, float bottom, int pageIndex) {
        super(left, top, right, bottom);
        this.pageIndex = pageIndex;
    }

    @Override
    public final void accept(LinkInfoVisitor visitor) {
        visitor.visit(this);
    }
}
