/*
 * Operations shared by every format controller: loading a file with a LoadListener, printing pages
 * to a Canvas or to image files, zooming, scrolling, and listeners for page scale and scroll
 * changes. PDFController, PresentationController, WordViewController and WorkBookViewController
 * all extend it, and each DocumentView returns one from getController.
 */
package com.renrara.sdk;

import android.graphics.Canvas;

import com.renrara.sdk.beta.PrintListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMemberNames;
import proguard.annotation.KeepPublicClassMembers;

@Keep
@KeepPublicClassMemberNames
@KeepPublicClassMembers
public interface DocumentViewController {
	
	void printPage(Canvas canvas, int pageNr, int cropLeft, int cropBottom);
	
	int getPrintPageCount();
	
	float getPrintPageAspectRatio(int pageNr);
	
	void setBackgroundColor(int backgroundColor);
	
	void zoomIn();

	void zoomOut();

	void setPinchZoomEnabled(boolean zoomEnable);
	
	void setPageScrollListener(PageScrollListener pageScrollListener);
	
	void setPageScaleListener(PageScaleListener pageScaleListener);

	void goToTop();

	void goToBottom();

	void scrollTo(int x, int y, boolean animated);
	
	int getScrollY();
	
	int getMaxScrollY();
	
	int getScrollX();
	
	int getMaxScrollX();
	
	void printPageAsImages(List<Integer> pageRange, int pageWidth, int pageHeight, int minWidth,
			boolean drawText, int quality, File imageCacheDir, String imageFileNamePattern,
			PrintListener printListener) throws IOException;
	
	/**
	 * Loading reports its progress, completion, errors and a wrong password through the
	 * LoadListener callbacks.
	 */
	public void loadFile(String filePath, LoadListener loadListener);
	
	public void stopLoading();
	
	/**
	 * Declared to throw IOException, because inspecting the file can fail on I/O.
	 */
	public boolean checkEncrypted(File file) throws IOException;
	
	@Keep
	@KeepPublicClassMemberNames
	@KeepPublicClassMembers
	public interface PageScaleListener {
		public void onPageScaleChanged();
	}
	
	@Keep
	@KeepPublicClassMemberNames
	@KeepPublicClassMembers
	public interface PageScrollListener {
		/**
		 * The parameter name is kept as it stands, since public member names are preserved by the
		 * keep annotations.
		 */
		public void onPageScolled(boolean visuallyChient);
	}
}
