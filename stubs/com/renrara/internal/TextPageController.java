// Plain stand-in for the document engine (shared part of the stand-in controllers): it lays
// nothing out, it shows the document's text in a TextView, page by page. The text is read from
// the file by Apache POI (Word, spreadsheet, presentation), Apache PDFBox (PDF) or as UTF-8 (txt).
package com.renrara.internal;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.renrara.doc.drawing.ResourceProvider;
import com.renrara.sdk.InternalCopyListener;
import com.renrara.sdk.LoadListener;
import com.renrara.sdk.PageViewController;
import com.renrara.sdk.beta.AbstractDocumentViewController;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.extractor.ExtractorFactory;
import org.apache.poi.extractor.POITextExtractor;
import org.apache.poi.sl.usermodel.Slide;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.SlideShowFactory;
import org.apache.poi.sl.usermodel.TextShape;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Pages are numbered from 1 (gotoPage, printPage). Members of the engine's interfaces that the app
 * does not call have the plainest body.
 */
public abstract class TextPageController extends AbstractDocumentViewController {
	private static final int MESSAGE_CANNOT_OPEN = 1;

	protected final TextView view;
	protected File file;
	protected final List<String> names = new ArrayList<String>();
	protected final List<String> texts = new ArrayList<String>();
	private int currentPage;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile Object loadToken;
	private Thread loader;

	protected TextPageController(TextView view) {
		this.view = view;
		view.setVerticalScrollBarEnabled(true);
	}

	public View getView() {
		return view;
	}

	// ---- loading

	@Override
	public void loadFile(String filePath, final LoadListener loadListener) {
		stopLoading();
		file = new File(filePath);
		final File source = file;
		final Object token = new Object();
		loadToken = token;
		loader = new Thread("DocumentLoader") {
			@Override
			public void run() {
				post(token, new Runnable() {
					@Override
					public void run() {
						loadListener.onProgressChanged(0);
					}
				});
				try {
					final Content content = read(source);
					post(token, new Runnable() {
						@Override
						public void run() {
							names.clear();
							names.addAll(content.names);
							texts.clear();
							texts.addAll(content.texts);
							gotoPage(1);
							loadListener.onProgressChanged(100);
							loadListener.onDocumentLoaded();
						}
					});
				} catch (final Exception e) {
					post(token, new Runnable() {
						@Override
						public void run() {
							if (e instanceof EncryptedDocumentException || e instanceof InvalidPasswordException) {
								loadListener.onWrongPassword();
							} else {
								String message = String.format(ResourceProvider.lookupString(view.getContext(),
										MESSAGE_CANNOT_OPEN), source.getName());
								loadListener.onError(message, e);
							}
						}
					});
				}
			}
		};
		loader.start();
	}

	private void post(final Object token, final Runnable runnable) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// a stopped or replaced load reports nothing
				if (loadToken == token) {
					runnable.run();
				}
			}
		});
	}

	@Override
	public void stopLoading() {
		loadToken = null;
		if (loader != null) {
			loader.interrupt();
			loader = null;
		}
	}

	public void release() {
		stopLoading();
	}

	static final class Content {
		final List<String> names = new ArrayList<String>();
		final List<String> texts = new ArrayList<String>();

		void add(String name, String text) {
			names.add(name);
			texts.add(text);
		}
	}

	/**
	 * The document's text: one page for text and Word files, one per sheet, slide or PDF page.
	 */
	static Content read(File file) throws IOException {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String ext = dot == -1 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
		Content content = new Content();
		if (ext.equals("txt")) {
			content.add(name, new String(Files.readAllBytes(file.toPath()), Charset.forName("UTF-8")));
		} else if (ext.equals("doc") || ext.equals("docx")) {
			POITextExtractor extractor = ExtractorFactory.createExtractor(file);
			try {
				content.add(name, extractor.getText());
			} finally {
				extractor.close();
			}
		} else if (ext.equals("xls") || ext.equals("xlsx")) {
			Workbook workbook = WorkbookFactory.create(file, null, true);
			try {
				DataFormatter formatter = new DataFormatter();
				FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
				for (Sheet sheet : workbook) {
					StringBuilder text = new StringBuilder();
					for (Row row : sheet) {
						for (int c = 0; c < row.getLastCellNum(); c++) {
							if (c > 0) {
								text.append('\t');
							}
							text.append(formatter.formatCellValue(row.getCell(c), evaluator));
						}
						text.append('\n');
					}
					content.add(sheet.getSheetName(), text.toString());
				}
			} finally {
				workbook.close();
			}
		} else if (ext.equals("ppt") || ext.equals("pptx")) {
			SlideShow<?, ?> show = SlideShowFactory.create(file, null, true);
			try {
				for (Slide<?, ?> slide : show.getSlides()) {
					StringBuilder text = new StringBuilder();
					appendText(slide, text);
					content.add(slide.getTitle(), text.toString());
				}
			} finally {
				show.close();
			}
		} else if (ext.equals("pdf")) {
			PDDocument document = PDDocument.load(file);
			try {
				PDFTextStripper stripper = new PDFTextStripper();
				for (int i = 1, count = document.getNumberOfPages(); i <= count; i++) {
					stripper.setStartPage(i);
					stripper.setEndPage(i);
					content.add(String.valueOf(i), stripper.getText(document));
				}
			} finally {
				document.close();
			}
		} else {
			throw new IOException("Unsupported file type: " + name);
		}
		return content;
	}

	private static void appendText(Iterable<?> shapes, StringBuilder text) {
		for (Object shape : shapes) {
			if (shape instanceof TextShape) {
				text.append(((TextShape<?, ?>) shape).getText()).append('\n');
			} else if (shape instanceof Iterable) {
				// group shapes
				appendText((Iterable<?>) shape, text);
			}
		}
	}

	// ---- pages

	/**
	 * The text printPage draws.
	 */
	protected CharSequence getPageText(int page) {
		return texts.get(page - 1);
	}

	protected void showPage(int page) {
		view.setText(texts.get(page - 1));
		view.scrollTo(0, 0);
	}

	public boolean gotoPage(int index) {
		if (index < 1 || index > texts.size()) {
			return false;
		}
		currentPage = index;
		showPage(index);
		return true;
	}

	public boolean nextPage() {
		return gotoPage(currentPage + 1);
	}

	public boolean prevPage() {
		return gotoPage(currentPage - 1);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getPageCount() {
		return texts.size();
	}

	// ---- printing

	@Override
	public void printPage(Canvas canvas, int pageNr, int width, int height) {
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(Math.max(8f, width / 40f));
		int margin = width / 20;
		StaticLayout layout = new StaticLayout(getPageText(pageNr), paint, width - 2 * margin,
				Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
		canvas.save();
		canvas.clipRect(0, 0, width, height);
		canvas.translate(margin, margin);
		layout.draw(canvas);
		canvas.restore();
	}

	@Override
	public int getPrintPageCount() {
		return texts.size();
	}

	// ---- not called by the app

	@Override
	public boolean checkEncrypted(File file) {
		// Always false in this stub; an encrypted file shows up only when read fails, and loadFile
		// then calls onWrongPassword.
		return false;
	}

	@Override
	public float getPrintPageAspectRatio(int pageNr) {
		// Fixed at 0 in this stub, which has no page layout; printPage fits the text to whatever
		// width and height it is given.
		return 0;
	}

	public PageViewController.PageChangedListener setPageChangedListener(PageViewController.PageChangedListener listener) {
		// The listener is dropped and null returned, so page turns made by gotoPage, nextPage or
		// prevPage reach no listener.
		return null;
	}

	@Override
	public void setBackgroundColor(int backgroundColor) {
	}

	@Override
	public void zoomIn() {
	}

	@Override
	public void zoomOut() {
	}

	@Override
	public void setPinchZoomEnabled(boolean zoomEnable) {
	}

	public void enableTouchEvent(boolean enable) {
	}

	@Override
	public void setPageScrollListener(PageScrollListener pageScrollListener) {
	}

	@Override
	public void setPageScaleListener(PageScaleListener pageScaleListener) {
	}

	@Override
	public void goToTop() {
	}

	@Override
	public void goToBottom() {
	}

	/**
	 * Does nothing here, so callers cannot move the TextView this way; only showPage scrolls it,
	 * and only back to the top.
	 */
	@Override
	public void scrollTo(int x, int y, boolean animated) {
	}

	public void scrollBy(int dx, int dy) {
	}

	@Override
	public int getScrollY() {
		// These scroll getters give 0 even though the TextView scrolls its text, since the stub
		// reads no scroll position from it.
		return 0;
	}

	@Override
	public int getMaxScrollY() {
		return 0;
	}

	@Override
	public int getScrollX() {
		return 0;
	}

	@Override
	public int getMaxScrollX() {
		return 0;
	}

	public InternalCopyListener setInternalCopyListener(InternalCopyListener listener) {
		return null;
	}

	/**
	 * Always null, even when text is selected in the selectable TextView, since the stub reads no
	 * selection from it.
	 */
	public String getSelectionText() {
		return null;
	}
}
