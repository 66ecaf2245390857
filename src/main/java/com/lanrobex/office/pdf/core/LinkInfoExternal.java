/*
 * A link whose target is a URL string. accept hands it to the visitor's matching overload, so
 * callers need no instanceof checks to tell link kinds apart.
 */
package com.lanrobex.office.pdf.core;

import com.renrara.doc.drawing.LinkInfoVisitor;

import proguard.annotation.Keep;

@Keep public class LinkInfoExternal extends LinkInfo
{
    /** URL : external link **/
    public final String    url;

    @Keep public LinkInfoExternal(float left, float top, float right, float bottom, String url) {
        super(left, top, right, bottom);
        this.url = url;
    }

    @Override
    public final void accept(LinkInfoVisitor visitor) {
        visitor.visit(this);
    }
}
