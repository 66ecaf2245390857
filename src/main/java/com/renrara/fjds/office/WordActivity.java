/*
 * An editing screen for a word-processing document, built on a base document activity. It wires a
 * toolbar of undo, redo and font buttons, and tracks the selection and whether there are unsaved
 * changes. Selection callbacks cache the selected range and its span style; toolbar clicks change
 * that cached style and apply it back over the same range. Document-change callbacks keep a dirty
 * flag that switches the Save and Share menu items. Saving shows a non-cancellable dialog fragment
 * that is removed on finish, error or cancel, and pressing back with unsaved changes asks for
 * confirmation first.
 */
package com.renrara.fjds.office;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.renrara.fjds.R;
import com.renrara.sdk.DocumentChangeListener;
import com.renrara.sdk.DocumentView;
import com.renrara.sdk.DocumentViewFactory;
import com.renrara.sdk.SelectionListener;
import com.renrara.sdk.WordViewController;

import java.io.File;

public class WordActivity extends BaseDocumentActivity implements SelectionListener, DocumentChangeListener, View.OnClickListener {
    /**
     * Local copy of the controller's dirty state, written only in onDocumentChanged, so the menu
     * is rebuilt only when the state actually flips.
     */
    private boolean documentDirty;
    /**
     * Selection bounds from the last onSelectionChanged call; both stay 0 until the first
     * callback.
     */
    private int selectionStart;
    private int selectionEnd;
    /**
     * Style of the cached selection, edited in place by the toolbar; while it is null, every style
     * and size button does nothing.
     */
    private WordViewController.SpanStyle style;

    @Override
    protected DocumentView createDocView() {
        return DocumentViewFactory.newWordView(this);
    }

    @Override
    protected int getDocContentView() {
        return R.layout.main_word_doc;
    }

    @Override
    protected void onCreate(File documentFile) {
        super.onCreate(documentFile);
    }

    @Override
    protected void initDocument(File documentFile) {
        super.initDocument(documentFile);
        // The cast assumes the base class holds a WordViewController; any other controller type
        // throws ClassCastException here and in every handler below.
        WordViewController controller = (WordViewController) docViewController;
        controller.setRevisingStyle(WordViewController.RevisingStyle.FinalStat);
        // These registrations feed the cached selection, the style and the dirty flag.
        controller.setSelectionListener(this);
        controller.setDocumentChangeListener(this);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Every toolbar button routes to this activity's onClick, which dispatches on the view id.
        findViewById(R.id.word_action_undo).setOnClickListener(this);
        findViewById(R.id.word_action_redo).setOnClickListener(this);

        findViewById(R.id.word_action_fontsize_add).setOnClickListener(this);
        findViewById(R.id.word_action_fontsize_minus).setOnClickListener(this);
        findViewById(R.id.word_action_fontstyle_bold).setOnClickListener(this);
        findViewById(R.id.word_action_fontstyle_italic).setOnClickListener(this);
        findViewById(R.id.word_action_fontstyle_underline).setOnClickListener(this);
        findViewById(R.id.word_action_fontstyle_linethrouth).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.doc_word, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Share and Save are mutually exclusive: Share only when there are no unsaved edits, Save
        // only when there are; this runs again whenever onDocumentChanged calls
        // invalidateOptionsMenu.
        menu.findItem(R.id.action_share).setEnabled(!documentDirty);
        menu.findItem(R.id.action_save).setEnabled(documentDirty);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        // Save is consumed only when dirty; when clean, the item falls through to the base class.
        if (id == R.id.action_save) {
            if (documentDirty) {
                save();
                handled = true;
            }
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onSelectionChanged() {
        WordViewController controller = (WordViewController) docViewController;
        selectionStart = controller.getSelectionStart();
        selectionEnd = controller.getSelectionEnd();
        // The style is fetched once per selection change, so later clicks reuse and mutate this
        // object rather than re-reading it.
        style = controller.getSpanStyle(selectionStart, selectionEnd);
    }

    @Override
    public void onBackPressed() {
        WordViewController controller = (WordViewController) docViewController;
        // Asks the controller directly rather than the cached documentDirty field.
        if (controller.isDocumentDirty()) {
            DialogFragment d = new DialogFragment() {
                @Override
                public Dialog onCreateDialog(Bundle savedInstanceState) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WordActivity.this);
                    builder.setTitle(R.string.doc_word_exit_confirm_title);
                    builder.setMessage(R.string.doc_word_exit_confirm_message);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Calls the base implementation directly, skipping this override so
                            // the dirty check does not reopen the dialog.
                            WordActivity.super.onBackPressed();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    return builder.create();

                }
            };
            d.show(getSupportFragmentManager(), "CONFIRM_EXIT");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // getUnicodeChar returns 0 when the key and its meta state produce no printable character,
        // as with Ctrl held down.
        final int aChar = event.getUnicodeChar();

        // Ctrl+S saves the document
        if (aChar == 0) {
            int metaState =  event.getMetaState();
            // Clears the Ctrl bits, so the test below passes only when no other modifier is held;
            // for example, Ctrl+Shift+S keeps the Shift bit and is ignored.
            metaState = metaState & ~KeyEvent.META_CTRL_MASK;
            if (KeyEvent.metaStateHasNoModifiers(metaState)) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_S:
                        // Unlike the menu path, this saves without checking the dirty flag.
                        save();
                        break;
                }
            }
        }

        // The event always reaches the base class, even after a save.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared tag that lets dismissSaveDialog find the fragment added by showSaveDialog.
     */
    private static final String TAG_SAVE = "Word.Save";

    /**
     * Shows the dialog before starting the save; progress updates are ignored.
     */
    private void save() {
        showSaveDialog();
        WordViewController controller = (WordViewController) docViewController;
        controller.save(new WordViewController.SaveListener() {
            @Override
            public void onSaveProgressChanged(int progress) {

            }

            @Override
            public void onSaveFinished() {
                dismissSaveDialog();
                // Re-reads the controller's dirty state so the menu matches the save result; the
                // error and cancel paths below do the same.
                onDocumentChanged();
            }

            @Override
            public void onSaveError(String message, Throwable cause) {
                dismissSaveDialog();
                onDocumentChanged();
            }

            @Override
            public void onSaveCancelled() {
                dismissSaveDialog();
                onDocumentChanged();
            }
        });
    }

    private void showSaveDialog() {
        DialogFragment dialog = new DialogFragment() {

        };
        // Non-cancellable, so back or an outside tap cannot remove it while a save runs.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), TAG_SAVE);
    }

    private void dismissSaveDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAG_SAVE);
        // Does nothing when no fragment with the tag is found.
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.word_action_undo) {
            WordViewController controller = (WordViewController) docViewController;
            controller.undo();
        } else if (id  == R.id.word_action_redo) {
            WordViewController controller = (WordViewController) docViewController;
            controller.redo();
        } else if (id == R.id.word_action_fontsize_add) {
            WordViewController controller = (WordViewController) docViewController;
            // Skipped when the style or its size is null; for example, a size of 12 becomes 13 and
            // is applied to the cached range.
            if(style != null && style.fontSize != null) {
                style.fontSize++;
                controller.setSpanStyle(selectionStart, selectionEnd, style);
            }
        } else if (id == R.id.word_action_fontsize_minus) {
            WordViewController controller = (WordViewController) docViewController;
            if(style != null && style.fontSize != null) {
                // Decrements the same cached size, so two presses starting from 12 give 10.
                style.fontSize--;
                controller.setSpanStyle(selectionStart, selectionEnd, style);
            }
        } else if (id == R.id.word_action_fontstyle_bold) {
            WordViewController controller = (WordViewController) docViewController;
            if(style != null) {
                // Toggles through negative: null or false becomes true, and true becomes false.
                style.bold = negative(style.bold);
                controller.setSpanStyle(selectionStart, selectionEnd, style);
            }
        } else if (id == R.id.word_action_fontstyle_italic) {
            WordViewController controller = (WordViewController) docViewController;
            if(style != null) {
                style.italic = negative(style.italic);
                controller.setSpanStyle(selectionStart, selectionEnd, style);
            }
        } else if (id == R.id.word_action_fontstyle_underline) {
            WordViewController controller = (WordViewController) docViewController;
            if(style != null) {
                style.underline = negative(style.underline);
                controller.setSpanStyle(selectionStart, selectionEnd, style);
            }
        } else if (id == R.id.word_action_fontstyle_linethrouth) {
            WordViewController controller = (WordViewController) docViewController;
            if(style != null) {
                style.strikethrough = negative(style.strikethrough);
                controller.setSpanStyle(selectionStart, selectionEnd, style);
            }
        }
    }

    /**
     * Treats null as false and then inverts it, so an unknown flag always turns on at the first
     * press.
     */
    private boolean negative(Boolean bool) {
        return !(bool != null && bool);
    }

    @Override
    public void onDocumentChanged() {
        WordViewController controller = (WordViewController) docViewController;
        // The flag and menu change only when the controller disagrees with the cached value;
        // invalidateOptionsMenu then leads to onPrepareOptionsMenu, which re-enables the items.
        if (documentDirty !=  controller.isDocumentDirty()) {
            documentDirty = !documentDirty;
            invalidateOptionsMenu();
        }
    }
}
