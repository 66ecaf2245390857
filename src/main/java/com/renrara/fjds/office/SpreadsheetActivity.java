/*
 * Shows spreadsheets with one action-bar tab per sheet. initViews switches the bar to tab
 * navigation, and onDocumentLoaded adds a tab for each sheet name from the workbook controller.
 * Selecting a tab moves the controller to that sheet.
 */
package com.renrara.fjds.office;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.renrara.sdk.DocumentView;
import com.renrara.sdk.DocumentViewFactory;
import com.renrara.sdk.WorkBookViewController;

import java.util.List;

public class SpreadsheetActivity extends BaseDocumentActivity implements ActionBar.TabListener {

	@Override
	protected DocumentView createDocView() {
		return DocumentViewFactory.newSpreadsheetView(this);
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	}
	
	@Override
	protected void onDocumentLoaded() {
		super.onDocumentLoaded();
		// Relies on the base class's controller being a WorkBookViewController; null names leave
		// the bar without tabs.
		List<String> names = ((WorkBookViewController)docViewController).getSheetsName();
		if (names != null) {
			ActionBar actionBar = getSupportActionBar();
			for (int i = 0, len = names.size(); i < len; i++) {
				actionBar.addTab(actionBar.newTab()
						.setText(names.get(i))
						.setTabListener(this));
			}
		}
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		WorkBookViewController controller = (WorkBookViewController)docViewController;
		// Tab positions start at zero but pages start at one, so the first tab opens page 1.
		controller.gotoPage(tab.getPosition() + 1);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
