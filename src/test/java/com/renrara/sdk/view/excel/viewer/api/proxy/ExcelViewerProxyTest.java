/*
 * Checks that ExcelViewerProxy yields a spreadsheet view able to load a real .xls file. Under
 * Robolectric, which supplies an Activity and its files directory, the test writes a two-sheet
 * workbook with Apache POI. It loads the workbook through the view's WorkBookViewController and
 * waits for the LoadListener outcome while running the main looper. Then it checks the sheet names
 * and the text shown for the first sheet.
 */
package com.renrara.sdk.view.excel.viewer.api.proxy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.renrara.sdk.DocumentView;
import com.renrara.sdk.LoadListener;
import com.renrara.sdk.WorkBookViewController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExcelViewerProxyTest {

	@Test
	public void proxyGivesAWorkingSpreadsheetView() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File xls = new File(activity.getFilesDir(), "book.xls");
		HSSFWorkbook workbook = new HSSFWorkbook();
		workbook.createSheet("Costs").createRow(0).createCell(0).setCellValue("rent");
		workbook.createSheet("Income");
		workbook.write(new FileOutputStream(xls));

		DocumentView view = new ExcelViewerProxy(activity).getExcelView();
		final WorkBookViewController controller = (WorkBookViewController) view.getController();
		// A one-element array lets the anonymous listener record its outcome; it stays null until
		// a callback runs, and the error or password callbacks store something other than
		// "loaded".
		final String[] result = new String[1];
		controller.loadFile(xls.getPath(), new LoadListener() {
			@Override
			public void onDocumentLoaded() {
				result[0] = "loaded";
			}

			@Override
			public void onProgressChanged(int progress) {
			}

			@Override
			public void onError(String message, Throwable exception) {
				result[0] = message;
			}

			@Override
			public void onWrongPassword() {
				result[0] = "password";
			}
		});
		// Polls at most 6000 × 10 ms, about 60 seconds, and stops once any callback has run; each
		// pass idles the main looper so callbacks posted to it get to run.
		for (int i = 0; i < 6000 && result[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("loaded", result[0]);
		assertEquals(Arrays.asList("Costs", "Income"), controller.getSheetsName());
		TextView text = (TextView) view.asView();
		assertEquals("rent", text.getText().toString().trim());
	}
}
