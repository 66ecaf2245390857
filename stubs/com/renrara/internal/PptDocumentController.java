// Plain stand-in for the presentation engine: no slide layout, each slide's text (read by POI)
// shown in the PresentationView, one slide at a time.
package com.renrara.internal;

import com.lanrobex.office.powerpoint.view.PresentationView;
import com.renrara.sdk.PresentationController;

public class PptDocumentController extends TextPageController implements PresentationController {

	public PptDocumentController(PresentationView view) {
		super(view);
	}

	// Slides are turned by gotoPage, nextPage and prevPage only: there is no swipe to orient.

	@Override
	public void setHorizontallyFlipPage() {
	}

	@Override
	public void setVerticallyFlipPage() {
	}

	@Override
	public void setAutoDirectionFlipPage() {
	}
}
