/*
 * Shows PDF documents by giving BaseDocumentActivity a PDF view from DocumentViewFactory.
 */
package com.renrara.fjds.office;

import com.renrara.sdk.DocumentView;
import com.renrara.sdk.DocumentViewFactory;

import java.io.File;

public class PDFActivity extends BaseDocumentActivity {

	@Override
	protected DocumentView createDocView() {
		return DocumentViewFactory.newPDFView(this);
	}
	
	@Override
	protected void onCreate(File file) {
		super.onCreate(file);
	}
}
