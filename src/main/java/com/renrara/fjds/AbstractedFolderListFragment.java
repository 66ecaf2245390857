/*
 * Detects the two-pane layout once the view exists and keeps the content container filled,
 * starting with EmptyAppFragment. Subclasses then call setContentFragment to swap what the
 * container shows.
 */
package com.renrara.fjds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * A folder list page. On large screens its layout holds a content container beside the list
 * (two-pane); the list then shows the chosen folder there instead of starting an activity.
 */
public abstract class AbstractedFolderListFragment extends Fragment {

	protected boolean isTwoPane;

	/**
	 * The id of the content container; two-pane layouts hold it.
	 */
	protected abstract int getContentLayoutID();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		isTwoPane = view.findViewById(getContentLayoutID()) != null;

		FragmentManager fm = getChildFragmentManager();
		// Adds the placeholder only when the container is empty, so a fragment restored after
		// recreation is not covered by a second one.
		if (isTwoPane && fm.findFragmentById(getContentLayoutID()) == null) {
			fm.beginTransaction().add(getContentLayoutID(), new EmptyAppFragment()).commit();
		}
	}

	/**
	 * Shows fragment in the content container, dropping the sub-folders opened before.
	 */
	protected void setContentFragment(Fragment fragment) {
		FragmentManager fm = getChildFragmentManager();
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry of the child back stack.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fm.beginTransaction().replace(getContentLayoutID(), fragment).commit();
	}
}
