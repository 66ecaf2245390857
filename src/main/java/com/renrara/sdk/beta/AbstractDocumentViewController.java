/*
 * Renders a list of document pages onto one reusable bitmap and saves it as numbered image files,
 * with 1, 2 or 4 pages per image and optional rotation. printPageAsImages checks its arguments and
 * empties the target folder. For each page it shifts the canvas to that page's slot, calls
 * printPage, and writes the bitmap once the sheet is full or the pages run out. SheetLayout
 * carries the sheet size, the layout and the current slot across loop iterations.
 */
package com.renrara.sdk.beta;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.renrara.sdk.DocumentViewController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMemberNames;
import proguard.annotation.KeepPublicClassMembers;

@Keep
@KeepPublicClassMemberNames
@KeepPublicClassMembers
public abstract class AbstractDocumentViewController implements DocumentViewController{

	@Override
	public void printPageAsImages(List<Integer> pages,
			int widthPixl, int heightPixl,
			int pagesEachPrintPage, boolean stackVertically,
			int rotationDegree,
			File folder,
			String imageFormat,
			PrintListener listener) throws IOException {
		if (widthPixl <= 0 || heightPixl <= 0) {
			throw new IllegalArgumentException("invalid paper width/height: "
					+ widthPixl + "/" + heightPixl);
		}

		if (! (pagesEachPrintPage == 1
				|| pagesEachPrintPage == 2
				|| pagesEachPrintPage == 4 )) {
			throw new IllegalArgumentException("multiPages must be one of: 1, 2, 4");
		}

		if (! (rotationDegree == 0
				|| rotationDegree == 90
				|| rotationDegree == 180
				|| rotationDegree == 270)) {
			throw new IllegalArgumentException("rotateDegree must be one of: 0, 90, 180, 270");
		}

		imageFormat = imageFormat.toLowerCase();
		if (!(imageFormat.equals("jpg")
				|| imageFormat.equals("png")
				|| imageFormat.equals("bmp"))) {
			throw new IllegalArgumentException("image format must be one of: jpg, png, bmp");
		}

		// An existing folder is emptied of its files first, so numbering restarts at 0 with no
		// leftovers from an earlier run.
		if (!folder.exists()) {
			folder.mkdirs();
		} else {
			File[] files = folder.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		}

		int printCount = 0;
		if (listener != null) {
			listener.onProgressChanged(printCount);
		}

		int realWidthPixl, realHeightPixl;
		// Rotation 90 gives 1 and 270 gives 3 % 2 = 1, so both swap the bitmap's sides; 0 and 180
		// keep them. For example, 600×800 at 90 degrees gives an 800×600 bitmap.
		int dirCount = (rotationDegree / 90) % 2;
		if (dirCount == 1) {
			//rotated by 90 or 270 degrees: swap width and height
			realWidthPixl = heightPixl;
			realHeightPixl = widthPixl;
		} else {
			realWidthPixl = widthPixl;
			realHeightPixl = heightPixl;
		}
		Bitmap bitmap = Bitmap.createBitmap(realWidthPixl, realHeightPixl, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// Each case moves the origin so the rotated sheet lands inside the bitmap. For a 600×800
		// sheet at 90 degrees, (x, y) maps to (800 − y, x), which covers 0..800 by 0..600.
		switch (rotationDegree) {
		case 90:
			canvas.translate(heightPixl, 0);
			canvas.rotate(90);
			break;
		case 180:
			canvas.translate(widthPixl, heightPixl);
			canvas.rotate(180);
			break;
		case 270:
			canvas.translate(0, widthPixl);
			canvas.rotate(-90);
			break;
		default:
			//do nothing here.
		}

		SheetLayout result = new SheetLayout(pagesEachPrintPage, stackVertically, widthPixl, heightPixl);
		bitmap.eraseColor(Color.WHITE);
		int imageFileQty = 0;
		for (int i = 0, size = pages.size(); i < size; i++) {
			int pageIndex = pages.get(i);

			// save/restore around each page keeps the slot translation from piling onto the
			// rotation set above.
			canvas.save();

			// slot starts at −1, so the first page of each sheet lands in slot 0.
			result.slot++;
			if (result.pagesPerSheet == 1) {
				//no need _offsets_
			} else if (result.pagesPerSheet == 2) {
				if (result.stackVertically) {
					int[] yOffsets = {0, result.height / 2};
					canvas.translate(0, yOffsets[result.slot]);
				} else {
					int[] xOffsets = {0, result.width / 2};
					canvas.translate(xOffsets[result.slot], 0);
				}
			} else if (result.pagesPerSheet == 4) {
				int[] xOffsets;
				int[] yOffsets;
				// With stackVertically the four slots fill top-left, bottom-left, top-right,
				// bottom-right; otherwise they fill the top row left to right, then the bottom
				// row.
				if (result.stackVertically) {
					xOffsets = new int[]{ 0, 0, result.width / 2, result.width / 2 };
					yOffsets = new int[]{ 0, result.height / 2, 0, result.height / 2 };
				} else {
					xOffsets = new int[]{ 0, result.width / 2, 0, result.width / 2 };
					yOffsets = new int[]{ 0, 0, result.height / 2, result.height / 2 };
				}
				canvas.translate(xOffsets[result.slot], yOffsets[result.slot]);
			}

			// Two stacked pages each get full width and half height, two side by side get half
			// width and full height, and four get half of each.
			int width = result.pagesPerSheet == 1 ? result.width :
				(result.pagesPerSheet == 2 && result.stackVertically) ? result.width : result.width / 2;
			int height = result.pagesPerSheet == 4 ? result.height / 2 :
				(result.pagesPerSheet == 2 && result.stackVertically) ? result.height / 2 : result.height;
			
			printPage(canvas, pageIndex, width, height);
			canvas.restore();

			boolean lastPage = (i == size - 1);
			boolean sheetFull = (result.slot == result.pagesPerSheet - 1);
			// Example: 5 pages at 2 per sheet write files 0, 1 and 2, and file 2 holds one page
			// beside a white empty slot.
			boolean printItNow = sheetFull || lastPage;
		if (printItNow) {
			try {
			File imageFile = new File(folder, (imageFileQty++) + "." + imageFormat);
			OutputStream out = new FileOutputStream(imageFile);

				// Every format except jpg, including bmp, is encoded as PNG here.
				boolean success = bitmap.compress(imageFormat.equals("jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			if (!success) {
					throw new IOException("failed to compress image");
			}
			} catch (Throwable cause) {
					// An IOException carried as the cause is rethrown unchanged; anything else
					// becomes a new IOException whose message names the original.
					Throwable rootCause = cause.getCause();
					if (rootCause instanceof IOException) {
						throw (IOException) rootCause;
					}
					throw new IOException("Error saving image file: " + cause);
				}
				//reset slot & bitmap
				result.slot = -1;
				// Clearing to white here keeps the next sheet's empty slots from showing pages of
				// this one.
				bitmap.eraseColor(Color.WHITE);
			}
			
			// Progress counts pages rendered, not image files, and follows the initial call with
			// 0.
			printCount++;
			if (listener != null) {
				listener.onProgressChanged(printCount);
			}
		}

		bitmap.recycle();
		//ask gc to reclaim the bitmap memory.
		System.gc();
	}

	static final class SheetLayout {

		int pagesPerSheet;
		int width;
		int height;
		boolean stackVertically;

		int slot = -1;
		SheetLayout(int pagesPerSheet, boolean stackVertically, int widthPixels, int heightPixels) {
			this.pagesPerSheet = pagesPerSheet;
			this.stackVertically = stackVertically;
			this.width = widthPixels;
			this.height = heightPixels;
		}
	}

}
