/*
 * Runs a tabbed browser: each tab header in the tabs container is paired with a WebView in the
 * contents FrameLayout through the tab's tag, which holds the WebView's view id as text. When a
 * page opens a new window, a WebView gets a free id from a fixed pool and becomes the shown tab.
 * Closing a tab removes both views and selects a neighbour, or reloads the start page in the main
 * WebView when no tab is left. currentTab is an index into the headers and reflowTabs scrolls the
 * header strip to keep it in view. Downloads from any WebView go to the public downloads directory
 * with progress notifications.
 */
package com.renrara.fjds;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrara.fjds.office.DocumentOpenActivity;
import com.renrara.fjds.utils.DownloadTask;
import com.renrara.fjds.utils.FileUtil;
import com.renrara.fjds.utils.IDGenerator;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class TabBrowserFragment extends Fragment implements BackPressedSupport {

	/**
	 * Pool of view ids for WebViews, with the first reserved for the main view, so at most eleven
	 * windows can exist at once.
	 */
	private static int[] IDS = { R.id.web_view_main, R.id.web_view_1,
			R.id.web_view_2, R.id.web_view_3, R.id.web_view_4, R.id.web_view_5,
			R.id.web_view_6, R.id.web_view_7, R.id.web_view_8, R.id.web_view_9,
			R.id.web_view_10 };
	private static String DEF_URL = "file:///android_asset/zh/index.html";

	private ViewGroup tabs = null;
	private FrameLayout contents = null;
	private WebView mainWebView = null;
	/**
	 * Position of the shown tab among the children of tabs, or -1 when none is selected; it is an
	 * index, not an id, so it must be shifted whenever an earlier tab is removed.
	 */
	private int currentTab = -1;

	private WebViewClient webViewClient = new WebViewClient() {
	};

	private WebChromeClient webChromeClient = new WebChromeClient() {

		// Takes a free id, builds and configures a WebView, adds it as the shown tab, then hands
		// it to WebView through the transport and sends the message so the new page loads into it;
		// with no free id, or after the view is destroyed, the default handling is used.
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {
			if (tabs != null) {
				int newID = findID();
				if (newID != -1) {
					WebView newWebView = createWebView(newID);
					setUpWebView(newWebView);
					addWindow(newWebView, true);
					WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
					transport.setWebView(newWebView);
					resultMsg.sendToTarget();
					return true;
				}
			}
			return super.onCreateWindow(view, isDialog, isUserGesture,
					resultMsg);
		}

		@Override
		public void onCloseWindow(WebView window) {
			// A page calling window.close() removes its tab exactly as the close button does.
			removeWindow(window);
			super.onCloseWindow(window);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (tabs != null) {
				// Titles can arrive for a window whose tab was already removed, so a -1 index is
				// ignored.
				int tabIndex = getTabIndex(view.getId());
				if (tabIndex != -1) {
					View tab = tabs.getChildAt(tabIndex);
					setTabTitle(tab, title);
				}
			}
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Once loading finishes, the page's current title is copied to the tab as well; null
			// or empty titles are skipped so the loading label is not blanked.
			if (tabs != null && newProgress == 100) {
				String title = view.getTitle();
				if (title != null && !title.isEmpty()) {
					int tabIndex = getTabIndex(view.getId());
					if (tabIndex != -1) {
						View tab = tabs.getChildAt(tabIndex);
						setTabTitle(tab, title);
					}
				}
			}
			super.onProgressChanged(view, newProgress);
		}

	};

	private OnClickListener tabTitleListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The title and close views sit directly inside the tab view, so their parent is the
			// tab whose tag holds the window id.
			View tab = (View) v.getParent();
			int windowID = getTabBindID(tab);
			navigateTo(windowID);
		}

	};

	private OnClickListener tabCloseListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (tabs != null) {
				View tab = (View) v.getParent();
				int windowID = getTabBindID(tab);
				View window = contents.findViewById(windowID);
				removeWindow(window);
			}
		}

	};

	private OnLayoutChangeListener contentsLayoutChangeListener = new OnLayoutChangeListener() {

		@Override
		public void onLayoutChange(View v, int left, int top, int right,
				int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// Only a change in width can change which tabs fit in the strip, so height-only
			// changes do not trigger a scroll.
			if (right - left != oldRight - oldLeft) {
				reflowTabs();
			}
		}

	};

	private WebDownloadListener downloadListener = new WebDownloadListener();

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The main WebView starts loading the start page before it is added, and is added as the
		// first and shown tab.
		View root = inflater.inflate(R.layout.folder_global_search, container,
				false);
		tabs = (ViewGroup) root.findViewById(R.id.global_search_tabs);
		tabs.addOnLayoutChangeListener(contentsLayoutChangeListener);
		contents = (FrameLayout) root.findViewById(R.id.global_search_contents);
		mainWebView = createWebView(R.id.web_view_main);
		setUpWebView(mainWebView);
		setUpMainWebView(mainWebView);
		addWindow(mainWebView, true);
		return root;
	}

	@Override
	public void onDestroyView() {
		// With tabs null, every method guarded by tabs != null does nothing, so WebView callbacks
		// arriving after the view is gone are ignored.
		currentTab = -1;
		mainWebView = null;
		contents = null;
		tabs = null;
		downloadListener.cancel();
		super.onDestroyView();
	}

	private int findID() {
		// Returns the first pool id with no view in contents, so ids free up for reuse as windows
		// close; for example with the main view and web_view_1 open it returns web_view_2.
		if (tabs != null)
			for (int id : IDS) {
				if (contents.findViewById(id) == null)
					return id;
			}
		return -1;
	}

	private void setTabState(View tab, int tabIndex, boolean visible) {
		tab.setBackgroundResource(visible ? R.drawable.web_tab_bg_active
				: R.drawable.web_tab_bg_normal);
	}

	private void setTabTitle(View tab, CharSequence cs) {
		((TextView) tab.findViewById(R.id.global_search_tab_title))
				.setText(cs);
	}

	private void setWindowState(View window, boolean visible) {
		window.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * The WebView fills the FrameLayout so every stacked window covers the same area.
	 */
	private WebView createWebView(int id) {
		WebView newWebView = new WebView(getActivity());
		newWebView.setId(id);
		newWebView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return newWebView;
	}

	private void addWindow(WebView webView, boolean navigateTo) {
		if (tabs != null) {
			// If a view with this id is already in contents, no second tab is made and the call
			// only switches to it when navigateTo is set.
			if (contents.findViewById(webView.getId()) == null) {
				View tab = LayoutInflater.from(getActivity()).inflate(
						R.layout.folder_global_search_tab, tabs, false);
				// Stored as a decimal string and read back by getTabBindID.
				tab.setTag(String.valueOf(webView.getId()));
				tab.findViewById(R.id.global_search_tab_title)
						.setOnClickListener(tabTitleListener);
				tab.findViewById(R.id.global_search_tab_close)
						.setOnClickListener(tabCloseListener);
				// The new tab is appended, so the current child count is its index.
				int addIndex = tabs.getChildCount();
				tabs.addView(tab);
				contents.addView(webView);
				// Every new tab starts inactive and hidden with the loading label; only navigateTo
				// makes it shown.
				setTabState(tab, addIndex, false);
				setTabTitle(tab, getText(R.string.browser_loading_title));
				setWindowState(webView, false);
			}
			if (navigateTo)
				navigateTo(webView.getId());
		}
	}

	private int getTabIndex(int windowID) {
		int tabIndex;
		// Linear scan of tag ids; returns -1 when no tab is bound to the window.
		for (tabIndex = 0; tabIndex < tabs.getChildCount(); tabIndex++) {
			int bindID = getTabBindID(tabs.getChildAt(tabIndex));
			if (bindID == windowID) {
				return tabIndex;
			}
		}
		return -1;
	}

	private int getTabBindID(View tab) {
		return Integer.parseInt(tab.getTag().toString());
	}

	private boolean navigateTo(int windowID) {
		if (tabs != null) {
			int tabIndex = getTabIndex(windowID);
			if (tabIndex != -1) {
				return navigateToIndex(tabIndex);
			}
		}
		return false;
	}

	private boolean navigateToIndex(int tabIndex) {
		// Returns true even when the tab is already shown. Example: currentTab 0 and tabIndex 2
		// hide tab 0 and its window, show tab 2 and its window, set currentTab to 2 and scroll it
		// into view.
		if (tabs != null && tabIndex != -1) {
			if (tabIndex != currentTab) {
				View oldTab = (currentTab == -1 ? null : tabs
						.getChildAt(currentTab));
				View newTab = tabs.getChildAt(tabIndex);
				int oldWindowID = (oldTab == null ? -1 : getTabBindID(oldTab));
				int newWindowID = getTabBindID(newTab);
				View oldWindow = contents.findViewById(oldWindowID);
				View newWindow = contents.findViewById(newWindowID);
				// A tag whose window is missing from contents means headers and windows are out of
				// step.
				if ((oldWindowID != -1 && oldWindow == null)
						|| newWindow == null) {
					throw new IllegalStateException();
				}
				if (oldWindowID != -1) {
					setTabState(oldTab, currentTab, false);
					setWindowState(oldWindow, false);
				}
				setTabState(newTab, tabIndex, true);
				setWindowState(newWindow, true);
				currentTab = tabIndex;
				reflowTabs();
			}
			return true;
		}
		return false;
	}

	private boolean removeWindow(View webView) {
		// Nothing is removed unless a tab is selected; the result is false then and when the
		// window has no tab.
		if (tabs != null && currentTab != -1) {
			int tabIndex = getTabIndex(webView.getId());
			if (tabIndex != -1) {
				View oldTab = tabs.getChildAt(tabIndex);
				WebView oldWindow = (WebView)contents.findViewById(webView.getId());
				if (oldTab == null || oldWindow == null) {
					throw new IllegalStateException();
				}
				setTabState(oldTab, tabIndex, false);
				setWindowState(oldWindow, false);
				tabs.removeView(oldTab);
				contents.removeView(oldWindow);
				// Loading a blank page after the view is detached stops whatever the removed page
				// was doing.
				oldWindow.loadUrl("about:blank");
				// Example with tabs A, B, C and currentTab 2: removing A shifts currentTab to 1,
				// still C; removing C leaves two tabs, so the index is clamped to 1 and B is
				// shown; removing a middle current tab shows the tab that slid into its index.
				if (tabIndex < currentTab) {
					currentTab--;
				} else if (tabIndex == currentTab) {
					// Reset first so navigateToIndex treats the old tab, already removed, as
					// absent.
					currentTab = -1;
					int tabCount = tabs.getChildCount();
					if (tabCount > 0) {
						if (tabIndex >= tabCount)
							tabIndex = tabCount - 1;
						return navigateToIndex(tabIndex);
					} else {
						// With the last tab closed, the main WebView has its history cleared,
						// reloads the start page and is added again as the only tab.
						setUpMainWebView(mainWebView);
						addWindow(mainWebView, true);
					}
				}
				return true;
			}
		}
		return false;
	}

	private void reflowTabs() {
		if (tabs != null && currentTab != -1) {
			// Assumes every tab has the same width from the dimension resource and that tabs sits
			// directly in a HorizontalScrollView.
			int tabWidth = getResources().getDimensionPixelSize(
					R.dimen.folder_global_search_tab_width);
			HorizontalScrollView scrollView = (HorizontalScrollView) tabs
					.getParent();
			int scrollWidth = scrollView.getWidth();
			int scrollX = scrollView.getScrollX();
			int scrollY = scrollView.getScrollY();
			// A zero width means the strip is not laid out yet, so there is nothing to scroll.
			if (scrollWidth != 0) {
				int tabStart = currentTab * tabWidth;
				int tabEnd = tabStart + tabWidth;
				// Example with tab width 100, strip width 300, scrollX 500 and currentTab 2: the
				// tab spans 200 to 300, wholly left of the view, so it is centred with
				// scrollTo(100); a partly visible tab is only brought to the nearest edge.
				if (tabStart < scrollX) {
					// need scroll left
					if (tabEnd < scrollX) {
						scrollView.scrollTo(tabStart
								- (scrollWidth - tabWidth) / 2, scrollY);
					} else {
						scrollView.scrollTo(tabStart, scrollY);
					}
				} else if (scrollX + scrollWidth < tabEnd) {
					// need scroll right
					if (scrollX + scrollWidth < tabStart) {
						scrollView.scrollTo(tabStart
								- (scrollWidth - tabWidth) / 2, scrollY);
					} else {
						// Aligns the tab's right edge with the strip's right edge.
						scrollView.scrollTo(tabEnd - scrollWidth, scrollY);
					}
				}
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView(WebView webView) {
		webView.setBackgroundColor(Color.WHITE);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Needed for WebView to call onCreateWindow when a page opens a new window.
		webSettings.setSupportMultipleWindows(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		// All WebViews share one client, one chrome client and one download listener.
		webView.setDownloadListener(downloadListener);
	}

	private void setUpMainWebView(WebView webView) {
		// Clearing history keeps back presses from returning to pages left over from before a
		// reset.
		webView.clearHistory();
		webView.loadUrl(DEF_URL);
	}

	@Override
	public boolean onBackPressed() {
		if (tabs != null && currentTab != -1) {
			View tab = tabs.getChildAt(currentTab);
			int windowID = getTabBindID(tab);
			WebView window = (WebView)contents.findViewById(windowID);
			if (window.canGoBack()) {
				window.goBack();
				return true;
			}
		}
		return false;
	}
	
	private class WebDownloadListener implements DownloadListener {
		
		/**
		 * Downloads started here; each task removes itself once cancelled or finished.
		 */
		private List<DownloadTask> tasks = new ArrayList<DownloadTask>();		

		public void cancel() {
			for (DownloadTask task : tasks) {
				if (!task.isCancelled()) {
					task.cancel(true);
				}
			}
		}

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {

			// Without an attached activity there is no context for notifications, so the download
			// is dropped.
			final Context context = getActivity();
			if (context == null)
				return;

			URL _url;
			try {
				_url = new URL(url);
			} catch (MalformedURLException e) {
				return;
			}
			// The file name is the last segment of the decoded URL path; for example
			// /docs/a%20b.pdf becomes a b.pdf, and if decoding fails the encoded path is used.
			String urlFile = _url.getFile();
			try {
				urlFile = URLDecoder.decode(urlFile, "UTF-8");
			} catch (Exception e) {
			}
			File downloadDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			File origFile = new File(downloadDir, new File(urlFile).getName());
			final File saveFile = FileUtil.checkExitsFile(origFile);
			// Serves as both the notification id and the pending intent request code, so each
			// download keeps its own notification.
			final int taskID = IDGenerator.generateNewId();
			final DownloadTask task = new DownloadTask() {

				private NotificationManager manager;
				private Notification.Builder builder;

				@Override
				protected void onPreExecute() {
					manager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					builder = new Notification.Builder(context);
					builder.setSmallIcon(R.drawable.ic_launcher);
					builder.setWhen(System.currentTimeMillis());
					builder.setProgress(0, 0, false);
					builder.setTicker(context.getText(R.string.browser_downloading));
					builder.setContentTitle(saveFile.getName());
					builder.setContentText(context.getString(
							R.string.browser_download_progress,
							String.valueOf(0)));
					manager.notify(taskID, builder.getNotification());
				}

				@Override
				protected void onProgressUpdate(Integer... values) {
					// values[0] is treated as a percentage, matching the maximum of 100.
					builder.setProgress(100, values[0], false);
					builder.setContentText(context.getString(
							R.string.browser_download_progress,
							String.valueOf(values[0])));
					manager.notify(taskID, builder.getNotification());
				}

				@Override
				protected void onCancelled() {
					// A cancelled download has its notification removed rather than marked failed.
					manager.cancel(taskID);
					tasks.remove(this);
					super.onCancelled();
				}

				@Override
				protected void onPostExecute(Boolean result) {
					// On success, tapping the notification opens the saved file in
					// DocumentOpenActivity and a toast shows its path.
					if (result) {
						builder.setProgress(100, 100, false);
						builder.setContentText(context
								.getString(R.string.browser_download_finish));
						builder.setAutoCancel(true);
						Intent intent = new Intent(context,
								DocumentOpenActivity.class);
						intent.putExtra(DocumentOpenActivity.EXTRA_FILE_KEY, saveFile.getAbsolutePath());
						// The download's own id as request code keeps each finished download's
						// intent, and FLAG_CANCEL_CURRENT keeps a stale file path from being reused.
						PendingIntent contentIntent = PendingIntent
								.getActivity(context, taskID, intent,
										PendingIntent.FLAG_CANCEL_CURRENT);
						builder.setContentIntent(contentIntent);
						manager.notify(taskID, builder.getNotification());
						Toast.makeText(
								context,
								context.getString(
										R.string.browser_download_finish_toast,
										saveFile.getAbsoluteFile()),
								Toast.LENGTH_LONG).show();
					} else {
						builder.setProgress(100, 100, false);
						builder.setContentText(context
								.getString(R.string.browser_download_fail));
						builder.setAutoCancel(true);
						// A failed download's notification gets an intent with no target, so
						// tapping it only dismisses it.
						builder.setContentIntent(PendingIntent.getActivity(
								context, 0, new Intent(), 0));
						manager.notify(taskID, builder.getNotification());
					}
					tasks.remove(this);
				}

			};
			tasks.add(task);
			// The task receives the source URL and the destination path.
			task.execute(url, saveFile.getAbsolutePath());
		}

	}

}
