package com.lanrobex.office.pdf.core;

import com.renrara.doc.drawing.LinkInfoVisitor;

import proguard.annotation.Keep;

/**
 * Remote Link record.
 */
@Keep public class LinkInfoRemote extends LinkInfo
{

    /**
     * The file path to remote file.
     */
    public final String    filePath;
    /**
     * Target page index of remote file.
     */
    public final int       page;
    /**
     * If true, open remote file in a new window.
     */
    public final boolean   newWindow;


    /**
     * The rectangle marks the clickable area, while path, page and window flag describe the remote
     * target.
     */
    @Keep public LinkInfoRemote(float left, float top, float right, float bottom, String filePath, int page, boolean newWindow) {
        super(left, top, right, bottom);
        this.filePath = filePath;
        this.page = page;
        this.newWindow = newWindow;
    }

    @Override
    public final void accept(LinkInfoVisitor visitor) {
    }
}
