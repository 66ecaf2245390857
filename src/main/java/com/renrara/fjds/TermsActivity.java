/*
 * Shows the terms text, a string resource rendered as HTML in a TextView, closes on the action
 * bar's up arrow, and reports start, resume, pause and stop to Analytics.
 */
package com.renrara.fjds;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.renrara.fjds.analytics.Analytics;

public class TermsActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The up arrow is handled in onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.terms);
		
		TextView blabla = (TextView)findViewById(R.id.terms_blabla);
		blabla.setText(Html.fromHtml(getString(R.string.terms_content)));
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Analytics.onActivityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onActivityResume(this);
	}

	@Override
	protected void onPause() {
		// Pause and stop are reported before the superclass call, start and resume after it.
		Analytics.onActivityPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		Analytics.onActivityStop(this);
		super.onStop();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			// Up simply finishes this activity, returning to whichever screen opened it.
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
