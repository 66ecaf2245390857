// Plain stand-in for the spreadsheet engine's view: no grid, the current sheet's cells (read by
// POI) as tab-separated rows in a selectable TextView, one sheet per page.
package com.lanrobex.sdk.view.excel.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renrara.internal.TextPageController;
import com.renrara.sdk.DocumentView;
import com.renrara.sdk.DocumentViewController;
import com.renrara.sdk.WorkBookViewController;

import java.util.ArrayList;

public class TableView extends TextView implements DocumentView {
	private final SheetController controller;

	public TableView(Context context) {
		this(context, null);
	}

	public TableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextIsSelectable(true);
		setHorizontallyScrolling(true);
		setTypeface(Typeface.MONOSPACE);
		controller = new SheetController();
	}

	@Override
	public DocumentViewController getController() {
		return controller;
	}

	@Override
	public View asView() {
		return this;
	}

	@Override
	public void destroy() {
		controller.release();
	}

	private class SheetController extends TextPageController implements WorkBookViewController {

		SheetController() {
			super(TableView.this);
		}

		@Override
		public ArrayList<String> getSheetsName() {
			return new ArrayList<String>(names);
		}

		@Override
		public void changeSheet(int index) {
		}

		@Override
		public void setPrintCut(int index, int id, Rect cut) {
			// whole sheets are printed here
		}
	}
}
