/*
 * Callbacks for starting a word search, reporting each word that is found, and finishing.
 */
package com.renrara.doc.drawing;

import com.lanrobex.office.pdf.core.TextWord;

interface TextSearchListener {
    void onBegin();
    void onWordFound(final TextWord word);
    void onFinish();
}
