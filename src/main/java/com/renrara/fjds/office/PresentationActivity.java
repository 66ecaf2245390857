/*
 * Shows presentations by giving BaseDocumentActivity a presentation view from DocumentViewFactory.
 */
package com.renrara.fjds.office;

import com.renrara.sdk.DocumentView;
import com.renrara.sdk.DocumentViewFactory;

import java.io.File;

public class PresentationActivity extends BaseDocumentActivity {

	@Override
	protected DocumentView createDocView() {
		return DocumentViewFactory.newPresentationView(this);
	}
	
	@Override
	protected void onCreate(File file) {
		super.onCreate(file);
	}
}
