// Plain stand-in for the presentation engine's slide view: a selectable TextView that
// PptDocumentController fills with the current slide's text.
package com.lanrobex.office.powerpoint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PresentationView extends TextView {

	public PresentationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextIsSelectable(true);
	}
}
