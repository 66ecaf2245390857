// Plain stand-in for the Word document engine: no layout, the document's text in an EditText.
// A .txt file is editable (undo/redo, span styles, save); .doc/.docx text is shown read-only.
package com.renrara.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.renrara.sdk.DocumentChangeListener;
import com.renrara.sdk.LoadListener;
import com.renrara.sdk.SelectionListener;
import com.renrara.sdk.WordViewController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

public class WordDocumentController extends TextPageController implements WordViewController {
	private boolean editable;
	private boolean dirty;
	/** page text being set: no edit */
	private boolean showing;
	/** undo or redo being applied: not recorded */
	private boolean replaying;
	private final Deque<Edit> undoStack = new ArrayDeque<Edit>();
	private final Deque<Edit> redoStack = new ArrayDeque<Edit>();
	private SelectionListener selectionListener;
	private DocumentChangeListener documentChangeListener;

	private static final class Edit {
		final int start;
		final String before;
		final String after;

		Edit(int start, String before, String after) {
			this.start = start;
			this.before = before;
			this.after = after;
		}
	}

	private static final class DocumentEditText extends EditText {
		WordDocumentController controller;

		DocumentEditText(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onSelectionChanged(int selStart, int selEnd) {
			super.onSelectionChanged(selStart, selEnd);
			if (controller != null && controller.selectionListener != null) {
				controller.selectionListener.onSelectionChanged();
			}
		}
	}

	public WordDocumentController(Context context, AttributeSet attrs) {
		this(new DocumentEditText(context, attrs));
	}

	private WordDocumentController(DocumentEditText editText) {
		super(editText);
		editText.controller = this;
		editText.addTextChangedListener(new TextWatcher() {
			private String before;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				before = s.subSequence(start, start + count).toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!showing && !replaying) {
					undoStack.push(new Edit(start, this.before, s.subSequence(start, start + count).toString()));
					redoStack.clear();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!showing) {
					dirty = true;
					if (documentChangeListener != null) {
						documentChangeListener.onDocumentChanged();
					}
				}
			}
		});
	}

	@Override
	public void loadFile(String filePath, LoadListener loadListener) {
		editable = filePath.toLowerCase(Locale.US).endsWith(".txt");
		if (!editable) {
			view.setKeyListener(null);
			view.setTextIsSelectable(true);
		}
		super.loadFile(filePath, loadListener);
	}

	@Override
	protected void showPage(int page) {
		showing = true;
		super.showPage(page);
		showing = false;
		undoStack.clear();
		redoStack.clear();
		dirty = false;
	}

	@Override
	protected CharSequence getPageText(int page) {
		// the single page, as edited
		return view.getText();
	}

	@Override
	public void setRevisingStyle(RevisingStyle style) {
		// the text carries no revision marks here
	}

	@Override
	public boolean isDocumentDirty() {
		return dirty;
	}

	@Override
	public void save(final SaveListener saveListener) {
		if (!editable) {
			view.post(new Runnable() {
				@Override
				public void run() {
					saveListener.onSaveFinished();
				}
			});
			return;
		}
		final String text = view.getText().toString();
		new Thread("DocumentSaver") {
			@Override
			public void run() {
				try {
					OutputStream out = new FileOutputStream(file);
					try {
						out.write(text.getBytes(Charset.forName("UTF-8")));
					} finally {
						out.close();
					}
					view.post(new Runnable() {
						@Override
						public void run() {
							if (text.equals(view.getText().toString())) {
								dirty = false;
							}
							saveListener.onSaveFinished();
						}
					});
				} catch (final IOException e) {
					view.post(new Runnable() {
						@Override
						public void run() {
							saveListener.onSaveError(e.getMessage(), e);
						}
					});
				}
			}
		}.start();
	}

	@Override
	public String getPlainText(int start, int end) {
		return null;
	}

	@Override
	public boolean setSelection(int start, int end) {
		return false;
	}

	@Override
	public int getSelectionStart() {
		return view.getSelectionStart();
	}

	@Override
	public int getSelectionEnd() {
		return view.getSelectionEnd();
	}

	@Override
	public SelectionListener setSelectionListener(SelectionListener listener) {
		SelectionListener previous = selectionListener;
		selectionListener = listener;
		return previous;
	}

	@Override
	public DocumentChangeListener setDocumentChangeListener(DocumentChangeListener listener) {
		DocumentChangeListener previous = documentChangeListener;
		documentChangeListener = listener;
		return previous;
	}

	@Override
	public boolean undo() {
		if (undoStack.isEmpty()) {
			return false;
		}
		Edit edit = undoStack.pop();
		replace(edit.start, edit.after, edit.before);
		redoStack.push(edit);
		return true;
	}

	@Override
	public boolean canUndo() {
		return false;
	}

	@Override
	public boolean redo() {
		if (redoStack.isEmpty()) {
			return false;
		}
		Edit edit = redoStack.pop();
		replace(edit.start, edit.before, edit.after);
		undoStack.push(edit);
		return true;
	}

	@Override
	public boolean canRedo() {
		return false;
	}

	private void replace(int start, String old, String replacement) {
		replaying = true;
		view.getEditableText().replace(start, start + old.length(), replacement);
		replaying = false;
	}

	@Override
	public List<String> listBookmarks() {
		return null;
	}

	@Override
	public void goToBookmark(String name) {
	}

	@Override
	public void setSpanStyle(int start, int end, SpanStyle style) {
		if (!editable || start >= end) {
			return;
		}
		Spannable text = view.getEditableText();
		if (style.bold != null) {
			restyle(text, start, end, StyleSpan.class, Typeface.BOLD, style.bold ? new StyleSpan(Typeface.BOLD) : null);
		}
		if (style.italic != null) {
			restyle(text, start, end, StyleSpan.class, Typeface.ITALIC, style.italic ? new StyleSpan(Typeface.ITALIC) : null);
		}
		if (style.underline != null) {
			restyle(text, start, end, UnderlineSpan.class, -1, style.underline ? new UnderlineSpan() : null);
		}
		if (style.strikethrough != null) {
			restyle(text, start, end, StrikethroughSpan.class, -1, style.strikethrough ? new StrikethroughSpan() : null);
		}
		if (style.fontSize != null) {
			restyle(text, start, end, AbsoluteSizeSpan.class, -1, new AbsoluteSizeSpan(style.fontSize, true));
		}
		if (style.textColor != null) {
			restyle(text, start, end, ForegroundColorSpan.class, -1, new ForegroundColorSpan(style.textColor));
		}
	}

	/**
	 * Takes spans of the kind off [start, end), keeping their parts outside it, then puts the new
	 * span (if any) on the range. A StyleSpan counts only when its style is the one given.
	 */
	private static void restyle(Spannable text, int start, int end, Class<? extends CharacterStyle> kind, int typeface,
			CharacterStyle span) {
		for (CharacterStyle old : text.getSpans(start, end, kind)) {
			if (old instanceof StyleSpan && ((StyleSpan) old).getStyle() != typeface) {
				continue;
			}
			int oldStart = text.getSpanStart(old);
			int oldEnd = text.getSpanEnd(old);
			text.removeSpan(old);
			if (oldStart < start) {
				text.setSpan(old, oldStart, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (oldEnd > end) {
				text.setSpan(oldStart < start ? copy(old) : old, end, oldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		if (span != null) {
			text.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private static CharacterStyle copy(CharacterStyle span) {
		if (span instanceof StyleSpan) {
			return new StyleSpan(((StyleSpan) span).getStyle());
		} else if (span instanceof AbsoluteSizeSpan) {
			return new AbsoluteSizeSpan(((AbsoluteSizeSpan) span).getSize(), ((AbsoluteSizeSpan) span).getDip());
		} else if (span instanceof ForegroundColorSpan) {
			return new ForegroundColorSpan(((ForegroundColorSpan) span).getForegroundColor());
		} else if (span instanceof StrikethroughSpan) {
			return new StrikethroughSpan();
		}
		return new UnderlineSpan();
	}

	@Override
	public SpanStyle getSpanStyle(int start, int end) {
		Spannable text = view.getEditableText();
		SpanStyle style = new SpanStyle();
		style.bold = covering(text, start, end, StyleSpan.class, Typeface.BOLD) != null;
		style.italic = covering(text, start, end, StyleSpan.class, Typeface.ITALIC) != null;
		style.underline = covering(text, start, end, UnderlineSpan.class, -1) != null;
		style.strikethrough = covering(text, start, end, StrikethroughSpan.class, -1) != null;
		AbsoluteSizeSpan size = (AbsoluteSizeSpan) covering(text, start, end, AbsoluteSizeSpan.class, -1);
		style.fontSize = size != null ? size.getSize()
				: Math.round(view.getTextSize() / view.getResources().getDisplayMetrics().scaledDensity);
		ForegroundColorSpan color = (ForegroundColorSpan) covering(text, start, end, ForegroundColorSpan.class, -1);
		style.textColor = color != null ? color.getForegroundColor() : view.getCurrentTextColor();
		return style;
	}

	/**
	 * The last-set span of the kind that covers the whole range, or null.
	 */
	private static CharacterStyle covering(Spannable text, int start, int end, Class<? extends CharacterStyle> kind,
			int typeface) {
		CharacterStyle found = null;
		for (CharacterStyle span : text.getSpans(start, end, kind)) {
			if (span instanceof StyleSpan && ((StyleSpan) span).getStyle() != typeface) {
				continue;
			}
			if (text.getSpanStart(span) <= start && text.getSpanEnd(span) >= end) {
				found = span;
			}
		}
		return found;
	}
}
