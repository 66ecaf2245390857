/*
 * Lets a caller ask whether a scale is allowed, then apply a new scale.
 */
package com.renrara.doc.drawing;

public interface ZoomCallback {
	boolean canZoom(float scale);

	void applyZoom(float newScale);
}
