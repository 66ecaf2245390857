/*
 * Supplies fixed English message strings by array index, and builds the one view this provider
 * knows: a multi-line text input.
 */
package com.renrara.doc.drawing;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public final class DefaultResourceProvider extends ResourceProvider {	
	/**
	 * Indexed directly by key with no bounds check, so any key outside 0 to 7 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String[] messages = //
	{ 	""
	  , "Cannot open file: %1$s"
	  , "Cannot open buffer"
	  , "Fill out text field"
	  , "Not supported"
	  , "Cancel"
	  , "Okay"
	  , "Choose value"
	};
	
	public final String getString(final int key) {
		return messages[key];
	}

	public final View createView(final Context context, final int key) {
		// Only key 0 is known: a text field at least three lines tall that fills the parent's
		// width. Any other key throws Resources.NotFoundException.
		switch (key) {
		case 0:
			final EditText content = new EditText(context);
			content.setSingleLine(false);
			content.setMinLines(3);
			content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			content.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return content;
		}
		throw new Resources.NotFoundException("Resource not found : " + key);
	}
}
