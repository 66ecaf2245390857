/*
 * Pairs a line's words, grouped as a two-dimensional array, with the line's bounding rectangle,
 * both held in final fields.
 */
package com.renrara.doc.drawing;

import android.graphics.RectF;

import com.lanrobex.office.pdf.core.TextWord;

final class TextLine {
	final TextWord[][] words;
	final RectF bounds;

	public TextLine(TextWord[][] words, RectF bounds) {
		super();
		this.words = words;
		this.bounds = bounds;
	}
}
