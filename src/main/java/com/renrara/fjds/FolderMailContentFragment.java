/*
 * Lists the stored attachments of one email account, given by the mail address in the fragment
 * arguments, and downloads an attachment over IMAP when the user opens one that is not on disk
 * yet. updateFiles takes the attachment records from the attachment manager and sorts them. It
 * runs in onCreate and again when an attachments broadcast names this address. onPrepareData
 * returns true only when the local file exists; otherwise a confirm dialog starts
 * EmailDownloadTask. That task fetches the body part, decodes it and writes it to the attachment's
 * path while a progress dialog is shown.
 */
package com.renrara.fjds;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toast;

import com.renrara.fjds.analytics.Analytics;
import com.renrara.fjds.dao.DAOFactory;
import com.renrara.fjds.dao.EmailAccountManager;
import com.renrara.fjds.mail.MessagingException;
import com.renrara.fjds.mail.store.ImapResponseParser;
import com.renrara.fjds.mail.store.ImapStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.james.mime4j.codec.Base64InputStream;
import org.apache.james.mime4j.codec.QuotedPrintableInputStream;

public class FolderMailContentFragment extends
		FolderAbstractedContentFragment<EmailFileWrapper> {

	private static final int CONTAINER_ID = R.id.folder_list_content_container;
	private static final String ARGS_MAIL_ADDRESS = "mailAddress";
	private static final String TAG_DOWNLOADING_DIALOG = "Mail.Downloading";
	private static final String TAG_UNDOWNLOAD_DIALOG = "Mail.Undownload";
	private String mailAddress;

	/**
	 * The address travels in the arguments so that it survives when the system recreates the
	 * fragment; onCreate refuses to run without it.
	 */
	public static FolderMailContentFragment create(String mailAddress) {
		FolderMailContentFragment f = new FolderMailContentFragment();

		Bundle args = new Bundle();
		args.putString(ARGS_MAIL_ADDRESS, mailAddress);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null && args.containsKey(ARGS_MAIL_ADDRESS)) {
			mailAddress = args.getString(ARGS_MAIL_ADDRESS);
		} else {
			throw new IllegalArgumentException();
		}

		// Newest first, as the folder list's mail items are ordered by time; super.onCreate has
		// just set the order to by-name.
		order = FolderOrder.TIME;
		// Filled before any view exists. Later refreshes come only from the receiver.
		updateFiles();
		
		getActivity().registerReceiver(
				receiver, 
				new IntentFilter("com.renrara.fjds.AppIntent.BOARDCAST_EMAIL_ATTACHMENTS")
				);
	}
	
	/**
	 * Broadcasts without extras, or for other accounts, are ignored. While adapter is still null
	 * the broadcast is dropped entirely, files included.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle data = intent.getExtras();
			if (data == null) {
				return;
			}
			// A missing address key gives null from getString, so equals is false and nothing
			// happens.
			if (mailAddress.equals(data.getString("com.renrara.fjds.AppIntent.KEY_EMAIL_ATTACHMENTS_ADDRESS"))) {
				if (adapter != null) {
					updateFiles();
					adapter.notifyDataSetChanged();
				}
			}
		}
		
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.folder_mail_menu, menu);
	}

	/**
	 * A missing local file means the attachment was never downloaded. Returning false stops the
	 * open while the dialog asks first. After a download, onPostExecute neither refreshes the list
	 * nor opens the file, so the user opens it again.
	 */
	@Override
	protected boolean onPrepareData(final EmailFileWrapper file) {
		boolean ret;

		File f = new File(file.getAbsolutePath());
		if (f.exists()) {
			ret = true;
		} else {
			DialogFragment dialogFragment = new DialogFragment() {
				@Override
				public Dialog onCreateDialog(Bundle savedInstanceState) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							FolderMailContentFragment.this.getActivity());
					builder.setTitle(R.string.mail_download_title);
					builder.setMessage(R.string.mail_download_message);
					builder.setPositiveButton(R.string.mail_download_confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									startDownload(file);
								}
							});
					builder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					return builder.create();
				}
			};
			dialogFragment.show(getFragmentManager(), TAG_UNDOWNLOAD_DIALOG);
			ret = false;
		}

		return ret;
	}

	/**
	 * Wraps the task in a non-cancelable progress dialog. onPostExecute closes it and tells of a
	 * failed download.
	 */
	private void startDownload(final EmailFileWrapper file) {
		new EmailDownloadTask() {

			@Override
			protected void onPreExecute() {
				showDialog();
			}

			@Override
			protected void onPostExecute(Integer result) {
				dismissDialog();
				// getActivity can be null when the download ends after the fragment has left its
				// activity, and the toast needs a context. Every non-success code gives the same
				// message.
				if (result != EmailDownloadTask.ERROR_SUCCESS && getActivity() != null) {
					Toast.makeText(getActivity(), R.string.mail_download_error, Toast.LENGTH_SHORT).show();
				}
			}

			private void showDialog() {
				DialogFragment dialogFragment = new DialogFragment() {

					@Override
					public Dialog onCreateDialog(Bundle savedInstanceState) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								FolderMailContentFragment.this.getActivity());
						builder.setTitle(R.string.mail_download_title);
						builder.setMessage(R.string.mail_download_downloading);
						return builder.create();
					}
				};
				// Not cancelable, so the dialog stays until dismissDialog removes it when the task
				// ends.
				dialogFragment.setCancelable(false);
				dialogFragment.show(getFragmentManager(),
						TAG_DOWNLOADING_DIALOG);
			}

			private void dismissDialog() {
				FragmentManager fm = getFragmentManager();
				// Looked up by tag so removal happens only if the dialog is still attached. The
				// download may end after this fragment was detached or its state saved.
				Fragment f = fm == null ? null : fm.findFragmentByTag(TAG_DOWNLOADING_DIALOG);
				if (f != null) {
					fm.beginTransaction().remove(f).commitAllowingStateLoss();
				}
			}
		}.execute(getActivity(), file);
	}

	@Override
	protected void updateFiles() {
		// Cleared and refilled in place, then sorted with the comparator the base class picks for
		// the current order.
		files.clear();
		files.addAll(DAOFactory.getEmailAttachmentManager(getActivity()).getAttachments(mailAddress));
		Collections.sort(files, probeOrder(order));
	}
	
	@Override
	protected void addOpenFileExtra(Intent intent) {
		super.addOpenFileExtra(intent);
		intent.putExtra("current", false);
	}

	@Override
	protected int getContainerID() {
		return CONTAINER_ID;
	}

	@Override
	protected int getSortGroupID() {
		return R.id.folder_mail_sort_group;
	}
	
	@Override
	public void onDestroy() {
		// Must match the activity used for registerReceiver in onCreate.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		Analytics.onFragmentStart(this);
		// Pages are named by mail address. onStop ends the same page before reporting the fragment
		// stop.
		Analytics.onPageStart(getActivity(), mailAddress);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Analytics.onFragmentResume(this);
	}
	
	@Override
	public void onPause() {
		Analytics.onFragmentPause(this);
		super.onPause();
	}
	
	@Override
	public void onStop() {
		Analytics.onPageEnd(getActivity(), mailAddress);
		Analytics.onFragmentStop(this);
		super.onStop();
	}
	
	/**
	 * Runs the IMAP fetch off the main thread. The static base keeps no fragment reference;
	 * context and attachment arrive through params.
	 */
	private static class EmailDownloadTask extends AsyncTask<Object, Void, Integer> {
        /**
         * Only ERROR_SUCCESS is told apart by the caller. ERROR_FILE means no FETCH response
         * carried a BODY item.
         */
        private static final int ERROR_SUCCESS = 0;
        private static final int ERROR_ACCOUNT = 1;
        private static final int ERROR_ENCODE = 2;
        private static final int ERROR_IO = 3;
        private static final int ERROR_FILE = 4;
		private static final int ERROR_OTHER = 5;

		@Override
		protected Integer doInBackground(Object... params) {
			Context context = (Context)params[0];
			EmailFileWrapper file = (EmailFileWrapper)params[1];

			EmailAccountManager eam = DAOFactory.getEmailAccountManager(context);
			EmailAccount account = eam.getAccount(file.getMailAddress());
			// An attachment whose account was removed fails before any connection is opened.
			if (account == null) {
				return ERROR_ACCOUNT;
			}
			ImapStore.ImapConnection con = null;
			try {
				Account acc = new Account(account.uri);
				ImapStore store = new ImapStore(acc);

				String uid = file.getUID();
				String section = file.getSection();
				String encoding = file.getEncoding();

				File tmp = new File(file.getAbsolutePath());
				// The return of mkdirs is ignored. If the directory cannot be made, opening the
				// output stream throws and yields ERROR_IO.
				tmp.getParentFile().mkdirs();

				InputStream is;
				con = store.getConnection();
				// Only INBOX is selected, so the attachment's UID is looked up in that mailbox.
				con.executeSimpleCommand("SELECT INBOX");
				// BODY.PEEK fetches the part without setting the message's \Seen flag. For
				// example, uid "42" and section "2" send UID FETCH 42 (BODY.PEEK[2]).
				List<ImapResponseParser.ImapResponse> fetch = con.executeSimpleCommand(String
						.format("UID FETCH %s (BODY.PEEK[%s])", uid, section));
				for (ImapResponseParser.ImapResponse response : fetch) {
					// Only untagged responses shaped like "* n FETCH (...)" carry data; the tagged
					// completion line is skipped.
					boolean fetchResponses = (response.mTag == null
							&& ImapResponseParser.equalsIgnoreCase(response.get(1), "FETCH"));
					if (fetchResponses) {
						ImapResponseParser.ImapList fetchList = response.getKeyedList("FETCH");
						boolean contains = fetchList.containsKey("BODY");
						if (!contains) {
							continue;
						}
						// skip the BODY key and its section to reach the content
						int idx = fetchList.getKeyIndex("BODY") + 2;
						String s = fetchList.getString(idx);
						// Holds the still-encoded body text; decoding happens as the wrapping
						// stream is read during the copy.
						InputStream tmpIs = new ByteArrayInputStream(
								s.getBytes());
						// Only base64 and quoted-printable are decoded. Any other transfer
						// encoding returns ERROR_ENCODE before a file is created.
						if ("base64".equalsIgnoreCase(encoding)) {
							is = new Base64InputStream(tmpIs);
						} else if ("quoted-printable".equalsIgnoreCase(encoding)) {
							is = new QuotedPrintableInputStream(tmpIs);
						} else {
							return ERROR_ENCODE;
						}
						try (FileOutputStream tmpOs = new FileOutputStream(tmp)) {
							IOUtils.copy(is, tmpOs);
							// Returns on the first FETCH response with a body; any later responses
							// are ignored. The finally block still closes the connection.
							return ERROR_SUCCESS;
						} catch (IOException e) {
							// Removes the partial file, because onPrepareData treats any existing
							// file as already downloaded.
							tmp.delete();
							return ERROR_IO;
						}
					}
				}
			} catch (MessagingException | IOException e) {
				// Connection and protocol failures all map to ERROR_OTHER; the finally block
				// closes the connection whether or not it was opened.
				return ERROR_OTHER;
			} finally {
				if (con != null) {
					con.close();
				}
			}

			// Reached when the server's reply held no usable FETCH BODY response.
			return ERROR_FILE;
		}
		
	}
}
