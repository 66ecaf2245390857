/*
 * Stand-in for the document engine's document session (not available): holds its settings and
 * status listener.
 */
package com.lanrobex.office.powerpoint;

import com.renrara.doc.drawing.SessionSettings;

public final class DocumentSession {
    public final SessionSettings settings;
    public DocumentSessionStatusListener statusListener;

    public DocumentSession(SessionSettings settings) {
        this.settings = settings;
    }
}
