/*
 * Abstract source of strings and views looked up by integer key. The static lookup forwards to the
 * provider of the shared ResourceFactory instance.
 */
package com.renrara.doc.drawing;

import android.content.Context;
import android.view.View;

public abstract class ResourceProvider {
	public static String lookupString(final Context context, final int key) {
		return ResourceFactory.instance.getProvider().getString(key);
	}

	public abstract String getString(final int key);

	public abstract View createView(final Context context, final int key);
}
