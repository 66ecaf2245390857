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
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;

import com.renrara.doc.drawing.ResourceProvider;
import com.renrara.sdk.InternalCopyListener;
import com.renrara.sdk.LoadListener;
import com.renrara.sdk.PageViewController;
import com.renrara.sdk.beta.AbstractDocumentViewController;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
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

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Pages are numbered from 1 (gotoPage, printPage, getPrintPageAspectRatio).
 */
public abstract class TextPageController extends AbstractDocumentViewController {
	private static final String TAG = "TextPageController";
	/** A4 portrait, for pages that carry no size of their own. */
	private static final float DEFAULT_ASPECT_RATIO = 210f / 297f;
	private static final int MESSAGE_CANNOT_OPEN = 1;

	protected final TextView view;
	protected File file;
	protected final List<String> names = new ArrayList<String>();
	protected final List<String> texts = new ArrayList<String>();
	private final List<Float> aspectRatios = new ArrayList<Float>();
	private int currentPage;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile Object loadToken;
	private Thread loader;

	private boolean touchEnabled = true;
	private boolean pinchZoomEnabled = true;
	private final ScaleGestureDetector scaleDetector;
	private PageScrollListener pageScrollListener;
	private PageScaleListener pageScaleListener;
	private PageViewController.PageChangedListener pageChangedListener;
	private InternalCopyListener copyListener;

	protected TextPageController(TextView view) {
		this.view = view;
		view.setVerticalScrollBarEnabled(true);
		scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor());
				return true;
			}
		});
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!touchEnabled) {
					return true;
				}
				if (pinchZoomEnabled) {
					scaleDetector.onTouchEvent(event);
				}
				return false;
			}
		});
		view.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				if (item.getItemId() == android.R.id.copy && copyListener != null) {
					copyListener.onCopy(getSelectionText());
				}
				// the view itself still does the copy
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
		});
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
							aspectRatios.clear();
							aspectRatios.addAll(content.aspectRatios);
							gotoPage(1);
							loadListener.onProgressChanged(100);
							loadListener.onDocumentLoaded();
						}
					});
				} catch (final Exception e) {
					post(token, new Runnable() {
						@Override
						public void run() {
							if (isEncryptionError(e)) {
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
		pageChangedListener = null;
		pageScrollListener = null;
		pageScaleListener = null;
		copyListener = null;
	}

	@Override
	public boolean checkEncrypted(File file) throws IOException {
		try {
			read(file);
			return false;
		} catch (IOException e) {
			if (isEncryptionError(e)) {
				return true;
			}
			throw e;
		} catch (RuntimeException e) {
			if (isEncryptionError(e)) {
				return true;
			}
			throw new IOException(e);
		}
	}

	private static boolean isEncryptionError(Exception e) {
		return e instanceof EncryptedDocumentException || e instanceof InvalidPasswordException;
	}

	static final class Content {
		final List<String> names = new ArrayList<String>();
		final List<String> texts = new ArrayList<String>();
		final List<Float> aspectRatios = new ArrayList<Float>();

		void add(String name, String text, float aspectRatio) {
			names.add(name);
			texts.add(text);
			aspectRatios.add(aspectRatio);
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
			content.add(name, new String(Files.readAllBytes(file.toPath()), Charset.forName("UTF-8")), DEFAULT_ASPECT_RATIO);
		} else if (ext.equals("doc") || ext.equals("docx")) {
			POITextExtractor extractor = ExtractorFactory.createExtractor(file);
			try {
				content.add(name, extractor.getText(), DEFAULT_ASPECT_RATIO);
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
					content.add(sheet.getSheetName(), text.toString(), 1 / DEFAULT_ASPECT_RATIO);
				}
			} finally {
				workbook.close();
			}
		} else if (ext.equals("ppt") || ext.equals("pptx")) {
			SlideShow<?, ?> show = SlideShowFactory.create(file, null, true);
			try {
				Dimension size = show.getPageSize();
				float ratio = (float) size.width / size.height;
				for (Slide<?, ?> slide : show.getSlides()) {
					StringBuilder text = new StringBuilder();
					appendText(slide, text);
					content.add(slide.getTitle(), text.toString(), ratio);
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
					PDRectangle box = document.getPage(i - 1).getMediaBox();
					content.add(String.valueOf(i), stripper.getText(document), box.getWidth() / box.getHeight());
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

	public PageViewController.PageChangedListener setPageChangedListener(PageViewController.PageChangedListener listener) {
		PageViewController.PageChangedListener previous = pageChangedListener;
		pageChangedListener = listener;
		return previous;
	}

	public boolean gotoPage(int index) {
		if (index < 1 || index > texts.size()) {
			return false;
		}
		currentPage = index;
		showPage(index);
		if (pageChangedListener != null) {
			try {
				pageChangedListener.onPageChanged(index);
			} catch (Exception e) {
				Log.w(TAG, "page listener failed", e);
			}
		}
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

	@Override
	public float getPrintPageAspectRatio(int pageNr) {
		return aspectRatios.get(pageNr - 1);
	}

	// ---- view: colour, zoom, scrolling, touch, selection

	@Override
	public void setBackgroundColor(int backgroundColor) {
		view.setBackgroundColor(backgroundColor);
	}

	@Override
	public void zoomIn() {
		zoom(1.25f);
	}

	@Override
	public void zoomOut() {
		zoom(1 / 1.25f);
	}

	private void zoom(float factor) {
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() * factor);
		if (pageScaleListener != null) {
			pageScaleListener.onPageScaleChanged();
		}
	}

	@Override
	public void setPinchZoomEnabled(boolean zoomEnable) {
		pinchZoomEnabled = zoomEnable;
	}

	public void enableTouchEvent(boolean enable) {
		touchEnabled = enable;
	}

	@Override
	public void setPageScrollListener(PageScrollListener pageScrollListener) {
		this.pageScrollListener = pageScrollListener;
	}

	@Override
	public void setPageScaleListener(PageScaleListener pageScaleListener) {
		this.pageScaleListener = pageScaleListener;
	}

	@Override
	public void goToTop() {
		scrollTo(getScrollX(), 0, false);
	}

	@Override
	public void goToBottom() {
		scrollTo(getScrollX(), getMaxScrollY(), false);
	}

	@Override
	public void scrollTo(int x, int y, boolean animated) {
		x = Math.max(0, Math.min(x, getMaxScrollX()));
		y = Math.max(0, Math.min(y, getMaxScrollY()));
		if (animated) {
			android.animation.ObjectAnimator.ofPropertyValuesHolder(view,
					android.animation.PropertyValuesHolder.ofInt("scrollX", x),
					android.animation.PropertyValuesHolder.ofInt("scrollY", y)).start();
		} else {
			view.scrollTo(x, y);
		}
		if (pageScrollListener != null) {
			pageScrollListener.onPageScolled(animated);
		}
	}

	public void scrollBy(int dx, int dy) {
		scrollTo(getScrollX() + dx, getScrollY() + dy, false);
	}

	@Override
	public int getScrollY() {
		return view.getScrollY();
	}

	@Override
	public int getMaxScrollY() {
		Layout layout = view.getLayout();
		if (layout == null) {
			return 0;
		}
		int visible = view.getHeight() - view.getTotalPaddingTop() - view.getTotalPaddingBottom();
		return Math.max(0, layout.getHeight() - visible);
	}

	@Override
	public int getScrollX() {
		return view.getScrollX();
	}

	@Override
	public int getMaxScrollX() {
		Layout layout = view.getLayout();
		if (layout == null) {
			return 0;
		}
		float widest = 0;
		for (int i = 0; i < layout.getLineCount(); i++) {
			widest = Math.max(widest, layout.getLineWidth(i));
		}
		int visible = view.getWidth() - view.getTotalPaddingLeft() - view.getTotalPaddingRight();
		return Math.max(0, (int) Math.ceil(widest) - visible);
	}

	public InternalCopyListener setInternalCopyListener(InternalCopyListener listener) {
		InternalCopyListener previous = copyListener;
		copyListener = listener;
		return previous;
	}

	public String getSelectionText() {
		int start = Math.max(0, Math.min(view.getSelectionStart(), view.getSelectionEnd()));
		int end = Math.max(0, Math.max(view.getSelectionStart(), view.getSelectionEnd()));
		return view.getText().subSequence(start, end).toString();
	}
}
