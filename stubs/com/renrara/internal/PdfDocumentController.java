// Plain stand-in for the PDF engine: no rendering, each PDF page's text (read by PDFBox) in a
// TextView, one page at a time.
package com.renrara.internal;

import android.content.Context;
import android.widget.TextView;

import com.renrara.sdk.PDFController;

public class PdfDocumentController extends TextPageController implements PDFController {

	public PdfDocumentController(Context context) {
		super(new TextView(context));
		view.setTextIsSelectable(true);
	}
}
