/*
 * Exercises the document viewers the way the app reaches them: route sends a file path through
 * DocumentOpenActivity, which finishes and starts the viewer chosen by extension, and load starts
 * that viewer and polls until it has loaded or finished. Test documents are built on the fly with
 * PDFBox and POI in external storage. The tests cover routing, text editing with styles, undo and
 * saving, read-only DOCX, spreadsheet tabs, slide and PDF paging, printing pages to images,
 * refusal of unreadable or locked files, and sharing.
 */
package com.renrara.fjds.office;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renrara.fjds.MainActivityTest;
import com.renrara.fjds.R;
import com.renrara.sdk.PDFController;
import com.renrara.sdk.PresentationController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Documents opened as the app opens them: an Intent with "file" to DocumentOpenActivity. */
@RunWith(RobolectricTestRunner.class)
public class DocumentViewersTest {

	private static File file(String name) {
		// Creates the storage dir when it is missing, so files can be written to it.
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		return new File(dir, name);
	}

	private static Intent route(File file) {
		// Only create is run, since the router must finish and start the viewer within it.
		Activity router = Robolectric.buildActivity(DocumentOpenActivity.class,
				new Intent().putExtra("file", file.getPath()).putExtra("current", false)).create().get();
		assertTrue(router.isFinishing());
		return shadowOf(router).getNextStartedActivity();
	}

	private static <T extends BaseDocumentActivity> T open(Class<T> viewer, File file) throws Exception {
		return load(viewer, file).get();
	}

	/** Routes the file, starts the viewer and waits until the document is loaded or refused. */
	private static <T extends BaseDocumentActivity> ActivityController<T> load(Class<T> viewer, File file) throws Exception {
		// The viewer is started with exactly the intent the router produced.
		Intent intent = route(file);
		assertEquals(viewer.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(viewer, intent).setup();
		T activity = controller.get();
		// Up to 6000 rounds of about 10 ms; polling stops once the activity finishes or has pages
		// and no action-bar subtitle.
		for (int i = 0; i < 6000 && !activity.isFinishing()
				&& (activity.docViewController.getPrintPageCount() == 0 || activity.getSupportActionBar().getSubtitle() != null); i++) {
			idle(10);
		}
		return controller;
	}

	/**
	 * Drains before and after the sleep, so results posted from background threads in between are
	 * handled.
	 */
	private static void idle(long sleep) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(sleep);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static TextView content(BaseDocumentActivity activity) {
		// The first child of the content container is the text view the document is shown in.
		return (TextView) ((ViewGroup) activity.findViewById(R.id.doc_content_container)).getChildAt(0);
	}

	private static Menu menu(BaseDocumentActivity activity) {
		// Creates and prepares the menu, so item enabled states match the activity's current
		// state.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	private static File pdf(String name, String... pages) throws Exception {
		File file = file(name);
		PDDocument document = new PDDocument();
		for (String text : pages) {
			PDPage page = new PDPage();
			document.addPage(page);
			PDPageContentStream stream = new PDPageContentStream(document, page);
			stream.beginText();
			stream.setFont(PDType1Font.HELVETICA, 12);
			// Places each page's text 72 points in and 700 up.
			stream.newLineAtOffset(72, 700);
			stream.showText(text);
			stream.endText();
			stream.close();
		}
		// Names starting with "locked" get a user password, which the viewer is never given.
		if (name.startsWith("locked")) {
			document.protect(new StandardProtectionPolicy("owner", "user", new AccessPermission()));
		}
		document.save(file);
		document.close();
		return file;
	}

	@Test
	public void routerPicksViewerByTypeAndHandsUnknownFilesToOtherApps() {
		// a.TXT shows that the extension's case is ignored.
		String[][] routes = { { "a.doc", "WordActivity" }, { "a.TXT", "WordActivity" },
				{ "a.xlsx", "SpreadsheetActivity" }, { "a.ppt", "PresentationActivity" }, { "a.pdf", "PDFActivity" },
				{ "a.zip", "ArchiveActivity" } };
		for (String[] route : routes) {
			Intent intent = route(file(route[0]));
			// Viewer classes live in this test's package.
			assertEquals(getClass().getPackage().getName() + "." + route[1], intent.getComponent().getClassName());
			assertEquals(file(route[0]).getPath(), intent.getStringExtra(DocumentOpenActivity.EXTRA_FILE_KEY));
			// The router passes "current" false on as KEY_PREFER_CURRENT_FOLDER.
			assertFalse(intent.getBooleanExtra(ArchiveActivity.KEY_PREFER_CURRENT_FOLDER, true));
		}
		Intent other = route(file("README"));
		assertEquals(Intent.ACTION_VIEW, other.getAction());
		assertEquals("file://" + file("README").getPath(), other.getDataString());
		assertEquals("*/*", other.getType());
		assertEquals("audio/*", route(file("song.mp3")).getType());
	}

	@Test
	public void txtIsEditedStyledSavedAndAskedForOnUpAndBack() throws Exception {
		File txt = file("note.txt");
		Files.write(txt.toPath(), "hello world".getBytes(StandardCharsets.UTF_8));
		ActivityController<WordActivity> controller = load(WordActivity.class, txt);
		WordActivity word = controller.get();
		EditText text = (EditText) content(word);
		assertEquals("hello world", text.getText().toString());
		// Save stays disabled until the text changes.
		assertFalse(menu(word).findItem(R.id.action_save).isEnabled());

		// Selects "hello" for the style buttons.
		text.setSelection(0, 5);
		for (int id : new int[] { R.id.word_action_fontstyle_bold, R.id.word_action_fontstyle_italic,
				R.id.word_action_fontstyle_underline, R.id.word_action_fontstyle_linethrouth,
				R.id.word_action_fontsize_add, R.id.word_action_fontsize_add, R.id.word_action_fontsize_minus }) {
			// Size goes +1, +1, -1, a net +1 on the selection.
			word.findViewById(id).performClick();
		}
		Editable spans = text.getText();
		StyleSpan[] styles = spans.getSpans(0, 5, StyleSpan.class);
		assertEquals(2, styles.length);
		// Bold and italic are two separate spans.
		assertEquals(Typeface.BOLD | Typeface.ITALIC, styles[0].getStyle() | styles[1].getStyle());
		assertEquals(1, spans.getSpans(0, 5, UnderlineSpan.class).length);
		assertEquals(1, spans.getSpans(0, 5, StrikethroughSpan.class).length);
		AbsoluteSizeSpan size = spans.getSpans(0, 5, AbsoluteSizeSpan.class)[0];
		// The span size in sp is the text size in px divided by scaledDensity, rounded, plus the
		// net 1.
		assertEquals(Math.round(text.getTextSize() / word.getResources().getDisplayMetrics().scaledDensity) + 1,
				size.getSize());
		// " world" outside the selection stays unstyled.
		assertEquals(0, spans.getSpans(6, 11, StyleSpan.class).length);
		word.findViewById(R.id.word_action_fontstyle_bold).performClick();
		// A second bold tap removes bold and keeps italic.
		assertEquals(Typeface.ITALIC, spans.getSpans(0, 5, StyleSpan.class)[0].getStyle());

		text.getText().append("!");
		Menu menu = menu(word);
		assertTrue(menu.findItem(R.id.action_save).isEnabled());
		// Share stays disabled while changes are unsaved.
		assertFalse(menu.findItem(R.id.action_share).isEnabled());
		word.findViewById(R.id.word_action_undo).performClick();
		assertEquals("hello world", text.getText().toString());
		word.findViewById(R.id.word_action_redo).performClick();
		assertEquals("hello world!", text.getText().toString());

		word.onOptionsItemSelected(menu.findItem(R.id.action_save));
		// Saving runs in the background; polls up to about 30 s until save is disabled again.
		for (int i = 0; i < 3000 && menu(word).findItem(R.id.action_save).isEnabled(); i++) {
			idle(10);
		}
		assertEquals("hello world!", new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8));
		assertTrue(menu(word).findItem(R.id.action_share).isEnabled());
		// No save dialog is left behind.
		assertNull(word.getSupportFragmentManager().findFragmentByTag("Word.Save"));

		text.getText().append(".");
		// A device's key map gives Ctrl+S no character; Robolectric's gives 's'.
		word.onKeyDown(KeyEvent.KEYCODE_S, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S, 0, KeyEvent.META_CTRL_ON) {
			@Override
			public int getUnicodeChar() {
				// Reports no character, as a device does for Ctrl+S, so the shortcut path is
				// taken.
				return 0;
			}
		});
		for (int i = 0; i < 3000 && menu(word).findItem(R.id.action_save).isEnabled(); i++) {
			idle(10);
		}
		assertEquals("hello world!.", new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8));

		text.getText().append(".");
		// Up with unsaved changes is handled but does not finish, and asks for confirmation.
		assertTrue(word.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		idle(0);
		assertFalse(word.isFinishing());
		// The confirmation dialog must survive recreation.
		MainActivityTest.rotate(controller);
		DialogFragment confirm = (DialogFragment) word.getSupportFragmentManager().findFragmentByTag("CONFIRM_EXIT");
		assertTrue(confirm.getDialog().isShowing());
		((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button keeps the screen open.
		idle(0);
		assertFalse(word.isFinishing());
		word.onBackPressed();
		// Back with unsaved changes asks again.
		idle(0);
		assertFalse(word.isFinishing());
		confirm = (DialogFragment) word.getSupportFragmentManager().findFragmentByTag("CONFIRM_EXIT");
		((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button leaves the screen.
		idle(0);
		assertTrue(word.isFinishing());
	}

	@Test
	public void docxTextIsShownReadOnly() throws Exception {
		File docx = file("report.docx");
		XWPFDocument document = new XWPFDocument();
		document.createParagraph().createRun().setText("Quarterly report");
		document.write(new FileOutputStream(docx));
		WordActivity word = open(WordActivity.class, docx);
		EditText text = (EditText) content(word);
		assertEquals("Quarterly report", text.getText().toString().trim());
		// No key listener means the DOCX text cannot be typed into; styling does nothing and save
		// stays disabled.
		assertNull(text.getKeyListener());
		text.setSelection(0, 9);
		word.findViewById(R.id.word_action_fontstyle_bold).performClick();
		assertEquals(0, text.getText().getSpans(0, 9, StyleSpan.class).length);
		assertFalse(menu(word).findItem(R.id.action_save).isEnabled());
	}

	@Test
	public void spreadsheetHasOneTabPerSheetShowingItsCells() throws Exception {
		File xlsx = file("book.xlsx");
		XSSFWorkbook workbook = new XSSFWorkbook();
		XSSFSheet alpha = workbook.createSheet("Alpha");
		alpha.createRow(0).createCell(0).setCellValue("x");
		alpha.getRow(0).createCell(1).setCellValue(2);
		workbook.createSheet("Beta").createRow(0).createCell(0).setCellValue("y");
		workbook.write(new FileOutputStream(xlsx));
		SpreadsheetActivity sheets = open(SpreadsheetActivity.class, xlsx);
		ActionBar bar = sheets.getSupportActionBar();
		assertEquals(2, bar.getTabCount());
		assertEquals("Alpha", bar.getTabAt(0).getText());
		assertEquals("Beta", bar.getTabAt(1).getText());
		// Cells are tab-separated and each row ends with a newline; the number 2 is shown as "2".
		assertEquals("x\t2\n", content(sheets).getText().toString());
		bar.getTabAt(1).select();
		assertEquals("y\n", content(sheets).getText().toString());
	}

	@Test
	public void presentationShowsSlidesPageByPage() throws Exception {
		File pptx = file("talk.pptx");
		XMLSlideShow show = new XMLSlideShow();
		show.createSlide().createTextBox().setText("First slide");
		show.createSlide().createTextBox().setText("Second slide");
		show.write(new FileOutputStream(pptx));
		PresentationActivity slides = open(PresentationActivity.class, pptx);
		PresentationController controller = (PresentationController) slides.docViewController;
		TextView text = content(slides);
		assertEquals(2, controller.getPageCount());
		assertEquals("First slide", text.getText().toString().trim());
		// nextPage is false on the last slide.
		assertTrue(controller.nextPage());
		assertEquals("Second slide", text.getText().toString().trim());
		assertFalse(controller.nextPage());
		assertTrue(controller.prevPage());
		// Pages count from 1: after going back from the second slide, the current page is 1.
		assertEquals(1, controller.getCurrentPage());
		assertTrue(controller.gotoPage(2));
		assertEquals("Second slide", text.getText().toString().trim());
	}

	@Test
	public void pdfShowsPagesAndPrintsThemToImages() throws Exception {
		PDFActivity pdf = open(PDFActivity.class, pdf("paper.pdf", "Page one", "Page two"));
		PDFController controller = (PDFController) pdf.docViewController;
		assertEquals(2, controller.getPageCount());
		assertEquals("Page one", content(pdf).getText().toString().trim());
		controller.gotoPage(2);
		assertEquals("Page two", content(pdf).getText().toString().trim());

		File images = file("print");
		// With 1 in this position each page gets its own file, named from 0.
		controller.printPageAsImages(Arrays.asList(1, 2), 200, 300, 1, false, 0, images, "jpg", null);
		String[] names = images.list();
		Arrays.sort(names);
		assertArrayEquals(new String[] { "0.jpg", "1.jpg" }, names);
		byte[] jpeg = Files.readAllBytes(new File(images, "0.jpg").toPath());
		// JPEG files start with FF D8.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, Arrays.copyOf(jpeg, 2));
		controller.printPageAsImages(Arrays.asList(1, 2), 200, 300, 2, true, 90, images, "png", null);
		// The second call leaves a single PNG; the earlier JPEGs are gone from the folder.
		assertArrayEquals(new String[] { "0.png" }, images.list());
		byte[] png = Files.readAllBytes(new File(images, "0.png").toPath());
		// The PNG signature starts with 0x89 'P' 'N' 'G'.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
	}

	@Test
	public void unreadableAndLockedFilesLeaveWithAMessage() throws Exception {
		File bad = file("bad.docx");
		Files.write(bad.toPath(), "not a document".getBytes(StandardCharsets.UTF_8));
		WordActivity word = open(WordActivity.class, bad);
		assertTrue(word.isFinishing());
		// The toast names the file it could not open.
		assertEquals("Cannot open file: bad.docx", ShadowToast.getTextOfLatestToast());

		PDFActivity locked = open(PDFActivity.class, pdf("locked.pdf", "Secret"));
		assertTrue(locked.isFinishing());
		// A PDF with a user password, opened without one, gets the wrong-password message.
		assertEquals(locked.getString(R.string.doc_wrong_password), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareItemOffersShareTargets() throws Exception {
		PDFActivity pdf = open(PDFActivity.class, pdf("shared.pdf", "Shared"));
		Menu menu = menu(pdf);
		assertTrue(pdf.onOptionsItemSelected(menu.findItem(R.id.action_share)));
		idle(0);
		// Share shows a fragment tagged ShareTarget.
		assertNotNull(pdf.getSupportFragmentManager().findFragmentByTag("ShareTarget"));
	}
}
