/*
 * Adapts a PdfDocumentController to the DocumentView contract. The constructor builds the
 * controller from the context, and the controller and its view are then returned from it.
 */
package com.renrara.office.pdf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renrara.internal.PdfDocumentController;
import com.renrara.sdk.DocumentView;
import com.renrara.sdk.DocumentViewController;

import proguard.annotation.Keep;

@Keep
public class PDFDocumentView implements DocumentView {

	private PdfDocumentController controller;

	/**
	 * DocumentViewFactory looks up this (Context, AttributeSet) constructor by reflection and
	 * passes null attributes, so its signature must stay as it is.
	 */
	@Keep
	public PDFDocumentView(Context context, AttributeSet attr) {
		controller = new PdfDocumentController(context);
	}
	
	@Override
	public DocumentViewController getController() {
		return controller;
	}

	@Override
	public View asView() {
		return controller.getView();
	}

	@Override
	public void destroy() {
		
	}
}
