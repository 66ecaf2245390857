/*
 * Shows the empty_default layout as a fragment's view and reports its start, resume, pause and
 * stop to Analytics.
 */
package com.renrara.fjds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrara.fjds.analytics.Analytics;

public class EmptyAppFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.empty_default, container, false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Analytics.onFragmentStart(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Analytics.onFragmentResume(this);
	}
	
	@Override
	public void onPause() {
		// Pause and stop are reported before the superclass call, mirroring start and resume,
		// which report after it.
		Analytics.onFragmentPause(this);
		super.onPause();
	}
	
	@Override
	public void onStop() {
		Analytics.onFragmentStop(this);
		super.onStop();
	}
}
