/*
 * Word implementation of DocumentView. It builds a WordDocumentController from the context and
 * attributes, exposes that controller's view, and releases the controller on destroy.
 */
package com.renrara.office.word;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renrara.internal.WordDocumentController;
import com.renrara.sdk.DocumentView;
import com.renrara.sdk.DocumentViewController;

import proguard.annotation.Keep;

@Keep
public class DocumentViewDelegate implements DocumentView {

	private WordDocumentController controller;

	/**
	 * DocumentViewFactory finds this constructor by its (Context, AttributeSet) parameter types
	 * and passes null attributes.
	 */
	@Keep
	public DocumentViewDelegate(Context context, AttributeSet attr) {
		controller = new WordDocumentController(context, attr);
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
		controller.release();
	}
}
