/*
 * Wraps a PresentationView together with the PptDocumentController that drives it, behind the
 * DocumentView contract. The constructor creates the view first and hands it to the controller, so
 * asView returns the same view the controller works on. destroy releases the controller.
 */
package com.renrara.office.powerpoint.extension.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renrara.internal.PptDocumentController;
import com.renrara.sdk.DocumentView;
import com.renrara.sdk.DocumentViewController;
import com.lanrobex.office.powerpoint.view.PresentationView;

import proguard.annotation.Keep;

@Keep
public class PPTDocumentView implements DocumentView {

	private PptDocumentController controller;
	private PresentationView presentationView;
	
	@Override
	public DocumentViewController getController(){
		return controller;
	}

	@Keep
	public PPTDocumentView(Context context) {
		this(context, null);
	}
	
	/**
	 * This is the signature DocumentViewFactory invokes reflectively, always with a null
	 * AttributeSet.
	 */
	@Keep
	public PPTDocumentView(Context context, AttributeSet attr) {
		presentationView = new PresentationView(context, attr);
		controller = new PptDocumentController(presentationView);
	}

	@Override
	public View asView() {
		return presentationView;
	}

	@Override
	public void destroy() {
		controller.release();
	}
}
