/*
 * Lets the user add, edit or delete one IMAP mail account on a single form. onCreate reads the
 * intent extras, fills in the fields and wires the listeners. An absent address means a new
 * account; a present one locks the address and shows delete. Pressing next checks the fields in
 * order, builds an IMAP URI and hands it to startCheckAccount, whose background task tries the
 * server while a progress dialog shows. Only a passing check, or the user forcing it from the
 * error dialog, reaches saveAccount, which stores the account, broadcasts the change and finishes
 * the activity.
 */
package com.renrara.fjds;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renrara.fjds.analytics.Analytics;
import com.renrara.fjds.dao.DAOFactory;
import com.renrara.fjds.dao.EmailAccountManager;
import com.renrara.fjds.dao.EmailAttachmentManager;
import com.renrara.fjds.mail.AuthType;
import com.renrara.fjds.mail.AuthenticationFailedException;
import com.renrara.fjds.mail.ConnectionSecurity;
import com.renrara.fjds.mail.MessagingException;
import com.renrara.fjds.mail.ServerSettings;
import com.renrara.fjds.mail.store.ImapStore;

import java.io.IOException;

public class EmailAccountMiscActivity extends ActionBarActivity {
	/**
	 * Intent extra keys read by onCreate. A missing KEY_MAIL_ADDRESS means a new account, a
	 * missing KEY_MAIL_IMAP_PORT reads as -1 (no port passed), and KEY_MAIL_IMAP_SECURITY carries
	 * a ConnectionSecurity as a Serializable.
	 */
	public static final String KEY_MAIL_ADDRESS = "MailAddress";
	public static final String KEY_MAIL_ADDRESS_POSTFIX = "MailAddressProfix";
	public static final String KEY_MAIL_PASSWORD = "MailPassword";
	public static final String KEY_MAIL_NICKNAME = "MailNickname";
	public static final String KEY_MAIL_IMAP_HOST = "ImapHost";
	public static final String KEY_MAIL_IMAP_PORT = "ImapPort";
	public static final String KEY_MAIL_IMAP_SECURITY = "ImapSecuriry";
	public static final String KEY_MAIL_HIDE_ADVANCE = "HideAdvance";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The extras are read without a null check, so the launching intent must carry a Bundle
		// even when every key keeps its default.
		final Bundle args = getIntent().getExtras();
		final String mailAddressInit = args.getString(KEY_MAIL_ADDRESS);
		String mailAddressPostfixInit = args.getString(KEY_MAIL_ADDRESS_POSTFIX, "");
		String passwordInit = args.getString(KEY_MAIL_PASSWORD, "");
		String nicknameInit = args.getString(KEY_MAIL_NICKNAME, "");
		String imapHostInit = args.getString(KEY_MAIL_IMAP_HOST, "");
		final int imapPortInit = args.getInt(KEY_MAIL_IMAP_PORT, -1);
		ConnectionSecurity securityInit = (ConnectionSecurity) args.getSerializable(KEY_MAIL_IMAP_SECURITY);
		boolean hideAdvance = args.getBoolean(KEY_MAIL_HIDE_ADVANCE, false);
		
		setContentView(R.layout.email_account_add_dialog);
		final EditText address = (EditText) findViewById(R.id.email_account_add_address);
		final EditText password = (EditText) findViewById(R.id.email_account_add_password);
		final EditText nickname = (EditText) findViewById(R.id.email_account_add_nickname);
		final EditText host = (EditText) findViewById(R.id.email_account_add_host);
		final Spinner security = (Spinner) findViewById(R.id.email_account_add_security);
		final EditText port = (EditText) findViewById(R.id.email_account_add_port);
		final View next = findViewById(R.id.email_account_add_next);
		final View delete = findViewById(R.id.email_account_add_delete);
		final View advanceBlock = findViewById(R.id.email_account_add_advance);
		final TextView advanceToggle = (TextView) findViewById(R.id.email_account_add_advance_toggle);
		
		// A null address means adding: the field starts with the passed postfix (empty by default)
		// and delete is hidden, since nothing exists yet to remove. Otherwise the address is the
		// account key and stays read-only.
		if (mailAddressInit == null) {
			address.setText(mailAddressPostfixInit);
			delete.setVisibility(View.GONE);
		} else {
			address.setText(mailAddressInit);
			address.setEnabled(false);
		}
		
		password.setText(passwordInit);
		
		nickname.setText(nicknameInit);
		
		host.setText(imapHostInit);
		
		final SecurityAdapter securities = new SecurityAdapter(this, ConnectionSecurity.values());
		security.setAdapter(securities);
		// A passed security only counts when a port was passed too. With no port, selected starts
		// as null, so the first callback sees a change and fills in the chosen security's default
		// port.
		final ConnectionSecurity securityPassed = imapPortInit == -1 ? null : securityInit;
		security.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// The first call comes after onCreate; it keeps a passed port for the passed security.
			private ConnectionSecurity selected = securityPassed;
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ConnectionSecurity security = securities.getItem(position);
				// Only a real change of security overwrites the port, so a port typed by the user
				// survives reselecting the same item; switching items replaces it with the new
				// item's imapPort.
				if (security != selected) {
					port.setText(String.valueOf(security.imapPort));
				}
				selected = security;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// With no passed security the first item of ConnectionSecurity.values() is selected;
		// getPosition gives -1 for an item not in the adapter, which the check below skips.
		int index = securityInit == null ? 0 : securities.getPosition(securityInit);
		if (index >= 0) {
			security.setSelection(index, true);
		}
		
		// A passed port survives only when a security was also passed; with none, selected starts
		// null and the later callback overwrites the port with item 0's default.
		if (imapPortInit != -1) {
			port.setText(String.valueOf(imapPortInit));
		}
		
		advanceToggle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(advanceBlock.getVisibility() == View.VISIBLE) {
					advanceToggle.setText(R.string.mail_add_show_advance);
					advanceBlock.setVisibility(View.GONE);
				} else {
					advanceToggle.setText(R.string.mail_add_hide_advance);
					advanceBlock.setVisibility(View.VISIBLE);
				}
			}
		});
		
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String valAddress = address.getEditableText().toString();
				String valPassword = password.getEditableText().toString();
				String valNickname = nickname.getEditableText().toString();
				String valHost = host.getEditableText().toString();
				ConnectionSecurity valSecurity = (ConnectionSecurity) security.getSelectedItem();
				String valPort = port.getEditableText().toString();
				
				// Checks stop at the first failure, each showing a toast and focusing its field:
				// address format, duplicate address (new accounts only), non-empty password, host
				// matching Patterns.DOMAIN_NAME, then an integer port.
				if (!Patterns.EMAIL_ADDRESS.matcher(valAddress).matches()) {
					Toast.makeText(EmailAccountMiscActivity.this, R.string.mail_add_error_addreess, Toast.LENGTH_SHORT).show();
					address.requestFocus();
				} else {
					// Editing keeps an address that already exists, so the duplicate check runs
					// only when adding.
					if (mailAddressInit == null) {
						EmailAccountManager eam = DAOFactory.getEmailAccountManager(EmailAccountMiscActivity.this);
						if(eam.existsAccount(valAddress)) {
							Toast.makeText(EmailAccountMiscActivity.this, R.string.mail_add_error_addreess_duplicate, Toast.LENGTH_SHORT).show();
							address.requestFocus();
							return;
						}
					}
					if (valPassword.isEmpty()) {
						Toast.makeText(EmailAccountMiscActivity.this, R.string.mail_add_error_password, Toast.LENGTH_SHORT).show();
						password.requestFocus();
					} else if (!Patterns.DOMAIN_NAME .matcher(valHost).matches()) {
						Toast.makeText(EmailAccountMiscActivity.this, R.string.mail_add_error_host, Toast.LENGTH_SHORT).show();
						host.requestFocus();
					} else {
						int valPortInt;
						try {
							// Any text parseInt rejects, such as an empty field or "99999999999",
							// which overflows int, gives the port error.
							valPortInt = Integer.parseInt(valPort);
						} catch (NumberFormatException e) {
							Toast.makeText(EmailAccountMiscActivity.this, R.string.mail_add_error_port, Toast.LENGTH_SHORT).show();
							port.requestFocus();
							return;
						}
						// A blank nickname, for example three spaces, falls back to the full
						// address.
						if (valNickname.trim().isEmpty()) {
							valNickname = valAddress;
						}
						// Settings always use AuthType.PLAIN; the URI built from them is all the
						// check task and the saved account receive.
						ServerSettings settings = new ServerSettings("IMAP", valHost, valPortInt, valSecurity, AuthType.PLAIN, valAddress, valPassword, null);
						String uri = ImapStore.createUri(settings);
						
						startCheckAccount(valAddress, valNickname, uri);
					}
				}
			}
		});
		
		// Only reachable when editing, since the button is hidden for new accounts. It removes the
		// account and its attachment records, then broadcasts so receivers of the accounts action
		// learn of the change.
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EmailAccountManager account = DAOFactory.getEmailAccountManager(EmailAccountMiscActivity.this);
				EmailAttachmentManager attachments = DAOFactory.getEmailAttachmentManager(EmailAccountMiscActivity.this);
				account.deleteAccount(mailAddressInit);
				attachments.deleteAttachments(mailAddressInit);
				Intent intent = new Intent("com.renrara.fjds.AppIntent.BOARDCAST_EMAIL_ACCOUNTS");
				sendBroadcast(intent);
				EmailAccountMiscActivity.this.finish();
			}
		});
		
		// performClick runs the same toggle as a tap, so the block hides and the label switches to
		// its show text; otherwise the label is set as the toggle would set it for a visible
		// block.
		if (hideAdvance) {
			advanceToggle.performClick();
		} else {
			advanceToggle.setText(R.string.mail_add_hide_advance);
		}
	}
	
	
	/**
	 * Runs an anonymous CheckAccountTask on uri. The dialog and save steps live in its overrides,
	 * so they run on the main thread before and after the background check.
	 */
	private void startCheckAccount(final String mailAddress, final String nickname, final String uri) {
		new CheckAccountTask() {
			private static final String TAG_CHECKING_PROGRESS = "Email.Check.Progress";
			private static final String TAG_CHECKING_MESSAGE = "Email.Check.Message";
			
			protected void onPreExecute() {
				DialogFragment dialog = new DialogFragment() {
					public Dialog onCreateDialog(Bundle savedInstanceState) {
						AlertDialog.Builder builder = new AlertDialog.Builder(EmailAccountMiscActivity.this);
						builder.setTitle(R.string.mail_add_check_title);
						builder.setMessage(R.string.mail_add_check_checking);
						builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// cancel(true) may interrupt the check; AsyncTask then calls
								// onCancelled instead of onPostExecute, and that removes the
								// progress dialog by its tag.
								cancel(true);
								dialog.dismiss();
							}
						});
						return builder.create();
					}
				};
				// Not cancelable, so back or an outside touch cannot hide the dialog while the
				// task runs; only the Cancel button ends it.
				dialog.setCancelable(false);
				dialog.show(getSupportFragmentManager(), TAG_CHECKING_PROGRESS);
			}
			
			@Override
			protected void onCancelled() {
				dismissProgressDialog();
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				dismissProgressDialog();
				// The Integer result is unboxed for each comparison against the task's result
				// constants.
				if (result == RESULT_OK) {
					saveAccount(mailAddress, nickname, uri);
				} else if (result == RESULT_NETWORK_ERROR) {
					showCheckingMessage(R.string.mail_add_error_io);
				} else if (result == RESULT_ACCOUNT_ERROR) {
					showCheckingMessage(R.string.mail_add_error_auth);
				}
			}
			
			private void dismissProgressDialog() {
				FragmentManager fm = getSupportFragmentManager();
				Fragment f = fm.findFragmentByTag(TAG_CHECKING_PROGRESS);
				if (f != null) {
					// The check may end after the screen was left and its state saved.
					fm.beginTransaction().remove(f).commitAllowingStateLoss();
				}
			}
			
			private void showCheckingMessage(final int message) {
				DialogFragment dialog = new DialogFragment() {
					public Dialog onCreateDialog(Bundle savedInstanceState) {
						AlertDialog.Builder builder = new AlertDialog.Builder(EmailAccountMiscActivity.this);
						builder.setTitle(R.string.mail_add_check_title);
						builder.setMessage(message);
						builder.setNegativeButton(R.string.comfirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						// Force saves the account even though the check failed, using the same
						// address, nickname and URI.
						builder.setNeutralButton(R.string.mail_add_force, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								saveAccount(mailAddress, nickname, uri);
							}
						});
						return builder.create();
					}
				};
				dialog.setCancelable(false);
				// Added with a state-loss-tolerant commit, unlike the progress dialog, because
				// this runs after the background check, when the activity may already have saved
				// its state.
				getSupportFragmentManager().beginTransaction().add(dialog, TAG_CHECKING_MESSAGE).commitAllowingStateLoss();
			}
			
			private void saveAccount(String mailAddress, String nickname, String uri) {
				EmailAccountManager eam = DAOFactory.getEmailAccountManager(EmailAccountMiscActivity.this);
				// When addOrUpdateAccount returns true, stored attachment records for the address
				// are cleared as well; in either case the change is broadcast, a toast is shown
				// and the activity finishes.
				boolean add = eam.addOrUpdateAccount(mailAddress, nickname, uri);
				if(add) {
					DAOFactory.getEmailAttachmentManager(EmailAccountMiscActivity.this).deleteAttachments(mailAddress);
				}
				Intent intent = new Intent("com.renrara.fjds.AppIntent.BOARDCAST_EMAIL_ACCOUNTS");
				sendBroadcast(intent);
				Toast.makeText(EmailAccountMiscActivity.this, R.string.mail_add_message, Toast.LENGTH_LONG).show();
				EmailAccountMiscActivity.this.finish();
			}
		}.execute(uri);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// The up arrow enabled in onCreate arrives as android.R.id.home and just finishes; other
		// items go to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics hears of each lifecycle step: after super when starting and resuming, before
		// super when pausing and stopping.
		Analytics.onActivityStart(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onActivityResume(this);
	}
	
	@Override
	protected void onPause() {
		Analytics.onActivityPause(this);
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		Analytics.onActivityStop(this);
		super.onStop();
	}
	
	/**
	 * Static and free of UI: doInBackground maps one connection check to one of three codes, and
	 * the subclass in startCheckAccount does all UI handling on the result.
	 */
	private static class CheckAccountTask extends AsyncTask<String, Void, Integer> {
		public static final int RESULT_OK = 0;
		public static final int RESULT_NETWORK_ERROR = 1;
		public static final int RESULT_ACCOUNT_ERROR = 2;
		
		@Override
		protected Integer doInBackground(String... params) {
			String uri = params[0];
			Account account = new Account(uri);
			// AuthenticationFailedException is caught first, so a login failure gives
			// RESULT_ACCOUNT_ERROR; any other MessagingException or IOException gives
			// RESULT_NETWORK_ERROR.
			try {
				ImapStore store = new ImapStore(account);
				store.checkSettings();
			} catch (AuthenticationFailedException e) {
				return RESULT_ACCOUNT_ERROR;
			} catch (MessagingException | IOException e) {
				return RESULT_NETWORK_ERROR;
			}
			return RESULT_OK;
		}
	}
	
	/**
	 * Shows ConnectionSecurity values by their desc text. The resource id 0 passed to super is
	 * never used, since both view methods inflate email_account_security themselves, and getView
	 * reuses the drop-down row so the closed spinner matches the list.
	 */
	private static class SecurityAdapter extends ArrayAdapter<ConnectionSecurity> {
		public SecurityAdapter(Context context, ConnectionSecurity[] objects) {
			super(context, 0, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getDropDownView(position, convertView, parent);
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			TextView v = (TextView) convertView;
			// A recycled row is only relabelled; a null convertView inflates a fresh row, which
			// must be a TextView for the cast.
			if (v == null) {
				v = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.email_account_security, parent, false);
			}
			v.setText(getItem(position).desc);
			return v;
		}
	}
}
