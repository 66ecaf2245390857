/*
 * Drives one document screen through its lifetime. onCreate(Bundle) resolves the file,
 * onCreate(File) sets the title and layout, initViews prepares the action bar, and initDocument
 * asks the subclass for a DocumentView, adds it to the container and starts the load. Each load
 * callback goes through runOnUiThread, which runs it on the UI thread whatever thread the loader
 * calls from. initDocument sets docView and docViewController, which onDestroy uses to stop the
 * load and release the view. documentFile is kept for sharing.
 */
package com.renrara.fjds.office;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renrara.fjds.R;
import com.renrara.fjds.utils.ShareUtil;
import com.renrara.fjds.utils.UriHelper;
import com.renrara.sdk.DocumentView;
import com.renrara.sdk.DocumentViewController;
import com.renrara.sdk.LoadListener;

import java.io.File;

/**
 * Common document screen: it reads the file from the intent, puts the engine's view into the
 * content container and loads the file into it. Subclasses choose the view and the layout.
 */
public abstract class BaseDocumentActivity extends ActionBarActivity {
	/**
	 * Null until initDocument has a view; it stays null when createDocView returns null or no file
	 * was found.
	 */
	protected DocumentViewController docViewController;
	private DocumentView docView;
	private File documentFile;

	/**
	 * Null when the engine for this document type is not available.
	 */
	protected abstract DocumentView createDocView();

	/**
	 * The layout must hold a container with the id doc_content_container.
	 */
	protected int getDocContentView() {
		return R.layout.doc_content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "file" extra wins; a file URI in the intent's data is the fallback.
		File file = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String path = extras.getString(DocumentOpenActivity.EXTRA_FILE_KEY);
			if (path != null) {
				file = new File(path);
			}
		}
		if (file == null && getIntent().getData() != null) {
			file = UriHelper.getFile(this, getIntent().getData());
		}

		// Without a file the activity ends here and onCreate(File) never runs. onDestroy still
		// runs, which is why it checks both fields for null.
		if (file == null) {
			Toast.makeText(this, R.string.doc_open_failed, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			onCreate(file);
		}
	}

	/**
	 * The layout must be set before initViews and initDocument look up the action bar and
	 * doc_content_container.
	 */
	protected void onCreate(File file) {
		documentFile = file;
		setTitle(file.getName());
		setContentView(getDocContentView());
		initViews();
		initDocument(file);
	}

	protected void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	protected void initDocument(File file) {
		docView = createDocView();
		// finish() does not end the current call; the return keeps the null view out of the steps
		// below, and docViewController stays null.
		if (docView == null) {
			Toast.makeText(this, R.string.doc_open_failed, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		docViewController = docView.getController();
		ViewGroup container = (ViewGroup) findViewById(R.id.doc_content_container);
		container.addView(docView.asView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Load progress appears as the action bar subtitle, which is cleared again on success
		// before the subclass hook runs.
		docViewController.loadFile(file.getAbsolutePath(), new LoadListener() {
			@Override
			public void onDocumentLoaded() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getSupportActionBar().setSubtitle(null);
						BaseDocumentActivity.this.onDocumentLoaded();
					}
				});
			}

			@Override
			public void onProgressChanged(final int progress) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getSupportActionBar().setSubtitle(getString(R.string.doc_loading_progress, progress));
					}
				});
			}

			@Override
			public void onError(final String message, Throwable exception) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A load error shows the engine's message and closes the screen; nothing
						// here retries.
						Toast.makeText(BaseDocumentActivity.this, message, Toast.LENGTH_LONG).show();
						finish();
					}
				});
			}

			@Override
			public void onWrongPassword() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A wrong password also closes the screen; no password is asked for here.
						Toast.makeText(BaseDocumentActivity.this, R.string.doc_wrong_password, Toast.LENGTH_LONG).show();
						finish();
					}
				});
			}
		});
	}

	/**
	 * Called on the UI thread once the document is loaded.
	 */
	protected void onDocumentLoaded() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.doc_base, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// Up acts as Back, so a viewer with unsaved edits asks first.
			onBackPressed();
			return true;
		} else if (id == R.id.action_share) {
			// documentFile is set in onCreate(File), so sharing depends on that having run.
			ShareUtil.share(this, getSupportFragmentManager(), documentFile, documentFile.getName());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Loading is stopped before the view is destroyed. Both fields are null when no file was
		// found or the engine was missing.
		if (docViewController != null) {
			docViewController.stopLoading();
		}
		if (docView != null) {
			docView.destroy();
		}
		super.onDestroy();
	}
}
